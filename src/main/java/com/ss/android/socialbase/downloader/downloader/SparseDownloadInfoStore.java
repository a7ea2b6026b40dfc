/*
 * Extends the download record store with restoreTasks, which takes records and chunk lists, each
 * held in a SparseArray, together with an Executable.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.util.SparseArray;

import com.ss.android.socialbase.downloader.db.Executable;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.List;

/**
 * 稀疏下载信息存储扩展接口
 */
public interface SparseDownloadInfoStore extends DownloadInfoStore {
    void restoreTasks(SparseArray<DownloadInfo> taskInfos, SparseArray<List<DownloadChunk>> chunks, Executable storage);
}

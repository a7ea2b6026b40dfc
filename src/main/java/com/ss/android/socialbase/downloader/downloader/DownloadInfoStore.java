/*
 * Declares the contract for keeping download records keyed by an int download id: lookups by id,
 * URL, file name, directory or tag, status checks, inserts and removals, status transitions, the
 * chunk and segment lists of each download, and byte progress. The mark methods take an id, some
 * also a byte count, and return a DownloadInfo. Segments are exchanged both as a list and as a map
 * keyed by a long.
 */
package com.ss.android.socialbase.downloader.downloader;

import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.segment.Segment;

import java.util.List;
import java.util.Map;

/**
 * 下载任务记录存储接口
 */
public interface DownloadInfoStore {

    DownloadInfo getInfoById(int downloadId);

    // ========== 信息查询方法 ==========

    List<DownloadInfo> getAllInfos();

    List<DownloadInfo> getInfosByUrl(String url);

    List<DownloadInfo> getInfosByName(String filename);

    List<DownloadInfo> getInfosByPath(String directory);

    List<DownloadInfo> getInfosByTag(String tag);

    DownloadInfo findDownloadInfo(int id, long offset, String url, String directory);

    DownloadInfo getDownloadInfoByIdAndChunk(int downloadId, int chunkIndex);

    DownloadInfo getDownloadInfoByIdAndOffset(int downloadId, long fileOffset);

    // ========== 状态查询方法 ==========

    boolean isEmpty();

    boolean isBusy();

    boolean isIdle(int downloadId);

    boolean isDownloading(int downloadId);

    // ========== 信息修改方法 ==========

    void insertInfo(DownloadInfo info);

    boolean updateDownloadInfo(DownloadInfo info);

    void removeTask(int downloadId);

    void removeInfo(int downloadId);

    void clearAll();

    // ========== 状态变更方法 ==========

    DownloadInfo markFailed(int downloadId, long currentBytes);

    DownloadInfo markRetrying(int downloadId, long currentBytes);

    DownloadInfo markPaused(int downloadId, long currentBytes);

    DownloadInfo markPrepared(int downloadId);

    DownloadInfo markStarted(int downloadId);

    DownloadInfo markCanceled(int downloadId);

    DownloadInfo markCompleted(int downloadId);

    // ========== 分块管理方法 ==========

    List<DownloadChunk> getChunks(int downloadId);

    void replaceChunks(int downloadId, List<DownloadChunk> chunks);

    void updateChunks(int downloadId, List<DownloadChunk> chunks);

    void addChunk(DownloadChunk chunk);

    void updateChunk(DownloadChunk chunk);

    // ========== 分段管理方法 ==========

    boolean updateSegments(int downloadId, Map<Long, Segment> segments);

    Map<Long, Segment> getSegmentMap(int downloadId);

    List<Segment> getSegments(int downloadId);

    // ========== 进度更新方法 ==========

    void updateProgress(int downloadId, int chunkIndex, int currentOffset, int totalBytes);

    void updateBytes(int downloadId, int status, int totalBytes, long downloadedBytes);

    void updateChunkBytes(int downloadId, int chunkIndex, long downloadedBytes);
}

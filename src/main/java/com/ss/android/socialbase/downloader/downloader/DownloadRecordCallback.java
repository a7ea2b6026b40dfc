/*
 * Receives a list of download records together with an int, and supplies a list of URLs.
 */
package com.ss.android.socialbase.downloader.downloader;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.List;

public interface DownloadRecordCallback {
    void onRecords(List<DownloadInfo> downloadTransferInfo, int i);
    List<String> getUrls();
}

/*
 * Declares the operations one download backend offers, keyed mostly by download id.
 * DownloadDispatcher2 holds two implementations from DownloadHandlerFactory, the true and false
 * sides, and forwards each per-id call to the side its flag selects. Cross-download queries and
 * bulk actions go to both. The methods cover lookup, control, listener registration, chunk
 * persistence and the per-id flag and status.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.app.Notification;

import com.ss.android.socialbase.downloader.constants.DownloadEventType;
import com.ss.android.socialbase.downloader.depend.DownloadEnvironment;
import com.ss.android.socialbase.downloader.depend.DownloadError;
import com.ss.android.socialbase.downloader.depend.DownloadEventListener;
import com.ss.android.socialbase.downloader.depend.DownloadProgressListener;
import com.ss.android.socialbase.downloader.depend.DownloadSubListener;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadTask;

import java.util.List;

public interface DownloadHandler {

    int findDownloadId(String url, String path);

    List<DownloadInfo> findDownloadInfosByName(String name);

    void pauseAll();

    void removeDownload(int downloadId);

    void updateProgress(int downloadId, int index, int subIndex, int progress);

    void updateBytes(int downloadId, int index, int subIndex, long bytes);

    void updateChunkBytes(int downloadId, int index, long bytes);

    /**
     * DownloadDispatcher2 passes the listener's hashCode as listenerHash.
     */
    void addListener(int downloadId, int listenerHash, DownloadProgressListener listener, DownloadEventType eventType, boolean isSync);

    void addListenerEx(int downloadId, int listenerHash, DownloadProgressListener listener, DownloadEventType eventType, boolean isSync, boolean isReplace);

    void setTotalBytes(int downloadId, long totalBytes);

    void setNotification(int downloadId, Notification notification);

    void setNotifier(int downloadId, DownloadEnvironment notifier);

    List<DownloadChunk> getChunks(int downloadId);

    void setEnabled(int downloadId, boolean enabled);

    void setSubListener(DownloadSubListener subListener);

    void saveChunk(DownloadChunk chunk);

    /**
     * During migration this receives the list from DownloadOptions.copyChunks, keyed by the same
     * id as on the other side.
     */
    void saveChunks(int downloadId, List<DownloadChunk> chunks);

    /**
     * May be called on the main thread after a 500 ms delay when the task was marked as
     * try-downloading.
     */
    void startTask(DownloadTask task);

    void setFlags(boolean flag, boolean force);

    boolean checkDownloadInfo(DownloadInfo info);

    void deleteFiles(int downloadId);

    DownloadError getError(int downloadId);

    void setNotificationVisible(int downloadId, boolean visible);

    boolean hasPendingTasks();

    void addTask(DownloadTask task);

    boolean isDownloading(int downloadId);

    List<DownloadInfo> getAllDownloadInfos();

    List<DownloadInfo> findDownloadInfosByTag(String tag);

    void resumeDownload(int downloadId);

    boolean isRetryingDownload(int downloadId);

    long getTotalBytes(int downloadId);

    boolean isDownloadable(DownloadInfo info);

    void clearDownloadInfo(int downloadId);

    DownloadInfo findDownloadInfo(String url, String path);

    /**
     * Status comes before the id in the argument order.
     */
    void setStatus(int status, int downloadId);

    DownloadInfo getDownloadInfo(int downloadId);

    void cancelTasks(List<String> tags);

    void startAll();

    List<DownloadInfo> findDownloadInfosByPath(String path);

    List<DownloadInfo> findDownloadInfosByTaskName(String taskName);

    List<DownloadInfo> findDownloadInfosByUrl(String url);

    /**
     * Called with listenerHash 0 when the listener is null.
     */
    void addListenerWithTag(int downloadId, int listenerHash, DownloadProgressListener listener, DownloadEventType eventType, boolean isSync);

    boolean isFinished(int downloadId);

    /**
     * DownloadDispatcher2 returns this value unchanged. It treats 1 as the true side, 0 as the
     * false side and a negative value as unknown.
     */
    int getDownloadFlag(int downloadId);

    void updateChunks(int downloadId, List<DownloadChunk> chunks);

    void updateDownloadInfo(DownloadInfo info);

    void removeTasks(List<String> tags);

    /**
     * Receives the flag DownloadDispatcher2 records locally, so both views of an id's side agree.
     */
    void setDownloadFlag(int downloadId, boolean independentProcess);

    void pause(int downloadId);

    DownloadEnvironment getNotifier(int downloadId);

    DownloadEventListener getProcessor(int downloadId);

    int getStatus(int downloadId);

    void resetDownload(int downloadId);

    boolean isPaused(int downloadId);

    /**
     * Checked before the true side is asked for or given a flag; when it returns false the
     * dispatcher falls back to its local flag.
     */
    boolean isServiceAvailable();

    void clearCache();

    boolean isRunning();

    boolean isAnyDownloading();

    boolean hasDownloadFile(int downloadId);
}

/*
 * Implements the downloader's handler interface by forwarding each call to one of three
 * collaborators. A service client, chosen by the constructor flag, handles starting and queueing
 * tasks, notifications and keep-alive. A backend from getDownloadDatabase() handles per-download
 * control, errors and listener registration. An info store from getDownloadInfoStore() holds
 * cached infos, chunks and byte counts. All three are captured once per instance; most service and
 * backend calls do nothing or return null, false or 0 when their collaborator is null. Status
 * broadcasts go to the sub-listeners registered with the component manager, and ids come from the
 * component manager's url-and-path mapping.
 */
package com.ss.android.socialbase.downloader.impls;

import android.app.Notification;

import com.ss.android.socialbase.downloader.constants.DownloadEventType;
import com.ss.android.socialbase.downloader.depend.DownloadEnvironment;
import com.ss.android.socialbase.downloader.depend.DownloadError;
import com.ss.android.socialbase.downloader.depend.DownloadEventListener;
import com.ss.android.socialbase.downloader.depend.DownloadProgressListener;
import com.ss.android.socialbase.downloader.depend.DownloadSubListener;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.ipc.BitFlags;
import com.ss.android.socialbase.downloader.ipc.DownloadOptions;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadTask;

import java.util.List;

import unnamed.DownloadErrorReporter;
import unnamed.DownloadLogger;
import unnamed.SettingsManager;

public class DownloadHandler implements com.ss.android.socialbase.downloader.downloader.DownloadHandler {
    /**
     * Read once from the "service_alive" setting in the constructor, defaulting to false;
     * isServiceAvailable requires it, so an existing instance does not see a later change to the
     * setting.
     */
    private final boolean serviceAlive;
    /**
     * Storage or storage-helper client, depending on the constructor flag; when it is null,
     * startTask reports error 1003 and the other service calls do nothing.
     */
    private final com.ss.android.socialbase.downloader.downloader.ServiceClient downloadService;
    /**
     * Assigned by the field initializer, which runs before the constructor body; every use below
     * checks it for null first.
     */
    private final DownloadBackend handler = com.ss.android.socialbase.downloader.downloader.DownloadComponentManager.getDownloadDatabase();
    /**
     * Some lookups check this store for null, but clearCache, updateDownloadInfo and the chunk and
     * byte methods call it directly.
     */
    private final com.ss.android.socialbase.downloader.downloader.DownloadInfoStore downloadCache = com.ss.android.socialbase.downloader.downloader.DownloadComponentManager.getDownloadInfoStore();

    /**
     * The no-argument form selects the regular storage client, not the helper.
     */
    public DownloadHandler() {
        this(false);
    }

    @Override
    public boolean checkDownloadInfo(DownloadInfo info) {
        if (info == null) {
            return false;
        }

        boolean usable = DownloadOptions.isValidForReuse(
                info.getStatus(), info.getSavePath(), info.getFileName());

        if (usable) {
            if (BitFlags.hasFlag(33554432)) {
                setNotificationVisible(info.getId(), true);
            } else {
                setTaskForegroundInternal(info.getId(), true);
            }
        }

        return usable;
    }

    /**
     * true selects the storage helper as the service client, false the regular storage.
     */
    public DownloadHandler(boolean isStorageHelper) {
        if (!isStorageHelper) {
            this.downloadService = com.ss.android.socialbase.downloader.downloader.DownloadComponentManager.getStorage();
        } else {
            this.downloadService = com.ss.android.socialbase.downloader.downloader.DownloadComponentManager.getStorageHelper();
        }
        this.serviceAlive = SettingsManager.getInstance().getBoolean("service_alive", false);
    }

    @Override
    public void setNotification(final int downloadId, final Notification notification) {
        if (this.downloadService != null) {
            this.downloadService.setNotification(downloadId, notification);
        }
    }

    @Override
    public void setFlags(final boolean isForeground, final boolean keepServiceAlive) {
        // Only the second flag is passed on to the service.
        if (this.downloadService != null) {
            this.downloadService.setKeepAlive(keepServiceAlive);
        }
    }

    @Override
    public boolean hasPendingTasks() {
        // Reports false when there is no service client, rather than failing.
        return this.downloadService != null && this.downloadService.hasPendingTasks();
    }

    @Override
    public boolean isRunning() {
        // Depends only on the component manager's HTTP service readiness, not on this instance's
        // collaborators.
        return com.ss.android.socialbase.downloader.downloader.DownloadComponentManager.isHttpServiceReady();
    }

    @Override
    public void startTask(DownloadTask task) {
        if (this.downloadService != null) {
            this.downloadService.startTask(task);
        } else if (task != null) {
            BaseException error = new BaseException(1003, "downloadServiceHandler is null");
            DownloadErrorReporter.reportError(task.getRetryPolicy(), task.getDownloadInfo(), error, task.getDownloadInfo() != null ? task.getDownloadInfo().getStatus() : 0);
        }
    }

    @Override
    public void addTask(DownloadTask task) {
        if (this.downloadService != null) {
            this.downloadService.addTask(task);
        }
    }


    @Override
    public void startAll() {
    }

    @Override
    public void setSubListener(DownloadSubListener listener) {
        // Registered with the component manager, not with this instance, so setStatus on any
        // handler instance reaches it.
        com.ss.android.socialbase.downloader.downloader.DownloadComponentManager.addTaskListener(listener);
    }

    @Override
    public void setStatus(int status, int downloadId) {
        if (com.ss.android.socialbase.downloader.downloader.DownloadComponentManager.getTaskListeners() != null) {
            for (DownloadSubListener listener : com.ss.android.socialbase.downloader.downloader.DownloadComponentManager.getTaskListeners()) {
                if (listener != null) {
                    listener.onStatusChanged(downloadId, status);
                }
            }
        }
    }

    @Override
    public DownloadEnvironment getNotifier(int downloadId) {
        if (this.handler != null) {
            return this.handler.getNotifier(downloadId);
        }
        return null;
    }

    @Override
    public DownloadEventListener getProcessor(int downloadId) {
        DownloadEventListener processor = null;
        if (this.handler != null) {
            processor = this.handler.getEventListener(downloadId);
        }
        // Falls back to the component manager's shared download notifier when the backend is
        // missing or has no listener for this id.
        return processor == null ? com.ss.android.socialbase.downloader.downloader.DownloadComponentManager.getDownloadNotifier() : processor;
    }

    @Override
    public void setNotifier(int downloadId, DownloadEnvironment notifier) {
        if (this.handler != null) {
            this.handler.setNotifier(downloadId, notifier);
        }
    }

    @Override
    public DownloadError getError(int downloadId) {
        if (this.handler != null) {
            return this.handler.getError(downloadId);
        }
        return null;
    }

    @Override
    public void resumeDownload(int downloadId) {
        if (this.handler != null) {
            this.handler.resumeDownload(downloadId);
        }
    }

    @Override
    public void setTotalBytes(int downloadId, long totalBytes) {
        if (this.handler != null) {
            this.handler.setTotalBytes(downloadId, totalBytes);
        }
    }

    @Override
    public boolean isServiceAvailable() {
        // All three must hold: the setting captured at construction, a service client, and that
        // client reporting itself available.
        return this.serviceAlive && this.downloadService != null && this.downloadService.isAvailable();
    }

    @Override
    public void clearCache() {
        this.downloadCache.clearAll();
    }

    @Override
    public void removeDownload(int downloadId) {
        if (this.handler != null) {
            this.handler.removeDownload(downloadId);
        }
    }

    @Override
    public void setEnabled(int downloadId, boolean enabled) {
        if (this.handler != null) {
            this.handler.setEnabled(downloadId, enabled);
        }
    }

    @Override
    public boolean isDownloading(int downloadId) {
        return this.handler != null && this.handler.isDownloading(downloadId);
    }

    @Override
    public void pause(int downloadId) {
        if (this.handler != null) {
            this.handler.pause(downloadId);
        }
    }

    @Override
    public void pauseAll() {
        if (this.handler != null) {
            this.handler.pauseAll();
        }
    }

    @Override
    public void updateDownloadInfo(DownloadInfo info) {
        this.downloadCache.updateDownloadInfo(info);
    }

    @Override
    public DownloadInfo getDownloadInfo(int downloadId) {
        if (this.handler != null) {
            return this.handler.getDownloadInfo(downloadId);
        }
        return null;
    }

    @Override
    public int getStatus(int downloadId) {
        // 0 is returned both for a missing backend and an unknown id, so callers cannot tell these
        // apart from a real status of 0.
        if (this.handler == null) {
            return 0;
        }

        DownloadInfo info = this.handler.getDownloadInfo(downloadId);
        return info == null ? 0 : info.getStatus();
    }

    @Override
    public long getTotalBytes(int downloadId) {
        if (this.downloadCache == null) {
            return 0L;
        }

        DownloadInfo info = this.downloadCache.getInfoForTask(downloadId);
        if (info == null) {
            return 0L;
        }

        int chunks = info.getSegmentCount();
        if (chunks <= 1) {
            return info.getTotalBytes();
        }

        // Segmented downloads are summed only when every chunk is known.
        List<DownloadChunk> partitions = this.downloadCache.getChunks(downloadId);
        // Example: segment count 3 with two stored chunks returns 0 instead of a partial sum; a
        // null chunk list also returns 0.
        if (partitions == null || partitions.size() != chunks) {
            return 0L;
        }

        return DownloadOptions.sumChunkBytes(partitions);
    }

    @Override
    public boolean isFinished(int downloadId) {
        if (this.handler != null) {
            return this.handler.isFinished(downloadId);
        }
        return false;
    }

    @Override
    public DownloadInfo findDownloadInfo(String url, String savePath) {
        // Uses the same url-and-path id mapping as findDownloadId, so only infos stored under that
        // derived id are found; a missing backend gives null through getDownloadInfo.
        return getDownloadInfo(com.ss.android.socialbase.downloader.downloader.DownloadComponentManager.getDownloadId(url, savePath));
    }

    @Override
    public int findDownloadId(String url, String savePath) {
        return com.ss.android.socialbase.downloader.downloader.DownloadComponentManager.getDownloadId(url, savePath);
    }

    @Override
    public List<DownloadInfo> findDownloadInfosByUrl(String url) {
        if (this.downloadCache != null) {
            return this.downloadCache.getInfosByUrl(url);
        }
        return null;
    }

    @Override
    public List<DownloadInfo> findDownloadInfosByName(String name) {
        if (this.handler != null) {
            return this.handler.findDownloadInfosByName(name);
        }
        return null;
    }

    @Override
    public List<DownloadInfo> findDownloadInfosByPath(String path) {
        if (this.downloadCache != null) {
            return this.downloadCache.getInfosByPath(path);
        }
        return null;
    }

    @Override
    public List<DownloadInfo> findDownloadInfosByTag(String tag) {
        if (this.downloadCache != null) {
            return this.downloadCache.getInfosByTag(tag);
        }
        return null;
    }

    @Override
    public List<DownloadInfo> findDownloadInfosByTaskName(String name) {
        if (this.handler != null) {
            return this.handler.findDownloadInfosByTaskName(name);
        }
        return null;
    }

    @Override
    public List<DownloadInfo> getAllDownloadInfos() {
        if (this.downloadCache != null) {
            return this.downloadCache.getAllInfos();
        }
        return null;
    }

    @Override
    public void removeTasks(List<String> tags) {
        if (this.handler != null) {
            this.handler.removeTasks(tags);
        }
    }

    @Override
    public void cancelTasks(List<String> tags) {
        if (this.handler != null) {
            this.handler.cancelTasks(tags);
        }
    }

    /**
     * The cache calls from here on have no null guard, so they need getDownloadInfoStore() to have
     * returned an instance.
     */
    @Override
    public void updateChunkBytes(int downloadId, int chunkIndex, long bytesAdded) {
        this.downloadCache.updateChunkBytes(downloadId, chunkIndex, bytesAdded);
    }

    @Override
    public void updateBytes(int downloadId, int bytesAdded, int chunkIndex, long totalBytes) {
        this.downloadCache.updateBytes(downloadId, bytesAdded, chunkIndex, totalBytes);
    }

    @Override
    public void updateProgress(int downloadId, int chunkIndex, int currentOffset, int totalBytes) {
        downloadCache.updateProgress(downloadId, chunkIndex, currentOffset, totalBytes);
    }

    @Override
    public void saveChunks(int downloadId, List<DownloadChunk> chunks) {
        downloadCache.saveChunks(downloadId, chunks);
    }

    @Override
    public void saveChunk(DownloadChunk chunk) {
        downloadCache.saveChunk(chunk);
    }

    @Override
    public boolean isDownloadable(DownloadInfo info) {
        return downloadCache.isDownloadable(info);
    }

    @Override
    public boolean isAnyDownloading() {
        // True whenever the info store holds any entry, whatever that entry's status.
        return !downloadCache.isEmpty();
    }

    @Override
    public List<DownloadChunk> getChunks(int downloadId) {
        return downloadCache.getChunks(downloadId);
    }

    @Override
    public void resetDownload(int downloadId) {
        // Only the cached info for the id is removed from the store; the backend is not told.
        downloadCache.removeInfo(downloadId);
    }

    @Override
    public boolean isPaused(int downloadId) {
        return downloadCache.isDownloading(downloadId);
    }

    @Override
    public boolean checkCachedDownload(int downloadId) {
        return downloadCache.checkCachedDownload(downloadId);
    }

    @Override
    public void updateChunks(int downloadId, List<DownloadChunk> chunks) {
        downloadCache.updateChunks(downloadId, chunks);
    }

    @Override
    public void setDownloadFlag(int downloadId, boolean independentProcess) {
        // The flag is posted to the DownloadDispatcher2 singleton, and getDownloadFlag reads it
        // back from the same singleton.
        com.ss.android.socialbase.downloader.downloader.DownloadDispatcher2.getInstance().postDownloadNotify(downloadId, independentProcess);
    }

    @Override
    public boolean isRetryingDownload(int downloadId) {
        if (this.handler != null) {
            return this.handler.isRetryingDownload(downloadId);
        }
        return false;
    }

    @Override
    public void clearDownloadInfo(int downloadId) {
        DownloadLogger.clearLogs(downloadId);
    }

    @Override
    public void deleteFiles(int downloadId) {
        if (this.handler != null) {
            this.handler.deleteFiles(downloadId);
        }
    }

    @Override
    public int getDownloadFlag(int downloadId) {
        return com.ss.android.socialbase.downloader.downloader.DownloadDispatcher2.getInstance().getDownloadFlag(downloadId);
    }

    /**
     * Public but not part of the interface; checkDownloadInfo calls it for reusable downloads when
     * flag 33554432 is clear.
     */
    public void setTaskForegroundInternal(int downloadId, boolean isForeground) {
        if (this.handler != null) {
            this.handler.setTaskForegroundInternal(downloadId, isForeground);
        }
    }

    @Override
    public void setNotificationVisible(int downloadId, boolean visible) {
        if (this.handler != null) {
            this.handler.setNotificationVisible(downloadId, visible);
        }
    }

    @Override
    public void addListener(int downloadId, int listenerId, DownloadProgressListener listener, DownloadEventType eventType, boolean isGlobal) {
        if (this.handler != null) {
            this.handler.addListener(downloadId, listenerId, listener, eventType, isGlobal);
        }
    }

    @Override
    public void addListenerEx(int downloadId, int listenerId, DownloadProgressListener listener, DownloadEventType eventType, boolean isGlobal, boolean isMultiProcess) {
        if (this.handler != null) {
            this.handler.addListenerEx(downloadId, listenerId, listener, eventType, isGlobal, isMultiProcess);
        }
    }

    @Override
    public void addListenerWithTag(int downloadId, int listenerId, DownloadProgressListener listener, DownloadEventType eventType, boolean isGlobal) {
        if (this.handler != null) {
            this.handler.addListenerWithTag(downloadId, listenerId, listener, eventType, isGlobal);
        }
    }
}

/*
 * Forwards the download handler operations to a download service in a separate process, through an
 * AIDL binder, once that service is connected. The constructor takes a ServiceClient and registers
 * this object as its connection listener. onServiceConnected sets aidlService and
 * onServiceDisconnected clears it, so each method checks the field at the moment it is called.
 * While it is null, many calls go to a local DefaultDownloadHandler, and the others do nothing or
 * return false, 0, -1 or null. A RemoteException is caught and printed, and the method then
 * returns its default. Task submission goes through the ServiceClient, not the binder.
 */
package com.ss.android.socialbase.downloader.impls;

import android.app.Notification;
import android.os.IBinder;
import android.os.RemoteException;

import com.ss.android.socialbase.downloader.constants.DownloadEventType;
import com.ss.android.socialbase.downloader.depend.DownloadEnvironment;
import com.ss.android.socialbase.downloader.depend.DownloadError;
import com.ss.android.socialbase.downloader.depend.DownloadEventListener;
import com.ss.android.socialbase.downloader.depend.DownloadProgressListener;
import com.ss.android.socialbase.downloader.depend.DownloadSubListener;
import com.ss.android.socialbase.downloader.downloader.AidlDownloadService;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.DownloadDispatcher;
import com.ss.android.socialbase.downloader.downloader.DownloadDispatcher2;
import com.ss.android.socialbase.downloader.downloader.DownloadHandler;
import com.ss.android.socialbase.downloader.downloader.IndependentProcessDownloadService;
import com.ss.android.socialbase.downloader.downloader.ServiceClient;
import com.ss.android.socialbase.downloader.downloader.ServiceConnectionListener;
import com.ss.android.socialbase.downloader.ipc.AidlConverter;
import com.ss.android.socialbase.downloader.ipc.DownloadOptions;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadTask;

import java.util.List;

import unnamed.DownloadLogger;

public class ProcessDownloaderProxy implements ServiceConnectionListener, DownloadHandler {

    /**
     * Tag for the DownloadLogger messages written by the foreground-related methods below.
     */
    private static final String logTag = ProcessDownloaderProxy.class.getSimpleName();

    /**
     * Volatile so that a value written by the connection callbacks is seen by threads calling the
     * handler methods without locking. Null means the remote service is not connected.
     */
    private volatile AidlDownloadService aidlService;
    /**
     * Delivers the connection events and carries addTask, startTask, startAll and
     * clearDownloadInfo. Those calls do not depend on aidlService being set.
     */
    private ServiceClient<IndependentProcessDownloadService> serviceClient;

    // Used while the independent process service is not connected
    private DownloadHandler fallbackDownloader = new DefaultDownloadHandler();

    /**
     * Registering as the connection listener is the only way aidlService becomes non-null. Until
     * the client reports a connection, the proxy works in fallback mode.
     */
    public ProcessDownloaderProxy() {
        this.serviceClient = DownloadComponentManager.getStorageHelper();
        this.serviceClient.setConnectionListener(this);
    }

    @Override
    public void updateDownloadInfo(DownloadInfo info) {
    }

    /**
     * Has no fallback, so while disconnected the removal is dropped without any error.
     */
    @Override
    public void removeDownload(int downloadId) {
        if (this.aidlService != null) {
            try {
                this.aidlService.removeDownload(downloadId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dropped while disconnected, like removeDownload.
     */
    @Override
    public void setEnabled(int downloadId, boolean isEnabled) {
        if (this.aidlService != null) {
            try {
                this.aidlService.setEnabled(downloadId, isEnabled);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false both when disconnected and when the remote call fails. Callers cannot tell
     * "not downloading" from "service unreachable".
     */
    @Override
    public boolean isDownloading(int downloadId) {
        if (this.aidlService != null) {
            try {
                return this.aidlService.isDownloading(downloadId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Only reaches the remote service. While disconnected the pause request has no effect.
     */
    @Override
    public void pause(int downloadId) {
        if (this.aidlService != null) {
            try {
                this.aidlService.pause(downloadId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only reaches the remote service. While disconnected the resume request has no effect.
     */
    @Override
    public void resumeDownload(int downloadId) {
        if (this.aidlService != null) {
            try {
                this.aidlService.resumeDownload(downloadId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pauses every task in the remote process. There is no local fallback.
     */
    @Override
    public void pauseAll() {
        if (this.aidlService != null) {
            try {
                this.aidlService.pauseAll();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports 0 both for an unknown download and when the service is unavailable.
     */
    @Override
    public long getTotalBytes(int downloadId) {
        if (this.aidlService != null) {
            try {
                return this.aidlService.getTotalBytes(downloadId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Reports status 0 when disconnected or when the remote call throws.
     */
    @Override
    public int getStatus(int downloadId) {
        if (this.aidlService != null) {
            try {
                return this.aidlService.getStatus(downloadId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Returns false without asking the fallback handler while disconnected.
     */
    @Override
    public boolean isFinished(int downloadId) {
        if (this.aidlService != null) {
            try {
                return this.aidlService.isFinished(downloadId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The fallback is used only when the binder is absent. If the binder exists but the call
     * throws, the result is null and the local handler is not consulted.
     */
    @Override
    public DownloadInfo getDownloadInfo(int downloadId) {
        if (this.aidlService != null) {
            try {
                return this.aidlService.getDownloadInfo(downloadId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            return fallbackDownloader.getDownloadInfo(downloadId);
        }
        return null;
    }

    /**
     * Same routing as getDownloadInfo. A failed remote call yields null, not an empty list.
     */
    @Override
    public List<DownloadInfo> findDownloadInfosByName(String name) {
        if (this.aidlService != null) {
            try {
                return this.aidlService.findDownloadInfosByName(name);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            return fallbackDownloader.findDownloadInfosByName(name);
        }
        return null;
    }

    /**
     * Returns the chunk list from whichever side is active. onServiceConnected uses this method on
     * the local handler to copy chunks over.
     */
    @Override
    public List<DownloadChunk> getChunks(int downloadId) {
        if (this.aidlService != null) {
            try {
                return this.aidlService.getChunks(downloadId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            return fallbackDownloader.getChunks(downloadId);
        }
        return null;
    }

    /**
     * The id is computed locally from the URL and save directory, without IPC, so it works whether
     * or not the service is connected.
     */
    @Override
    public int findDownloadId(String url, String saveDir) {
        return DownloadComponentManager.getDownloadId(url, saveDir);
    }

    /**
     * The id is resolved locally first and then looked up through getDownloadInfo. The lookup
     * follows the same connected or fallback routing and returns null on a remote failure.
     */
    @Override
    public DownloadInfo findDownloadInfo(String requestUrl, String saveDir) {
        return getDownloadInfo(findDownloadId(requestUrl, saveDir));
    }

    /**
     * Looks downloads up by file path, remotely or through the fallback handler. It returns null
     * when the remote call fails.
     */
    @Override
    public List<DownloadInfo> findDownloadInfosByPath(String path) {
        if (this.aidlService != null) {
            try {
                return this.aidlService.findDownloadInfosByPath(path);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            return fallbackDownloader.findDownloadInfosByPath(path);
        }
        return null;
    }

    /**
     * Same routing as the path lookup, but keyed by URL.
     */
    @Override
    public List<DownloadInfo> findDownloadInfosByUrl(String url) {
        if (this.aidlService != null) {
            try {
                return this.aidlService.findDownloadInfosByUrl(url);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            return fallbackDownloader.findDownloadInfosByUrl(url);
        }
        return null;
    }

    /**
     * A null return means the remote call threw. An empty list would come from the handler itself.
     */
    @Override
    public List<DownloadInfo> getAllDownloadInfos() {
        if (this.aidlService != null) {
            try {
                return this.aidlService.getAllDownloadInfos();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            return fallbackDownloader.getAllDownloadInfos();
        }
        return null;
    }

    /**
     * Persists a single chunk. Unlike saveChunks, it falls back to the local handler when
     * disconnected.
     */
    @Override
    public void saveChunk(DownloadChunk downloadChunk) {
        if (this.aidlService != null) {
            try {
                this.aidlService.saveChunk(downloadChunk);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            fallbackDownloader.saveChunk(downloadChunk);
        }
    }

    /**
     * Task keys go to the remote service or to the fallback handler, depending on the connection
     * state at call time.
     */
    @Override
    public void removeTasks(List<String> taskKeyList) {
        if (this.aidlService != null) {
            try {
                this.aidlService.removeTasks(taskKeyList);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            fallbackDownloader.removeTasks(taskKeyList);
        }
    }

    /**
     * Forwarded unchanged. While disconnected the local handler applies the visibility instead.
     */
    @Override
    public void setNotificationVisible(int downloadId, boolean isVisible) {
        if (this.aidlService != null) {
            try {
                this.aidlService.setNotificationVisible(downloadId, isVisible);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            fallbackDownloader.setNotificationVisible(downloadId, isVisible);
        }
    }

    @Override
    public boolean checkDownloadInfo(DownloadInfo downloadInfo) {
        if (this.aidlService != null) {
            try {
                this.aidlService.checkDownloadInfo(downloadInfo);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return false;
        } else {
            return fallbackDownloader.checkDownloadInfo(downloadInfo);
        }
    }

    /**
     * Returns false on a remote failure. It does not fall back to the local handler in that case.
     */
    @Override
    public boolean isDownloadable(DownloadInfo downloadInfo) {
        if (this.aidlService != null) {
            try {
                return this.aidlService.isDownloadable(downloadInfo);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            return fallbackDownloader.isDownloadable(downloadInfo);
        }
        return false;
    }

    /**
     * Returns false on a remote failure. The local file check is used only when the binder is
     * absent.
     */
    @Override
    public boolean hasDownloadFile(int downloadId) {
        if (this.aidlService != null) {
            try {
                return this.aidlService.hasDownloadFile(downloadId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            return fallbackDownloader.hasDownloadFile(downloadId);
        }
        return false;
    }

    /**
     * Has no fallback, unlike saveChunk. While disconnected the chunk list is not stored anywhere
     * by this proxy.
     */
    @Override
    public void saveChunks(int downloadId, List<DownloadChunk> chunkList) {
        if (this.aidlService != null) {
            try {
                this.aidlService.saveChunks(downloadId, chunkList);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null tasks are ignored. Other tasks are handed to the ServiceClient, which can accept them
     * before the binder connects.
     */
    @Override
    public void addTask(DownloadTask task) {
        if (task != null) {
            if (this.serviceClient != null) {
                this.serviceClient.addTask(task);
            }
        }
    }

    /**
     * Routed through the ServiceClient, so it does not check aidlService.
     */
    @Override
    public void startAll() {
        if (this.serviceClient != null) {
            this.serviceClient.startAll();
        }
    }

    /**
     * Returns false if the remote query fails. The local answer is used only while disconnected.
     */
    @Override
    public boolean isAnyDownloading() {
        if (this.aidlService != null) {
            try {
                return this.aidlService.isAnyDownloading();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            return fallbackDownloader.isAnyDownloading();
        }
        return false;
    }

    /**
     * The listener is wrapped into a binder, with the flag passed as true for every event type
     * except SUB. The event type crosses the process as its ordinal, so both sides must share the
     * same DownloadEventType order. A null listenType throws NullPointerException while connected.
     * While disconnected the listener is not registered anywhere.
     */
    @Override
    public void addListener(int downloadId, int listenerHash, DownloadProgressListener listener, DownloadEventType listenType, boolean isOnlySyncPost) {
        if (this.aidlService != null) {
            try {
                this.aidlService.addListener(downloadId, listenerHash,
                        AidlConverter.toListenerBinder(listener, listenType != DownloadEventType.SUB), listenType.ordinal(),
                        isOnlySyncPost);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same conversion as addListener, and it also passes isAsyncHandleStatus through. It is
     * dropped while disconnected.
     */
    @Override
    public void addListenerEx(int downloadId, int listenerHash, DownloadProgressListener listener,
                              DownloadEventType listenType, boolean isOnlySyncPost, boolean isAsyncHandleStatus) {
        if (this.aidlService != null) {
            try {
                this.aidlService.addListenerEx(downloadId, listenerHash,
                        AidlConverter.toListenerBinder(listener, listenType != DownloadEventType.SUB), listenType.ordinal(),
                        isOnlySyncPost, isAsyncHandleStatus);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same conversion as addListener, sent to the remote addListenerWithTag. It is dropped while
     * disconnected.
     */
    @Override
    public void addListenerWithTag(int downloadId, int listenerHash, DownloadProgressListener listener,
                                   DownloadEventType listenType, boolean isOnlySyncPost) {
        if (this.aidlService != null) {
            try {
                this.aidlService.addListenerWithTag(downloadId, listenerHash,
                        AidlConverter.toListenerBinder(listener, listenType != DownloadEventType.SUB), listenType.ordinal(),
                        isOnlySyncPost);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reset is applied remotely, or locally while disconnected.
     */
    @Override
    public void resetDownload(int downloadId) {
        if (this.aidlService != null) {
            try {
                this.aidlService.resetDownload(downloadId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            fallbackDownloader.resetDownload(downloadId);
        }
    }

    /**
     * increaseBytes is forwarded unchanged to whichever side is active.
     */
    @Override
    public void updateChunkBytes(int id, int chunkIndex, long increaseBytes) {
        if (this.aidlService != null) {
            try {
                this.aidlService.updateChunkBytes(id, chunkIndex, increaseBytes);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            fallbackDownloader.updateChunkBytes(id, chunkIndex, increaseBytes);
        }
    }

    /**
     * All four values are passed unchanged to the active side.
     */
    @Override
    public void updateBytes(int id, int chunkIndex, int delayWriteMs, long totalBytes) {
        if (this.aidlService != null) {
            try {
                this.aidlService.updateBytes(id, chunkIndex, delayWriteMs, totalBytes);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            fallbackDownloader.updateBytes(id, chunkIndex, delayWriteMs, totalBytes);
        }
    }

    /**
     * Forwards status and progress for one chunk to the remote service or the local handler.
     */
    @Override
    public void updateProgress(int id, int chunkIndex, int status, int progress) {
        if (this.aidlService != null) {
            try {
                this.aidlService.updateProgress(id, chunkIndex, status, progress);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            fallbackDownloader.updateProgress(id, chunkIndex, status, progress);
        }
    }

    /**
     * Returns false when the remote call throws. It falls back to the local handler only when
     * there is no binder.
     */
    @Override
    public boolean isPaused(int downloadId) {
        if (this.aidlService != null) {
            try {
                return this.aidlService.isPaused(downloadId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            return fallbackDownloader.isPaused(downloadId);
        }
        return false;
    }

    /**
     * Clears the cache on whichever side is active at call time.
     */
    @Override
    public void clearCache() {
        if (this.aidlService != null) {
            try {
                this.aidlService.clearCache();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            fallbackDownloader.clearCache();
        }
    }

    /**
     * Unlike saveChunks, this falls back to the local handler when disconnected.
     */
    @Override
    public void updateChunks(int downloadId, List<DownloadChunk> chunkList) {
        if (this.aidlService != null) {
            try {
                this.aidlService.updateChunks(downloadId, chunkList);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            fallbackDownloader.updateChunks(downloadId, chunkList);
        }
    }

    /**
     * Null tasks are ignored. Other tasks go to the ServiceClient, not the binder.
     */
    @Override
    public void startTask(DownloadTask task) {
        if (task != null) {
            if (this.serviceClient != null) {
                this.serviceClient.startTask(task);
            }
        }
    }

    /**
     * When connected, returns the remote getChunkCount result, or -1 if that call throws. When
     * disconnected, returns the local flag kept by DownloadDispatcher2.
     */
    @Override
    public int getDownloadFlag(int downloadId) {
        if (aidlService != null) {
            try {
                return aidlService.getChunkCount(downloadId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return -1;
        }
        return DownloadDispatcher2.getInstance().getLocalFlag(downloadId);
    }

    /**
     * Returns false both when disconnected and on remote failure.
     */
    @Override
    public boolean isRetryingDownload(int downloadId) {
        if (this.aidlService != null) {
            try {
                return this.aidlService.isRetryingDownload(downloadId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Deletes the files remotely, or through the local handler while disconnected.
     */
    @Override
    public void deleteFiles(int downloadId) {
        if (this.aidlService != null) {
            try {
                this.aidlService.deleteFiles(downloadId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            fallbackDownloader.deleteFiles(downloadId);
        }
    }

    /**
     * True exactly while a binder is held. The value can change right after it is read, when a
     * connection callback runs.
     */
    @Override
    public boolean isServiceAvailable() {
        return aidlService != null;
    }

    /**
     * The listener is turned into a binder with toIntPairBinder before it is sent. While
     * disconnected it is dropped, which is why onServiceConnected assigns aidlService before
     * calling this method.
     */
    @Override
    public void setSubListener(DownloadSubListener subListener) {
        if (this.aidlService != null) {
            try {
                this.aidlService.setSubListener(AidlConverter.toIntPairBinder(subListener));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Goes through the ServiceClient, so it does not check aidlService.
     */
    @Override
    public void clearDownloadInfo(int id) {
        if (this.serviceClient != null) {
            this.serviceClient.clearDownloadInfo(id);
        }
    }

    /**
     * The remote call takes status before the download id, in the same order as this method.
     */
    @Override
    public void setStatus(int status, int downloadId) {
        if (this.aidlService != null) {
            try {
                this.aidlService.setStatus(status, downloadId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels the tasks remotely, or through the local handler while disconnected.
     */
    @Override
    public void cancelTasks(List<String> taskKeyList) {
        if (this.aidlService != null) {
            try {
                this.aidlService.cancelTasks(taskKeyList);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            fallbackDownloader.cancelTasks(taskKeyList);
        }
    }

    /**
     * The binder returned by the service is converted back into a DownloadEnvironment. It is null
     * when disconnected or when the call fails.
     */
    @Override
    public DownloadEnvironment getNotifier(int downloadId) {
        if (this.aidlService != null) {
            try {
                return AidlConverter.fromCallbackBinder(this.aidlService.getNotifier(downloadId));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Converts the remote filter binder into a DownloadEventListener. It returns null when
     * unavailable.
     */
    @Override
    public DownloadEventListener getProcessor(int downloadId) {
        if (this.aidlService != null) {
            try {
                return AidlConverter.fromFilterBinder(this.aidlService.getProcessor(downloadId));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The notifier is wrapped as a callback binder. It is dropped while disconnected.
     */
    @Override
    public void setNotifier(int downloadId, DownloadEnvironment notifier) {
        if (this.aidlService != null) {
            try {
                this.aidlService.setNotifier(downloadId, AidlConverter.toCallbackBinder(notifier));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the remote service to go foreground with this notification. While disconnected it only
     * logs a warning and returns.
     */
    @Override
    public void setNotification(int downloadId, Notification notification) {
        if (this.aidlService == null) {
            DownloadLogger.warn(logTag, "startForeground, aidlService is null");
            return;
        }
        DownloadLogger.info(logTag, "aidlService.startForeground" + ", id = " + downloadId);
        try {
            this.aidlService.startForeground(downloadId, notification);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only foregroundRemoveNotification reaches the remote stopForeground call. hasForeground is
     * not passed on.
     */
    @Override
    public void setFlags(boolean hasForeground, boolean foregroundRemoveNotification) {
        if (this.aidlService == null) {
            DownloadLogger.warn(logTag, "stopForeground, aidlService is null");
            return;
        }
        DownloadLogger.info(logTag, "aidlService.stopForeground");
        try {
            this.aidlService.stopForeground(foregroundRemoveNotification);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers with the remote service's foreground state. It returns false when disconnected or
     * when the call throws.
     */
    @Override
    public boolean hasPendingTasks() {
        if (this.aidlService != null) {
            DownloadLogger.info(logTag, "aidlService.isServiceForeground");
            try {
                return this.aidlService.isServiceForeground();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            DownloadLogger.warn(logTag, "isServiceForeground, aidlService is null");
        }
        return false;
    }

    /**
     * Stub.asInterface wraps the raw binder in a client proxy. The field is assigned before
     * setSubListener runs because that method checks it. The status callback is registered only
     * when DownloadOptions enables sub listeners.
     */
    @Override
    public void onServiceConnected(IBinder service) {
        this.aidlService = AidlDownloadService.Stub.asInterface(service);
        if (DownloadOptions.isSubListenerEnabled()) {
            setSubListener(new DownloadSubListener() {
                @Override
                public void onStatusChanged(int downloadId, int status) {
                    // Status 1 marks a task as attached to the remote process. The dispatcher is
                    // told first, then the task's chunks are copied from the local handler (false)
                    // into the handler obtained with true.
                    if (status == 1) {
                        DownloadDispatcher.getInstance(DownloadComponentManager.getAppContext())
                                .onTaskAttached(downloadId);
                        // Copy the chunks from the local handler to the independent process handler
                        List<DownloadChunk> chunkList = DownloadHandlerFactory.getDownloadHandler(false).getChunks(downloadId);
                        // With no local chunks there is nothing to copy, so only the attach notice
                        // is sent. Any status other than 1 or 2 is ignored.
                        if (chunkList != null) {
                            List<DownloadChunk> convertedChunks = DownloadOptions.convertChunks(chunkList);
                            DownloadHandlerFactory.getDownloadHandler(true).saveChunks(downloadId, convertedChunks);
                        }
                    } else if (status == 2) {
                        // Status 2 only notifies the dispatcher that the task is detached. Nothing
                        // is copied back.
                        DownloadDispatcher.getInstance(DownloadComponentManager.getAppContext())
                                .onTaskDetached(downloadId);
                    }
                }
            });
        }
    }

    /**
     * Once cleared, later calls take the fallback or default path. A call already past its null
     * check may still get a RemoteException, which its catch block handles.
     */
    @Override
    public void onServiceDisconnected() {
        this.aidlService = null;
    }

    /**
     * Reports whether DownloadComponentManager's HTTP service is ready. This does not depend on
     * the binder connection.
     */
    @Override
    public boolean isRunning() {
        return DownloadComponentManager.isHttpServiceReady();
    }

    /**
     * Looks downloads up by tag, remotely or through the fallback handler. A failed remote call
     * yields null.
     */
    @Override
    public List<DownloadInfo> findDownloadInfosByTag(String tag) {
        if (this.aidlService != null) {
            try {
                return this.aidlService.findDownloadInfosByTag(tag);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            return fallbackDownloader.findDownloadInfosByTag(tag);
        }
        return null;
    }

    /**
     * Has no local fallback, so it returns null whenever the service is absent or the call fails.
     */
    @Override
    public List<DownloadInfo> findDownloadInfosByTaskName(String nameKey) {
        if (this.aidlService != null) {
            try {
                return this.aidlService.findDownloadInfosByTaskName(nameKey);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The remote result arrives as a binder and is converted into a DownloadError. It is null when
     * unavailable.
     */
    @Override
    public DownloadError getError(int downloadId) {
        if (this.aidlService != null) {
            try {
                return AidlConverter.fromUriBinder(this.aidlService.getError(downloadId));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The boolean is sent as the argument of the remote setNeedWifi call. It is dropped while
     * disconnected.
     */
    @Override
    public void setDownloadFlag(int downloadId, boolean independentProcess) {
        if (this.aidlService != null) {
            try {
                this.aidlService.setNeedWifi(downloadId, independentProcess);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the total size to the remote process only. Nothing is recorded locally when
     * disconnected.
     */
    @Override
    public void setTotalBytes(int downloadId, long totalBytes) {
        if (this.aidlService != null) {
            try {
                this.aidlService.setTotalBytes(downloadId, totalBytes);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

}

/*
 * Routes download operations to one of two DownloadHandler backends,
 * DownloadHandlerFactory.getDownloadHandler(true) or getDownloadHandler(false), picking one per
 * download id from a recorded flag. Outside the downloader process, when the true-side service is
 * available, that handler supplies the flag; otherwise flagMap does. tryDownload runs migrateTask
 * first. migrateTask picks the target side, moves data over when the id is already recorded on the
 * other side, records the new flag through postDownloadNotify, and returns the handler that starts
 * the task. Queries over many downloads ask both sides and merge the results by id. Callers share
 * one instance from getInstance, and listeners added with addListener hear onServiceConnected at
 * once when the service is up and again on notifyListeners.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.constants.DownloadEventType;
import com.ss.android.socialbase.downloader.depend.DownloadEnvironment;
import com.ss.android.socialbase.downloader.depend.DownloadError;
import com.ss.android.socialbase.downloader.depend.DownloadEventListener;
import com.ss.android.socialbase.downloader.depend.DownloadFailureListener;
import com.ss.android.socialbase.downloader.depend.DownloadProgressListener;
import com.ss.android.socialbase.downloader.depend.DownloadRequestHandler;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.impls.DownloadHandleService;
import com.ss.android.socialbase.downloader.impls.DownloadHandlerFactory;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadTask;
import com.ss.android.socialbase.downloader.ipc.DownloadBitFlags;
import com.ss.android.socialbase.downloader.ipc.DownloadOptions;

import java.util.ArrayList;
import java.util.List;

import unnamed.DownloadErrorReporter;

public class DownloadDispatcher2 {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * partly constructed object.
     */
    private static volatile DownloadDispatcher2 instance;
    /**
     * Bound to the main looper; only tryDownload uses it, to run a delayed startTask on the main
     * thread.
     */
    private Handler mainHandler;
    /**
     * Maps a download id to whether it runs on the true side. Reads and writes go through the
     * synchronized setFlag and getLocalFlag, and a missing key means no flag is known.
     */
    private volatile SparseArray<Boolean> flagMap;
    /**
     * Guarded by synchronizing on the list itself; addListener's contains check keeps each
     * listener in it at most once.
     */
    private volatile List<DownloadRequestHandler> listeners;

    /**
     * The second null check inside the class lock stops two racing threads from each building an
     * instance.
     */
    public static DownloadDispatcher2 getInstance() {
        if (instance == null) {
            synchronized (DownloadDispatcher2.class) {
                if (instance == null) {
                    instance = new DownloadDispatcher2();
                }
            }
        }

        return instance;
    }

    public DownloadDispatcher2() {
        flagMap = new SparseArray<>();
        mainHandler = new Handler(Looper.getMainLooper());
        listeners = new ArrayList<>();
    }

    /**
     * A null listener is ignored. In the downloader process the listener is called back once and
     * never stored. Elsewhere it is called back immediately if the true-side service is already
     * available, and it is stored in either case so notifyListeners can reach it later.
     */
    public void addListener(DownloadRequestHandler listener) {
        if (listener == null) {
            return;
        }

        if (DownloadOptions.isDownloaderProcess()) {
            listener.onServiceConnected();
            return;
        }

        DownloadHandler independentHandler = DownloadHandlerFactory.getDownloadHandler(true);
        if (independentHandler.isServiceAvailable()) {
            listener.onServiceConnected();
        }

        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * A null listener, or one that was never added, leaves the list unchanged.
     */
    public void removeListener(DownloadRequestHandler listener) {
        if (listener == null) {
            return;
        }

        synchronized (listeners) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Runs callbacks while holding the list lock, which is reentrant. So an onServiceConnected
     * that adds or removes a listener on this thread would change the list mid-iteration, and the
     * for-each iterator would throw ConcurrentModificationException.
     */
    public void notifyListeners() {
        synchronized (listeners) {
            for (DownloadRequestHandler listener : listeners) {
                if (listener != null) {
                    listener.onServiceConnected();
                }
            }
        }
    }

    /**
     * Records the flag locally first, so getLocalFlag reflects it even when the later steps are
     * skipped.
     */
    public void postDownloadNotify(int downloadId, boolean independentProcess) {
        setFlag(downloadId, independentProcess);
        // Mirrors the flag to the true-side handler only when a component factory exists, this is
        // not the downloader process, and that service is available.
        if (DownloadComponentManager.hasComponentFactory() && !DownloadOptions.isDownloaderProcess()) {
            DownloadHandler independentHandler = DownloadHandlerFactory.getDownloadHandler(true);
            if (independentHandler.isServiceAvailable()) {
                independentHandler.setDownloadFlag(downloadId, independentProcess);
            }
        }

        // Only processes that are neither the downloader nor the main process send the
        // PROCESS_NOTIFY intent with the id. Any Throwable from building or starting it is printed
        // and swallowed, so this step never fails the caller.
        if (!DownloadComponentManager.isProcessNotifyDisabled() && !DownloadOptions.isDownloaderProcess() && !DownloadOptions.isMainProcess()) {
            try {
                Intent intent = new Intent(DownloadComponentManager.getAppContext(), DownloadHandleService.class);
                intent.setAction("com.ss.android.downloader.action.PROCESS_NOTIFY");
                intent.putExtra("extra_download_id", downloadId);
                DownloadComponentManager.getAppContext().startService(intent);
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            }
        }
    }

    /**
     * Synchronized on the instance, the same lock getLocalFlag takes.
     */
    public synchronized void setFlag(int downloadId, boolean independentProcess) {
        flagMap.put(downloadId, independentProcess ? Boolean.TRUE : Boolean.FALSE);
    }

    // -1 when no flag is known, otherwise 1 or 0
    public int getDownloadFlag(int downloadId) {
        // Without a component factory the result is -1 even if flagMap holds an entry, so
        // getHandler picks the false side.
        if (!DownloadComponentManager.hasComponentFactory()) {
            return -1;
        }

        // Outside the downloader process, when the true-side service is available, its
        // getDownloadFlag result is returned as is and flagMap is not consulted.
        if (!DownloadOptions.isDownloaderProcess()) {
            DownloadHandler independentHandler = DownloadHandlerFactory.getDownloadHandler(true);
            if (independentHandler.isServiceAvailable()) {
                return independentHandler.getDownloadFlag(downloadId);
            }
        }

        return getLocalFlag(downloadId);
    }

    /**
     * Example: after setFlag(7, true), getLocalFlag(7) is 1; after setFlag(7, false) it is 0; an
     * id never set gives -1.
     */
    public synchronized int getLocalFlag(int downloadId) {
        if (flagMap.get(downloadId) == null) {
            return -1;
        } else {
            return flagMap.get(downloadId) ? 1 : 0;
        }
    }

    /**
     * Only a flag of exactly 1 outside the downloader process selects the true side; flags -1 and
     * 0 select the false side. Inside the downloader process the false side is always chosen.
     * Example: flag 1 in the main process gives getDownloadHandler(true).
     */
    public DownloadHandler getHandler(int downloadId) {
        return DownloadHandlerFactory.getDownloadHandler(getDownloadFlag(downloadId) == 1 && !DownloadOptions.isDownloaderProcess());
    }

    /**
     * Returns null for a null task or a task without DownloadInfo; tryDownload reports that as
     * error 1003.
     */
    private DownloadHandler migrateTask(DownloadTask task) {
        if (task == null) {
            return null;
        }
        DownloadInfo downloadInfo = task.getDownloadInfo();
        if (downloadInfo == null) {
            return null;
        }

        // Example: in the main process, a task that does not need an independent process gets 0.
        // In the downloader process or any other non-main process the target is forced to 1
        // whatever the task asks.
        int targetFlag = downloadInfo.isNeedIndependentProcess() ? 1 : 0;
        if (DownloadOptions.isDownloaderProcess() || !DownloadOptions.isMainProcess()) {
            targetFlag = 1;
        }

        // May come from the true-side handler rather than flagMap, per getDownloadFlag. A negative
        // value means the id is unknown and no data is moved.
        int currentFlag = getDownloadFlag(downloadInfo.getId());

        // The task is already known under the other flag: move its data over
        if (currentFlag >= 0 && currentFlag != targetFlag) {
            try {
                // Moving from side 1 to side 0: the info and, when it has more than one chunk, its
                // chunk list are written to the false side, then the download is removed from the
                // true side.
                if (currentFlag == 1) {
                    if (DownloadOptions.isMainProcess()) {
                        DownloadInfo independentInfo = DownloadHandlerFactory.getDownloadHandler(true).getDownloadInfo(downloadInfo.getId());
                        if (independentInfo != null) {
                            DownloadHandlerFactory.getDownloadHandler(false).updateDownloadInfo(independentInfo);
                        }
                        if (independentInfo.getChunkCount() > 1) {
                            List<DownloadChunk> chunks = DownloadHandlerFactory.getDownloadHandler(true).getChunks(downloadInfo.getId());
                            if (chunks != null) {
                                // The list from copyChunks, not the one read from the source side,
                                // is what gets saved on the target side.
                                List<DownloadChunk> copiedChunks = DownloadOptions.copyChunks(chunks);
                                DownloadHandlerFactory.getDownloadHandler(false).saveChunks(downloadInfo.getId(), copiedChunks);
                            }
                        }
                        DownloadHandlerFactory.getDownloadHandler(true).removeDownload(downloadInfo.getId());
                    }
                } else if (DownloadOptions.isMainProcess()) {
                    List<DownloadChunk> chunks = DownloadHandlerFactory.getDownloadHandler(false).getChunks(downloadInfo.getId());
                    if (chunks != null) {
                        List<DownloadChunk> copiedChunks = DownloadOptions.copyChunks(chunks);
                        DownloadHandlerFactory.getDownloadHandler(true).saveChunks(downloadInfo.getId(), copiedChunks);
                    }
                    DownloadHandlerFactory.getDownloadHandler(false).removeDownload(downloadInfo.getId());
                } else {
                    // Marks the task so tryDownload delays its start by 500 ms, and sets status 1
                    // for the id on the true side.
                    task.setTryDownloading(true);
                    DownloadHandlerFactory.getDownloadHandler(true).setStatus(1, downloadInfo.getId());
                }
            } catch (Throwable ignored) {
            }
        }

        // Runs even when migration threw, since the catch above swallows everything. Later
        // getHandler calls then route this id to the target side.
        postDownloadNotify(downloadInfo.getId(), targetFlag == 1);
        return DownloadHandlerFactory.getDownloadHandler(targetFlag == 1);
    }

    public void cancelDownload(int downloadId) {
        DownloadHandler handler = getHandler(downloadId);
        if (handler == null) {
            return;
        }
        handler.removeDownload(downloadId);
    }

    /**
     * In the main process both sides are updated, and the order depends on
     * DownloadBitFlags.hasFlag(8388608): true side first when set, false side first otherwise. In
     * any other process only the routed handler is updated, and the true side also gets status 2
     * for the id.
     */
    public void setDownloadState(int downloadId, boolean paused) {
        if (DownloadOptions.isMainProcess()) {
            if (DownloadBitFlags.hasFlag(8388608)) {
                DownloadHandler independentHandler = DownloadHandlerFactory.getDownloadHandler(true);
                if (independentHandler != null) {
                    independentHandler.setEnabled(downloadId, paused);
                }

                DownloadHandler localHandler = DownloadHandlerFactory.getDownloadHandler(false);
                if (localHandler != null) {
                    localHandler.setEnabled(downloadId, paused);
                }
            } else {
                DownloadHandler localHandler = DownloadHandlerFactory.getDownloadHandler(false);
                if (localHandler != null) {
                    localHandler.setEnabled(downloadId, paused);
                }

                DownloadHandler independentHandler = DownloadHandlerFactory.getDownloadHandler(true);
                if (independentHandler != null) {
                    independentHandler.setEnabled(downloadId, paused);
                }
            }
        } else {
            DownloadHandler handler = getHandler(downloadId);
            if (handler != null) {
                handler.setEnabled(downloadId, paused);
            }
            DownloadHandlerFactory.getDownloadHandler(true).setStatus(2, downloadId);
        }
    }

    public boolean isMultiProcess() {
        // Reports DownloadComponentManager's HTTP-service readiness; no process check is made
        // here.
        return DownloadComponentManager.isHttpServiceReady();
    }

    public DownloadEnvironment getDownloadNotifier(int downloadId) {
        DownloadHandler handler = getHandler(downloadId);
        if (handler == null) {
            return null;
        }
        return handler.getNotifier(downloadId);
    }

    public boolean isDownloading(int downloadId) {
        DownloadHandler handler = getHandler(downloadId);
        if (handler == null) {
            return false;
        }
        return handler.isDownloading(downloadId);
    }

    /**
     * Queries both sides and merges by id, so an id found on both appears once, with the
     * false-side entry kept.
     */
    public List<DownloadInfo> findDownloadInfosByTaskName(String taskName) {
        SparseArray<DownloadInfo> infoSparseArray = new SparseArray<>();

        List<DownloadInfo> infos1 = null;
        DownloadHandler handler = DownloadHandlerFactory.getDownloadHandler(false);
        if (handler != null) {
            infos1 = handler.findDownloadInfosByTaskName(taskName);
        }

        List<DownloadInfo> infos2 = null;
        handler = DownloadHandlerFactory.getDownloadHandler(true);
        if (handler != null) {
            infos2 = handler.findDownloadInfosByTaskName(taskName);
        }
        return mergeDownloadInfos(infos1, infos2, infoSparseArray);
    }

    public List<DownloadInfo> getAllDownloadInfos() {
        SparseArray<DownloadInfo> infoSparseArray = new SparseArray<>();

        List<DownloadInfo> infos1 = null;
        DownloadHandler handler = DownloadHandlerFactory.getDownloadHandler(false);
        if (handler != null) {
            infos1 = handler.getAllDownloadInfos();
        }

        List<DownloadInfo> infos2 = null;
        handler = DownloadHandlerFactory.getDownloadHandler(true);
        if (handler != null) {
            infos2 = handler.getAllDownloadInfos();
        }
        return mergeDownloadInfos(infos1, infos2, infoSparseArray);
    }

    public DownloadEventListener getDownloadExtras(int downloadId) {
        DownloadHandler handler = getHandler(downloadId);
        if (handler == null) {
            return null;
        }
        return handler.getProcessor(downloadId);
    }

    public void pause(int downloadId) {
        DownloadHandler handler = getHandler(downloadId);
        if (handler == null) {
            return;
        }
        handler.pause(downloadId);
    }

    /**
     * Consults only the false side; downloads on the true side are not counted.
     */
    public boolean isAnyDownloading() {
        DownloadHandler handler = DownloadHandlerFactory.getDownloadHandler(false);
        if (handler == null) {
            return false;
        }
        return handler.isAnyDownloading();
    }

    /**
     * Pauses the false side first, then the true side.
     */
    public void pauseAll() {
        DownloadHandler handler = DownloadHandlerFactory.getDownloadHandler(false);
        if (handler != null) {
            handler.pauseAll();
        }

        handler = DownloadHandlerFactory.getDownloadHandler(true);
        if (handler != null) {
            handler.pauseAll();
        }
    }

    public void resume(int downloadId) {
        DownloadHandler handler = getHandler(downloadId);
        if (handler == null) {
            return;
        }
        handler.resumeDownload(downloadId);
    }

    /**
     * Returns 0 when no handler is resolved; otherwise it returns the handler's getTotalBytes for
     * the id.
     */
    public long getCurrentBytes(int downloadId) {
        DownloadHandler handler = getHandler(downloadId);
        if (handler == null) {
            return 0;
        }
        return handler.getTotalBytes(downloadId);
    }

    /**
     * 0 is the fallback status when no handler is resolved.
     */
    public int getStatus(int downloadId) {
        DownloadHandler handler = getHandler(downloadId);
        if (handler == null) {
            return 0;
        }
        return handler.getStatus(downloadId);
    }

    public boolean isFinished(int downloadId) {
        DownloadHandler handler = getHandler(downloadId);
        if (handler == null) {
            return false;
        }
        return handler.isFinished(downloadId);
    }

    public DownloadInfo getDownloadInfo(int downloadId) {
        DownloadHandler handler = getHandler(downloadId);
        if (handler == null) {
            return null;
        }
        return handler.getDownloadInfo(downloadId);
    }

    public int findDownloadId(String url, String path) {
        // Derives the id through DownloadComponentManager without consulting any handler, so it
        // works for downloads neither side knows.
        return DownloadComponentManager.getDownloadId(url, path);
    }

    public DownloadInfo findDownloadInfo(String url, String path) {
        int downloadId = findDownloadId(url, path);
        DownloadHandler handler = getHandler(downloadId);
        if (handler == null) {
            return null;
        }
        return handler.getDownloadInfo(downloadId);
    }

    /**
     * Unlike the other finders, this one concatenates without de-duplicating. The same id can
     * appear twice, false side first. It returns null when both sides return null, and returns one
     * side's list as is when the other is null.
     */
    public List<DownloadInfo> getDownloadInfosByName(String name) {
        DownloadHandler handler = DownloadHandlerFactory.getDownloadHandler(false);
        List<DownloadInfo> infos1 = handler.findDownloadInfosByName(name);
        handler = DownloadHandlerFactory.getDownloadHandler(true);
        List<DownloadInfo> infos2 = handler.findDownloadInfosByName(name);

        if (infos1 == null && infos2 == null) {
            return null;
        } else if (infos1 != null && infos2 != null) {
            List<DownloadInfo> infos = new ArrayList<>(infos1);
            infos.addAll(infos2);
            return infos;
        } else {
            return infos1 == null ? infos2 : infos1;
        }
    }

    public void setDownloadNotifier(int downloadId, DownloadEnvironment notifier) {
        DownloadHandler handler = getHandler(downloadId);
        if (handler == null) {
            return;
        }
        handler.setNotifier(downloadId, notifier);
    }

    public List<DownloadInfo> findDownloadInfosByPath(String path) {
        SparseArray<DownloadInfo> infoSparseArray = new SparseArray<>();

        List<DownloadInfo> infos1 = null;
        DownloadHandler handler = DownloadHandlerFactory.getDownloadHandler(false);
        if (handler != null) {
            infos1 = handler.findDownloadInfosByPath(path);
        }

        List<DownloadInfo> infos2 = null;
        handler = DownloadHandlerFactory.getDownloadHandler(true);
        if (handler != null) {
            infos2 = handler.findDownloadInfosByPath(path);
        }
        return mergeDownloadInfos(infos1, infos2, infoSparseArray);
    }

    /**
     * Null lists count as empty, null entries are skipped, and the first list wins on duplicate
     * ids. The caller's SparseArray is filled as a side effect, and the result is never null.
     * SparseArray keeps its keys sorted, so the output is in ascending id order. Example: infos1
     * [id 9, id 3], infos2 [id 3', id 5] gives [3 from infos1, 5, 9].
     */
    private List<DownloadInfo> mergeDownloadInfos(List<DownloadInfo> infos1, List<DownloadInfo> infos2, SparseArray<DownloadInfo> coll) {
        List<DownloadInfo> infoList = new ArrayList<>();

        if (infos1 != null) {
            for (DownloadInfo info : infos1) {
                if (info != null && coll.get(info.getId()) == null) {
                    coll.put(info.getId(), info);
                }
            }
        }

        if (infos2 != null) {
            for (DownloadInfo info : infos2) {
                if (info != null && coll.get(info.getId()) == null) {
                    coll.put(info.getId(), info);
                }
            }
        }

        for (int i = 0; i < coll.size(); i++) {
            infoList.add(coll.get(coll.keyAt(i)));
        }
        return infoList;
    }

    public List<DownloadInfo> findDownloadInfosByUrl(String url) {
        SparseArray<DownloadInfo> infoSparseArray = new SparseArray<>();

        List<DownloadInfo> infos1 = null;
        DownloadHandler handler = DownloadHandlerFactory.getDownloadHandler(false);
        if (handler != null) {
            infos1 = handler.findDownloadInfosByUrl(url);
        }

        List<DownloadInfo> infos2 = null;
        handler = DownloadHandlerFactory.getDownloadHandler(true);
        if (handler != null) {
            infos2 = handler.findDownloadInfosByUrl(url);
        }
        return mergeDownloadInfos(infos1, infos2, infoSparseArray);
    }

    /**
     * The tags go to both sides, false side first.
     */
    public void removeDownloadTasks(List<String> tags) {
        DownloadHandler handler = DownloadHandlerFactory.getDownloadHandler(false);
        if (handler != null) {
            handler.removeTasks(tags);
        }

        handler = DownloadHandlerFactory.getDownloadHandler(true);
        if (handler != null) {
            handler.removeTasks(tags);
        }
    }

    public void cancelDownloadTasks(List<String> tags) {
        DownloadHandler handler = DownloadHandlerFactory.getDownloadHandler(false);
        if (handler != null) {
            handler.cancelTasks(tags);
        }

        handler = DownloadHandlerFactory.getDownloadHandler(true);
        if (handler != null) {
            handler.cancelTasks(tags);
        }
    }

    public void setNotificationVisible(int downloadId, boolean visible) {
        DownloadHandler handler = getHandler(downloadId);
        if (handler == null) {
            return;
        }
        handler.setNotificationVisible(downloadId, visible);
    }

    public void deleteFiles(int downloadId) {
        DownloadHandler handler = getHandler(downloadId);
        if (handler == null) {
            return;
        }
        handler.deleteFiles(downloadId);
    }

    /**
     * The listener's hashCode serves as its tag, and a null listener gets tag 0 instead of
     * failing.
     */
    public void registerDownloadListener(int downloadId, DownloadProgressListener listener, DownloadEventType eventType, boolean isSync) {
        DownloadHandler handler = getHandler(downloadId);
        if (handler == null) {
            return;
        }
        handler.addListenerWithTag(downloadId, listener == null ? 0 : listener.hashCode(), listener, eventType, isSync);
    }

    /**
     * The listener must be non-null here, because its hashCode is taken without a check.
     */
    public void updateDownloadListener(int downloadId, DownloadProgressListener listener, DownloadEventType eventType, boolean isSync) {
        DownloadHandler handler = getHandler(downloadId);
        if (handler == null) {
            return;
        }
        handler.addListener(downloadId, listener.hashCode(), listener, eventType, isSync);
    }

    /**
     * Same non-null requirement as updateDownloadListener; isReplace is passed through to
     * addListenerEx.
     */
    public void registerDownloadListenerEx(int downloadId, DownloadProgressListener listener, DownloadEventType eventType, boolean isSync, boolean isReplace) {
        DownloadHandler handler = getHandler(downloadId);
        if (handler == null) {
            return;
        }
        handler.addListenerEx(downloadId, listener.hashCode(), listener, eventType, isSync, isReplace);
    }

    /**
     * A null info gives false before any handler is looked up.
     */
    public boolean checkDownloadInfo(DownloadInfo info) {
        if (info == null) {
            return false;
        }
        DownloadHandler handler = getHandler(info.getId());
        if (handler == null) {
            return false;
        }
        return handler.checkDownloadInfo(info);
    }

    public List<DownloadInfo> findDownloadInfosByTag(String tag) {
        SparseArray<DownloadInfo> infoSparseArray = new SparseArray<>();

        List<DownloadInfo> infos1 = null;
        DownloadHandler handler = DownloadHandlerFactory.getDownloadHandler(false);
        if (handler != null) {
            infos1 = handler.findDownloadInfosByTag(tag);
        }

        List<DownloadInfo> infos2 = null;
        handler = DownloadHandlerFactory.getDownloadHandler(true);
        if (handler != null) {
            infos2 = handler.findDownloadInfosByTag(tag);
        }
        return mergeDownloadInfos(infos1, infos2, infoSparseArray);
    }

    /**
     * Migration decides the handler, so the recorded flag for the id can change before startTask
     * runs.
     */
    public void tryDownload(final DownloadTask task) {
        final DownloadHandler handler = migrateTask(task);
        if (handler == null) {
            if (task != null) {
                // Reported with the info's status, or 0 when the task has no DownloadInfo.
                DownloadErrorReporter.reportError(task.getRetryPolicy(), task.getDownloadInfo(), new BaseException(1003, "tryDownload but getDownloadHandler failed"), task.getDownloadInfo() != null ? task.getDownloadInfo().getStatus() : 0);
            }
            return;
        }

        // Set by migrateTask's non-main-process branch or earlier by the caller. Then startTask
        // runs on the main thread 500 ms later, otherwise it runs on the calling thread.
        if (task.getTryDownloading()) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.startTask(task);
                }
            }, 500);
        } else {
            handler.startTask(task);
        }
    }

    public boolean isRetrying(int downloadId) {
        DownloadHandler handler = getHandler(downloadId);
        if (handler == null) {
            return false;
        }
        return handler.isRetryingDownload(downloadId);
    }

    /**
     * Calls clearDownloadInfo for the id on both sides, false side first.
     */
    public void removeAllListeners(int downloadId) {
        DownloadHandler handler = DownloadHandlerFactory.getDownloadHandler(false);
        if (handler != null) {
            handler.clearDownloadInfo(downloadId);
        }

        handler = DownloadHandlerFactory.getDownloadHandler(true);
        if (handler != null) {
            handler.clearDownloadInfo(downloadId);
        }
    }

    /**
     * Id 0 is ignored. The flag is set only in flagMap, not mirrored the way postDownloadNotify
     * does, and startAll on the true side is not limited to this id.
     */
    public void startDownload(int downloadId) {
        if (downloadId == 0) {
            return;
        }
        setFlag(downloadId, true);
        DownloadHandler independentHandler = DownloadHandlerFactory.getDownloadHandler(true);
        if (independentHandler == null) {
            return;
        }
        independentHandler.startAll();
    }

    /**
     * Delegates to DownloadComponentManager; this instance stores nothing.
     */
    public void addGlobalListener(DownloadFailureListener listener) {
        DownloadComponentManager.addNotificationListener(listener);
    }

    public void removeGlobalListener(DownloadFailureListener listener) {
        DownloadComponentManager.removeNotificationListener(listener);
    }

    public DownloadError getDownloadError(int downloadId) {
        DownloadHandler handler = getHandler(downloadId);
        if (handler == null) {
            return null;
        }
        return handler.getError(downloadId);
    }

    /**
     * Resolves the side through getHandler, so the bytes land on whichever side the id's flag
     * currently selects.
     */
    public void setDownloadBytes(int downloadId, long totalBytes) {
        DownloadHandler handler = getHandler(downloadId);
        if (handler == null) {
            return;
        }
        handler.setTotalBytes(downloadId, totalBytes);
    }
}

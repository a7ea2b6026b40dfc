/*
 * Builds and starts a download task with a fluent API. Setters either store collaborator objects
 * in fields or forward download parameters to a DownloadInfo.Builder. startTask turns the builder
 * into a DownloadInfo, merges in any stored state with the same id, picks a chunk strategy and
 * passes the task to the dispatcher. Progress listeners are kept per category (main, sub,
 * notification) in int-keyed SparseArrays, each guarded by locking on the array itself. Two
 * further maps track the latest listener per category and the category each key was registered
 * under. copyFrom and mergeFrom move listeners and collaborators between task instances that
 * describe the same download.
 */
package com.ss.android.socialbase.downloader.model;

import android.util.SparseArray;

import com.ss.android.socialbase.downloader.constants.DownloadEventType;
import com.ss.android.socialbase.downloader.constants.EnqueueType;
import com.ss.android.socialbase.downloader.depend.DownloadEnvironment;
import com.ss.android.socialbase.downloader.depend.DownloadError;
import com.ss.android.socialbase.downloader.depend.DownloadEventListener;
import com.ss.android.socialbase.downloader.depend.DownloadMonitor;
import com.ss.android.socialbase.downloader.depend.DownloadProgressListener;
import com.ss.android.socialbase.downloader.depend.DownloadSizeChecker;
import com.ss.android.socialbase.downloader.depend.DownloadTaskInfo;
import com.ss.android.socialbase.downloader.depend.NetworkMonitor;
import com.ss.android.socialbase.downloader.depend.RetryPolicy;
import com.ss.android.socialbase.downloader.depend.ThrottleStrategy;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.DownloadDispatcher2;
import com.ss.android.socialbase.downloader.downloader.ChunkCountCalculator;
import com.ss.android.socialbase.downloader.downloader.ProgressListener;
import com.ss.android.socialbase.downloader.downloader.SegmentOffsetProvider;
import com.ss.android.socialbase.downloader.downloader.TaskResultCallback;
import com.ss.android.socialbase.downloader.exception.BaseException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import unnamed.DownloadErrorReporter;
import unnamed.DownloadLogger;
import unnamed.ExecutorHelper;

public class DownloadTask {
    private ThrottleStrategy throttleStrategy;
    private DownloadTaskInfo downloadFileChecker;
    private RetryPolicy retryPolicy;
    private ProgressListener progressListener;
    private NetworkMonitor networkMonitor;
    private DownloadSizeChecker downloadSizeChecker;
    private DownloadEnvironment downloadEnvironment;
    private DownloadEventListener downloadEventListener;
    private boolean tryDownloading = false;
    /**
     * Null until startTask runs or the DownloadInfo constructor is used, so getDownloadId returns
     * 0 and isTaskPending returns false before then.
     */
    private DownloadInfo downloadInfo;
    private DownloadError diskSpaceChecker;
    private int primaryTaskHash;
    private boolean enableRetry = true;
    private SegmentOffsetProvider segmentOffsetProvider;
    private ChunkCountCalculator chunkCountCalculator;
    /**
     * Collects download parameters until startTask; setters called after startTask change only the
     * builder, not the DownloadInfo already built, until startTask is called again.
     */
    private DownloadInfo.Builder infoBuilder = new DownloadInfo.Builder();
    /**
     * Listeners of one category keyed by an int (by default the listener's hashCode); iteration
     * order is ascending key order, and every access must synchronize on the array itself.
     */
    private final SparseArray<DownloadProgressListener> mainListeners = new SparseArray<DownloadProgressListener>();
    private final SparseArray<DownloadProgressListener> subListeners = new SparseArray<DownloadProgressListener>();
    private final SparseArray<DownloadProgressListener> notificationListeners = new SparseArray<DownloadProgressListener>();
    /**
     * Holds at most one listener per category: the one added most recently through an add method
     * or addListener with replaceTaskListener set, used by computePrimaryTaskHash and
     * getTaskListener.
     */
    private final Map<DownloadEventType, DownloadProgressListener> taskListenersByType = new ConcurrentHashMap<>();
    /**
     * Records the category each key was registered under, so removeListener can clear the matching
     * entry in taskListenersByType when only a key is given.
     */
    private final SparseArray<DownloadEventType> listenerTypesByKey = new SparseArray<DownloadEventType>();
    /**
     * Guarded by synchronizing on the list itself; addInterceptor keeps it free of null and of
     * entries equal to one already present.
     */
    private final List<DownloadMonitor> interceptors = new ArrayList<>();

    public DownloadTask() {
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public DownloadTask(DownloadInfo info) {
        this();
        downloadInfo = info;
    }

    public boolean getTryDownloading() {
        return tryDownloading;
    }

    public void setTryDownloading(boolean value) {
        tryDownloading = value;
    }

    public ThrottleStrategy getThrottleStrategy() {
        return throttleStrategy;
    }

    public DownloadTaskInfo getDownloadFileChecker() {
        return downloadFileChecker;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public ChunkCountCalculator getChunkCountCalculator() {
        return chunkCountCalculator;
    }

    public SegmentOffsetProvider getSegmentOffsetProvider() {
        return segmentOffsetProvider;
    }

    public NetworkMonitor getNetworkMonitor() {
        return networkMonitor;
    }

    public DownloadSizeChecker getDownloadSizeChecker() {
        return downloadSizeChecker;
    }

    public DownloadEnvironment getDownloadEnvironment() {
        return downloadEnvironment;
    }

    public DownloadEventListener getDownloadEventListener() {
        return downloadEventListener;
    }

    public int getPrimaryTaskHash() {
        return primaryTaskHash;
    }

    public boolean getEnableRetry() {
        return enableRetry;
    }

    public DownloadError getDiskSpaceChecker() {
        return diskSpaceChecker;
    }

    /**
     * Returns false when no DownloadInfo exists yet, that is before startTask.
     */
    public boolean isTaskPending() {
        if (downloadInfo != null) {
            return downloadInfo.isPending();
        }
        return false;
    }

    public DownloadTask setChunkCountCalculator(ChunkCountCalculator calculator) {
        chunkCountCalculator = calculator;
        return this;
    }

    public DownloadTask setProgressListener(ProgressListener listener) {
        progressListener = listener;
        return this;
    }

    public DownloadTask setSegmentOffsetProvider(SegmentOffsetProvider provider) {
        segmentOffsetProvider = provider;
        return this;
    }

    /**
     * Keys by hashCode, so adding the same listener twice replaces its entry, and two distinct
     * listeners with equal hash codes overwrite each other.
     */
    public DownloadTask addMainListener(DownloadProgressListener listener) {
        if (listener == null) {
            return this;
        }
        return addMainListener(listener.hashCode(), listener);
    }

    /**
     * Besides storing the listener under the key, makes it the MAIN entry of taskListenersByType,
     * replacing any earlier one; a null listener is ignored without changing anything.
     */
    public DownloadTask addMainListener(int key, DownloadProgressListener listener) {
        if (listener != null) {
            synchronized (mainListeners) {
                mainListeners.put(key, listener);
            }
            taskListenersByType.put(DownloadEventType.MAIN, listener);
            synchronized (listenerTypesByKey) {
                listenerTypesByKey.put(key, DownloadEventType.MAIN);
            }
        }
        return this;
    }

    /**
     * Same keying and replacement rules as addMainListener, applied to the SUB category.
     */
    public DownloadTask addSubListener(DownloadProgressListener listener) {
        if (listener == null) {
            return this;
        }
        return addSubListener(listener.hashCode(), listener);
    }

    public DownloadTask addSubListener(int key, DownloadProgressListener listener) {
        if (listener != null) {
            synchronized (subListeners) {
                subListeners.put(key, listener);
            }
            taskListenersByType.put(DownloadEventType.SUB, listener);
            synchronized (listenerTypesByKey) {
                listenerTypesByKey.put(key, DownloadEventType.SUB);
            }
        }
        return this;
    }

    public DownloadTask addNotificationListener(DownloadProgressListener listener) {
        if (listener == null) {
            return this;
        }
        return addNotificationListener(listener.hashCode(), listener);
    }

    /**
     * Same as the keyed addMainListener, but stores the listener in the notification array and as
     * the NOTIFICATION entry.
     */
    public DownloadTask addNotificationListener(int key, DownloadProgressListener listener) {
        if (listener != null) {
            synchronized (notificationListeners) {
                notificationListeners.put(key, listener);
            }
            taskListenersByType.put(DownloadEventType.NOTIFICATION, listener);
            synchronized (listenerTypesByKey) {
                listenerTypesByKey.put(key, DownloadEventType.NOTIFICATION);
            }
        }
        return this;
    }

    public DownloadTask setDownloadEnvironment(DownloadEnvironment environment) {
        downloadEnvironment = environment;
        return this;
    }

    public DownloadTask setThrottleStrategy(ThrottleStrategy strategy) {
        throttleStrategy = strategy;
        return this;
    }

    public DownloadTask setDownloadFileChecker(DownloadTaskInfo checker) {
        downloadFileChecker = checker;
        return this;
    }

    public DownloadTask setRetryPolicy(RetryPolicy policy) {
        retryPolicy = policy;
        return this;
    }

    public DownloadTask setDownloadEventListener(DownloadEventListener listener) {
        downloadEventListener = listener;
        return this;
    }

    public DownloadTask setNetworkMonitor(NetworkMonitor monitor) {
        networkMonitor = monitor;
        return this;
    }

    public DownloadTask setDownloadSizeChecker(DownloadSizeChecker checker) {
        downloadSizeChecker = checker;
        return this;
    }

    public DownloadTask setUrl(String value) {
        infoBuilder.setUrl(value);
        return this;
    }

    public DownloadTask setName(String value) {
        infoBuilder.setName(value);
        return this;
    }

    public DownloadTask setSavePath(String value) {
        infoBuilder.setSavePath(value);
        return this;
    }

    public DownloadTask setMimeType(String value) {
        infoBuilder.setMimeType(value);
        return this;
    }

    public DownloadTask setEtag(String value) {
        infoBuilder.setEtag(value);
        return this;
    }

    public DownloadTask setTargetFileName(String value) {
        infoBuilder.setTargetFileName(value);
        return this;
    }

    public DownloadTask setOnlyWifi(boolean value) {
        infoBuilder.setOnlyWifi(value);
        return this;
    }

    public DownloadTask setHttpHeaders(List<HttpHeader> headers) {
        infoBuilder.setHttpHeaders(headers);
        return this;
    }

    public DownloadTask setRetryCount(int count) {
        infoBuilder.setRetryCount(count);
        return this;
    }

    public DownloadTask setBackupUrls(String[] urls) {
        infoBuilder.setBackupUrls(urls);
        return this;
    }

    public DownloadTask setChunkIndexes(int[] indexes) {
        infoBuilder.setChunkIndexes(indexes);
        return this;
    }

    public DownloadTask setPriority(int priority) {
        infoBuilder.setPriority(priority);
        return this;
    }

    public DownloadTask setRangeMode(int mode) {
        infoBuilder.setRangeMode(mode);
        return this;
    }

    public DownloadTask setIgnoreMd5(boolean ignore) {
        infoBuilder.setIgnoreMd5(ignore);
        return this;
    }

    public DownloadTask setNeedChunkCheck(boolean check) {
        infoBuilder.setNeedChunkCheck(check);
        return this;
    }

    public DownloadTask setRetryDelay(int delay) {
        infoBuilder.setRetryDelay(delay);
        return this;
    }

    public DownloadTask setThreadCount(int count) {
        infoBuilder.setThreadCount(count);
        return this;
    }

    public DownloadTask setBackupUrlList(List<String> urls) {
        infoBuilder.setBackupUrlList(urls);
        return this;
    }

    public DownloadTask setMd5(String value) {
        infoBuilder.setMd5(value);
        return this;
    }

    public DownloadTask setAllowPartial(boolean allow) {
        infoBuilder.setAllowPartial(allow);
        return this;
    }

    public DownloadTask setAutoRename(boolean autoRename) {
        infoBuilder.setAutoRename(autoRename);
        return this;
    }

    public DownloadTask setSkipDuplicateCheck(boolean skip) {
        infoBuilder.setSkipDuplicateCheck(skip);
        return this;
    }

    public DownloadTask setShowNotification(boolean show) {
        infoBuilder.setShowNotification(show);
        return this;
    }

    public DownloadTask setTitle(String title) {
        infoBuilder.setTitle(title);
        return this;
    }

    public DownloadTask setDescription(String desc) {
        infoBuilder.setDescription(desc);
        return this;
    }

    public DownloadTask setTotalBytes(long bytes) {
        infoBuilder.setTotalBytes(bytes);
        return this;
    }

    public DownloadTask setUseNetworkBackup(boolean useBackup) {
        infoBuilder.setUseNetworkBackup(useBackup);
        return this;
    }

    public DownloadTask setRequestTag(String tag) {
        infoBuilder.setRequestTag(tag);
        return this;
    }

    public DownloadTask setCacheEnabled(boolean enabled) {
        infoBuilder.setCacheEnabled(enabled);
        return this;
    }

    public DownloadTask setReplaceOldFile(boolean replace) {
        infoBuilder.setReplaceOldFile(replace);
        return this;
    }

    public DownloadTask setDeleteTmpOnFail(boolean delete) {
        infoBuilder.setDeleteTmpOnFail(delete);
        return this;
    }

    public DownloadTask setWaitForWifi(boolean waitForWifi) {
        infoBuilder.setWaitForWifi(waitForWifi);
        return this;
    }

    public DownloadTask setSkipWifiCheck(boolean skip) {
        infoBuilder.setSkipWifiCheck(skip);
        return this;
    }

    public DownloadTask setEnqueueType(EnqueueType type) {
        infoBuilder.setEnqueueType(type);
        return this;
    }

    @Deprecated
    public DownloadTask setLegacyFlag(boolean flag) {
        return this;
    }

    public DownloadTask setRetryOnMismatch(boolean retry) {
        infoBuilder.setRetryOnMismatch(retry);
        return this;
    }

    public DownloadTask setIgnoreErrors(boolean ignore) {
        infoBuilder.setIgnoreErrors(ignore);
        return this;
    }

    public DownloadTask setDiskSpaceChecker(DownloadError checker) {
        diskSpaceChecker = checker;
        return this;
    }

    public DownloadTask setUseTempFile(boolean useTemp) {
        infoBuilder.setUseTempFile(useTemp);
        return this;
    }

    public DownloadTask setPrimaryTaskHash(int hash) {
        primaryTaskHash = hash;
        return this;
    }

    public DownloadTask setEnableRetry(boolean enable) {
        enableRetry = enable;
        return this;
    }

    public DownloadTask setJsonConfig(JSONObject config) {
        infoBuilder.setJsonConfig(config);
        return this;
    }

    public DownloadTask setExtraInfo(String info) {
        infoBuilder.setExtraInfo(info);
        return this;
    }

    public DownloadTask setTimeout(int timeout) {
        infoBuilder.setTimeout(timeout);
        return this;
    }

    public DownloadTask setLastModified(long lastModified) {
        infoBuilder.setLastModified(lastModified);
        return this;
    }

    public DownloadTask setSkipFileCheck(boolean skip) {
        infoBuilder.setSkipFileCheck(skip);
        return this;
    }

    public DownloadTask setRetryOnError(boolean retry) {
        infoBuilder.setRetryOnError(retry);
        return this;
    }

    public DownloadTask setFilePathSuffix(String suffix) {
        infoBuilder.setFilePathSuffix(suffix);
        return this;
    }

    public DownloadTask setBlockSizes(int[] sizes) {
        infoBuilder.setBlockSizes(sizes);
        return this;
    }

    public DownloadTask setKeepSegments(boolean keep) {
        infoBuilder.setKeepSegments(keep);
        return this;
    }

    public DownloadTask setAllowMultiThread(boolean allow) {
        infoBuilder.setAllowMultiThread(allow);
        return this;
    }

    public DownloadTask setContentLength(long length) {
        infoBuilder.setContentLength(length);
        return this;
    }

    public DownloadTask setOnlyCheckCache(boolean check) {
        infoBuilder.setOnlyCheckCache(check);
        return this;
    }

    public DownloadTask setForceRedownload(boolean force) {
        infoBuilder.setForceRedownload(force);
        return this;
    }

    public int startTask() {
        // Builds a new DownloadInfo on each call, so calling startTask twice discards the previous
        // info object held by this task.
        downloadInfo = infoBuilder.build();
        // Reuse the stored state of a task with the same id, if there is one
        DownloadInfo existingInfo = DownloadComponentManager.getDownloadInfoStore().getDownloadInfo(downloadInfo.getId());
        if (existingInfo == null) {
            downloadInfo.reset();
            // A brand-new task is reset before the report, so the report sees the info in its
            // reset state.
            DownloadErrorReporter.report(this, null, 0);
        } else {
            downloadInfo.mergeFrom(existingInfo);
        }
        // Runs after the merge so a total size known from the stored state also selects the
        // single-chunk strategy.
        applyChunkStrategy();
        // The dispatcher receives this task, including its listeners, interceptors and
        // collaborators, after downloadInfo is final for this start.
        DownloadDispatcher2.getInstance().tryDownload(this);
        return downloadInfo == null ? 0 : downloadInfo.getId();
    }

    /**
     * Runs startTask on ExecutorHelper's thread and passes the resulting id to the callback on
     * that same thread; a null callback just starts the task.
     */
    public void runAsync(final TaskResultCallback callback) {
        ExecutorHelper.execute(new Runnable() {
            @Override
            public void run() {
                int id = startTask();
                if (callback != null) {
                    callback.onResult(id);
                }
            }
        });
    }

    public int getDownloadId() {
        return downloadInfo == null ? 0 : downloadInfo.getId();
    }

    /**
     * Marks the existing info as trying to download, then re-registers this task's listeners with
     * the dispatcher under this task's id.
     */
    public void attachToSameTask() {
        DownloadLogger.log("DownloadTask", "same task just tryDownloading, so add listener in last task instead of tryDownload");
        if (downloadInfo != null && !downloadInfo.isTryDownloading()) {
            downloadInfo.setTryDownloading(true);
        }
        // Only MAIN and SUB listeners are re-registered; notification listeners are not
        // transferred.
        transferListeners(DownloadEventType.MAIN);
        transferListeners(DownloadEventType.SUB);
        // Reported with error code 1003 and the message in the string, passed to reportError with
        // retryPolicy and downloadInfo.
        DownloadErrorReporter.reportError(retryPolicy, downloadInfo,
                new BaseException(1003, "has another same task, add Listener to old task"), 0);
    }

    /**
     * Always called with MAIN or SUB, for which getListenersByType never returns null, so the
     * synchronized block below cannot receive null.
     */
    private void transferListeners(DownloadEventType eventType) {
        SparseArray<DownloadProgressListener> listeners = getListenersByType(eventType);
        // The array lock is held during every dispatcher call, so other threads adding or removing
        // listeners of this category wait until the transfer ends.
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i++) {
                int key = listeners.keyAt(i);
                DownloadProgressListener listener = listeners.get(key);
                if (listener != null) {
                    DownloadDispatcher2.getInstance().updateDownloadListener(getDownloadId(), listener, eventType, false);
                }
            }
        }
    }

    /**
     * Returns the live internal array, not a copy; callers that read or change it must synchronize
     * on it. Any category other than the three yields null.
     */
    public SparseArray<DownloadProgressListener> getListenersByType(DownloadEventType eventType) {
        if (eventType == DownloadEventType.MAIN) {
            return mainListeners;
        } else if (eventType == DownloadEventType.SUB) {
            return subListeners;
        } else if (eventType == DownloadEventType.NOTIFICATION) {
            return notificationListeners;
        } else {
            return null;
        }
    }

    public int getListenerCount(DownloadEventType eventType) {
        SparseArray<DownloadProgressListener> listeners = getListenersByType(eventType);
        if (listeners == null) {
            return 0;
        }
        synchronized (listeners) {
            return listeners.size();
        }
    }

    /**
     * Index follows ascending key order, not insertion order: after adding keys 5 then 2, index 0
     * returns the listener under key 2; negative or out-of-range indices return null.
     */
    public DownloadProgressListener getListenerAt(DownloadEventType eventType, int index) {
        SparseArray<DownloadProgressListener> listeners = getListenersByType(eventType);
        if (listeners == null || index < 0) {
            return null;
        }
        synchronized (listeners) {
            if (index < listeners.size()) {
                int key = listeners.keyAt(index);
                return listeners.get(key);
            }
            return null;
        }
    }

    /**
     * Prefers the MAIN task listener, then SUB; if neither is set, the previous value (0 by
     * default, or one from setPrimaryTaskHash) is returned unchanged.
     */
    public synchronized int computePrimaryTaskHash() {
        DownloadProgressListener listener = getTaskListener(DownloadEventType.MAIN);
        if (listener == null) {
            listener = getTaskListener(DownloadEventType.SUB);
        }
        if (listener != null) {
            primaryTaskHash = listener.hashCode();
        }
        return primaryTaskHash;
    }

    public DownloadProgressListener getTaskListener(DownloadEventType eventType) {
        return taskListenersByType.get(eventType);
    }

    /**
     * With removeAll the key is ignored and the category's task listener is removed; otherwise
     * only the entry under key is removed, with its taskListenersByType link.
     */
    public void removeListener(int key, DownloadProgressListener listener, DownloadEventType eventType, boolean removeAll) {
        SparseArray<DownloadProgressListener> listeners = getListenersByType(eventType);
        if (listeners == null) {
            // Categories without an array can only live in taskListenersByType, so that entry
            // alone is cleared.
            if (removeAll && taskListenersByType.containsKey(eventType)) {
                taskListenersByType.remove(eventType);
            }
            return;
        }
        synchronized (listeners) {
            if (removeAll) {
                // The listener registered for the type takes precedence over the one passed in
                if (taskListenersByType.containsKey(eventType)) {
                    listener = taskListenersByType.get(eventType);
                    taskListenersByType.remove(eventType);
                }
                if (listener != null) {
                    // SparseArray.indexOfValue compares by reference, and only the first matching
                    // entry is removed.
                    int index = listeners.indexOfValue(listener);
                    if (index >= 0 && index < listeners.size()) {
                        listeners.removeAt(index);
                    }
                }
            } else {
                // Removing the key does not check that its category's task listener is the
                // listener stored under this key; whatever listener currently holds that category
                // is removed from taskListenersByType.
                listeners.remove(key);
                synchronized (listenerTypesByKey) {
                    DownloadEventType type = listenerTypesByKey.get(key);
                    if (type != null && taskListenersByType.containsKey(type)) {
                        taskListenersByType.remove(type);
                        // The key-to-category record is dropped only when a task listener for that
                        // category existed; otherwise it stays.
                        listenerTypesByKey.remove(key);
                    }
                }
            }
        }
    }

    /**
     * The keyed list is always updated for the three array-backed categories; replaceTaskListener
     * additionally makes this the category's task listener and records the key's category.
     */
    public void addListener(int key, DownloadProgressListener listener, DownloadEventType eventType, boolean replaceTaskListener) {
        if (listener == null) {
            return;
        }
        if (replaceTaskListener && taskListenersByType != null) {
            taskListenersByType.put(eventType, listener);
            synchronized (listenerTypesByKey) {
                listenerTypesByKey.put(key, eventType);
            }
        }
        // For a category without an array only the task-listener map can have changed above;
        // nothing else is stored.
        SparseArray<DownloadProgressListener> listeners = getListenersByType(eventType);
        if (listeners == null) {
            return;
        }
        synchronized (listeners) {
            listeners.put(key, listener);
        }
    }

    /**
     * Clears target first, so afterwards it holds exactly the non-null entries of source; the
     * caller holds target's lock, while source is read without locking.
     */
    private void copyListeners(SparseArray<DownloadProgressListener> target, SparseArray<DownloadProgressListener> source) {
        target.clear();
        for (int i = 0; i < source.size(); i++) {
            int key = source.keyAt(i);
            DownloadProgressListener listener = source.get(key);
            if (listener != null) {
                target.put(key, listener);
            }
        }
    }

    /**
     * Replaces the whole contents of one category with source; categories other than the three are
     * ignored, and a null source leaves the current listeners untouched.
     */
    public void restoreListeners(SparseArray<DownloadProgressListener> source, DownloadEventType eventType) {
        if (source == null) {
            return;
        }
        try {
            if (eventType == DownloadEventType.MAIN) {
                synchronized (mainListeners) {
                    copyListeners(mainListeners, source);
                }
            } else if (eventType == DownloadEventType.SUB) {
                synchronized (subListeners) {
                    copyListeners(subListeners, source);
                }
            } else if (eventType == DownloadEventType.NOTIFICATION) {
                synchronized (notificationListeners) {
                    copyListeners(notificationListeners, source);
                }
            }
        } catch (Throwable t) {
            // Any failure is printed and swallowed; since copyListeners clears first, the category
            // may then hold only part of source.
            t.printStackTrace();
        }
    }

    public void assignDownloadEnvironment(DownloadEnvironment env) {
        downloadEnvironment = env;
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    /**
     * Overwrites this task's listeners and collaborators with the other's. downloadInfo,
     * infoBuilder, tryDownloading, primaryTaskHash, enableRetry and listenerTypesByKey are not
     * copied.
     */
    public void copyFrom(DownloadTask other) {
        progressListener = other.progressListener;
        chunkCountCalculator = other.chunkCountCalculator;
        // Each of the other task's collections is read without taking its lock; only this task's
        // collections are locked while they are replaced.
        taskListenersByType.clear();
        taskListenersByType.putAll(other.taskListenersByType);
        synchronized (mainListeners) {
            mainListeners.clear();
            copySparseArray(other.mainListeners, mainListeners);
        }
        synchronized (subListeners) {
            subListeners.clear();
            copySparseArray(other.subListeners, subListeners);
        }
        synchronized (notificationListeners) {
            notificationListeners.clear();
            copySparseArray(other.notificationListeners, notificationListeners);
        }
        downloadEnvironment = other.downloadEnvironment;
        downloadEventListener = other.downloadEventListener;
        downloadFileChecker = other.downloadFileChecker;
        retryPolicy = other.retryPolicy;
        networkMonitor = other.networkMonitor;
        downloadSizeChecker = other.downloadSizeChecker;
        segmentOffsetProvider = other.segmentOffsetProvider;
        throttleStrategy = other.throttleStrategy;
        diskSpaceChecker = other.diskSpaceChecker;
        synchronized (interceptors) {
            interceptors.clear();
            interceptors.addAll(other.interceptors);
        }
    }

    public void mergeFrom(DownloadTask other) {
        // For task listeners this task wins: an entry is taken from the other task only for a
        // category with no entry here yet.
        for (Map.Entry<DownloadEventType, DownloadProgressListener> entry : other.taskListenersByType.entrySet()) {
            if (entry != null && !taskListenersByType.containsKey(entry.getKey())) {
                taskListenersByType.put(entry.getKey(), entry.getValue());
            }
        }
        try {
            // For keyed listeners the other task wins on key collisions: its keys are removed here
            // and then written with its listeners; keys present only here are kept. Empty
            // categories of the other task are skipped.
            if (other.mainListeners.size() != 0) {
                synchronized (mainListeners) {
                    removeSparseKeys(mainListeners, other.mainListeners);
                    copySparseArray(other.mainListeners, mainListeners);
                }
            }
            if (other.subListeners.size() != 0) {
                synchronized (subListeners) {
                    removeSparseKeys(subListeners, other.subListeners);
                    copySparseArray(other.subListeners, subListeners);
                }
            }
            if (other.notificationListeners.size() != 0) {
                synchronized (notificationListeners) {
                    removeSparseKeys(notificationListeners, other.notificationListeners);
                    copySparseArray(other.notificationListeners, notificationListeners);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Argument order is (source, target), the reverse of removeSparseKeys; unlike copyListeners it
     * copies null values too and does not clear target.
     */
    private void copySparseArray(SparseArray source, SparseArray target) {
        if (source == null || target == null) {
            return;
        }
        int size = source.size();
        for (int i = 0; i < size; i++) {
            int key = source.keyAt(i);
            target.put(key, source.get(key));
        }
    }

    /**
     * Takes (target, source): removes from target every key that source contains, whatever the
     * values.
     */
    private void removeSparseKeys(SparseArray target, SparseArray source) {
        if (target == null || source == null) {
            return;
        }
        int size = source.size();
        for (int i = 0; i < size; i++) {
            int key = source.keyAt(i);
            target.remove(key);
        }
    }

    /**
     * Returns the live list; a caller iterating it must synchronize on it, as the other
     * interceptor methods do.
     */
    public List<DownloadMonitor> getInterceptors() {
        return interceptors;
    }

    /**
     * Indices at or past the end return null; a negative index is passed to ArrayList.get, which
     * throws IndexOutOfBoundsException.
     */
    public DownloadMonitor getInterceptorAt(int index) {
        synchronized (interceptors) {
            if (index < interceptors.size()) {
                return interceptors.get(index);
            }
            return null;
        }
    }

    public DownloadTask addInterceptor(DownloadMonitor interceptor) {
        synchronized (interceptors) {
            // contains uses equals, so an interceptor equal to one already present is not added
            // again.
            if (interceptor == null || interceptors.contains(interceptor)) {
                return this;
            }
            interceptors.add(interceptor);
            return this;
        }
    }

    /**
     * Each element goes through addInterceptor, so nulls and duplicates in the list are dropped
     * while order is kept for the rest.
     */
    public DownloadTask addInterceptors(List<DownloadMonitor> list) {
        if (list != null && !list.isEmpty()) {
            for (DownloadMonitor monitor : list) {
                addInterceptor(monitor);
            }
        }
        return this;
    }

    // With a known total size the download is kept to a single chunk
    private void applyChunkStrategy() {
        // Example: setTotalBytes(1048576) makes every computeChunkCount call return 1, overriding
        // any calculator from setChunkCountCalculator; with a total of 0 or less the existing
        // calculator, possibly null, is kept.
        if (downloadInfo.getTotalBytes() > 0) {
            setChunkCountCalculator(new ChunkCountCalculator() {
                @Override
                public int computeChunkCount(long totalBytes) {
                    return 1;
                }
            });
        }
    }
}

/*
 * Holds the settings for one app download job: a caller builds it with a Context and a file path,
 * applies chained setters, and later code reads the values back through the getters. The
 * constructor sets the defaults, such as notification on, auto-download on, up to five retries
 * with retry allowed, signature checking on, cache kept, and the APK MIME type. No setter checks
 * its argument, so whatever is passed is stored as is. The only state guarded against concurrent
 * use is the event-listener list, which addListener changes while holding that list's own lock.
 */
package com.ss.android.socialbase.appdownloader;

import android.app.Activity;
import android.content.Context;

import com.ss.android.socialbase.downloader.constants.EnqueueType;
import com.ss.android.socialbase.downloader.depend.DownloadCallback;
import com.ss.android.socialbase.downloader.depend.DownloadDatabase;
import com.ss.android.socialbase.downloader.depend.DownloadEventListener;
import com.ss.android.socialbase.downloader.depend.DownloadProgressListener;
import com.ss.android.socialbase.downloader.depend.DownloadTaskManager;
import com.ss.android.socialbase.downloader.depend.NetworkClient;
import com.ss.android.socialbase.downloader.depend.NotificationListener;
import com.ss.android.socialbase.downloader.downloader.DownloadEngine;
import com.ss.android.socialbase.downloader.downloader.ProgressListener;
import com.ss.android.socialbase.downloader.downloader.SegmentOffsetProvider;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.DownloadHandler;

public class DownloadConfig {

    private String savePath;
    private String packageName;
    private List<DownloadInfo> downloadInfos;
    private boolean showNotification = true;
    private boolean autoInstall = false;
    private boolean autoDownload = true;
    private boolean silentInstall = false;
    private DownloadProgressListener listener;
    private DownloadProgressListener installListener;
    private String description;
    /**
     * Standard MIME type of an Android package; setMimeType replaces it, and null is accepted.
     */
    private String mimeType = "application/vnd.android.package-archive";
    private boolean forceDownload;
    private DownloadNotificationManager notificationManager;
    private DownloadEngine downloader;
    private ProgressListener downloadRecord;

    private boolean showProgress;
    private boolean showDialog;
    private String sourceUrl;
    private String backupUrl;
    private long fileSize;
    private int maxRetryCount;
    private int threadCount;
    private boolean resumable;
    private String md5;
    private boolean allowRetry;
    private int versionCode;
    private int priority;
    private boolean autoOpen;
    private Activity activity;
    private String filePath;
    private boolean keepCache;
    private EnqueueType enqueueType;
    private boolean overwrite;
    private boolean multiThread;
    private boolean deleteOnFail;
    private boolean checkSignature;

    private String appId;
    private Context context;

    private DownloadDatabase database;

    private DownloadTaskManager taskManager;
    private boolean wifiOnly;

    private boolean autoResume;

    private String title;

    private List<String> permissions;

    private int flags;

    private DownloadCallback callback;

    private String iconUrl;

    private JSONObject extraJson;

    private long downloadedBytes;
    private NotificationListener notificationListener;
    private NetworkClient httpClient;
    /**
     * Created empty in the constructor and never replaced, so addListener and getListeners always
     * work on the same list object.
     */
    private List<DownloadEventListener> listeners;
    private boolean hidden;
    private boolean silent;

    private DownloadHandler downloadHandler;

    private SegmentOffsetProvider segmentOffsetProvider;

    /**
     * Stays 0 unless setConnectTimeout is called, because the constructor does not set it.
     */
    private int connectTimeout;

    private int[] ranges;

    /**
     * The field initializers already set the first five values, and the constructor assigns them
     * again before adding the defaults that have no initializer. Values such as threadCount,
     * priority and fileSize stay at the Java defaults of 0 or false until their setters run.
     */
    public DownloadConfig(Context context, String filePath) {
        this.showNotification = true;
        this.autoInstall = false;
        this.autoDownload = true;
        this.silentInstall = false;
        this.mimeType = "application/vnd.android.package-archive";
        this.maxRetryCount = 5;
        this.allowRetry = true;
        this.enqueueType = EnqueueType.ENQUEUE_NONE;
        // The default stays in place unless setVersionCode replaces it.
        this.versionCode = 150;
        this.keepCache = true;
        this.listeners = new ArrayList<>();
        this.checkSignature = true;
        silent = true;


        // Only the application context is kept, so this object does not hold on to a short-lived
        // component such as an Activity. A null context throws NullPointerException here.
        this.context = context.getApplicationContext();
        this.filePath = filePath;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Returns the application context taken in the constructor, not the context that was passed
     * in.
     */
    public Context getContext() {
        return context;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSavePath() {
        return savePath;
    }

    /**
     * Returns the same list object given to setDownloadInfos, or null if it was never called.
     */
    public List<DownloadInfo> getDownloadInfos() {
        return downloadInfos;
    }

    public boolean getShowNotification() {
        return showNotification;
    }

    public boolean getAutoInstall() {
        return autoInstall;
    }

    public boolean getAutoDownload() {
        return autoDownload;
    }

    public boolean getSilentInstall() {
        return silentInstall;
    }

    public DownloadProgressListener getListener() {
        return listener;
    }

    public DownloadProgressListener getInstallListener() {
        return installListener;
    }

    public String getDescription() {
        return description;
    }

    public String getMimeType() {
        return mimeType;
    }

    public boolean getForceDownload() {
        return forceDownload;
    }

    public DownloadNotificationManager getNotificationManager() {
        return notificationManager;
    }

    public DownloadEngine getDownloader() {
        return downloader;
    }

    public ProgressListener getDownloadRecord() {
        return downloadRecord;
    }

    public boolean getShowProgress() {
        return showProgress;
    }

    public boolean getShowDialog() {
        return showDialog;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * Unlike the other setters this returns void, so it cannot sit inside a chain of setter calls.
     */
    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getBackupUrl() {
        return backupUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public boolean getResumable() {
        return resumable;
    }

    public String getMd5() {
        return md5;
    }

    public boolean getAllowRetry() {
        return allowRetry;
    }

    public SegmentOffsetProvider getSegmentOffsetProvider() {
        return segmentOffsetProvider;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public int getPriority() {
        return priority;
    }

    public boolean getOverwrite() {
        return overwrite;
    }

    public boolean getMultiThread() {
        return multiThread;
    }

    public boolean getCheckSignature() {
        return checkSignature;
    }

    public boolean getKeepCache() {
        return keepCache;
    }

    public boolean getAutoOpen() {
        return autoOpen;
    }

    public EnqueueType getEnqueueType() {
        return enqueueType;
    }

    public boolean getDeleteOnFail() {
        return deleteOnFail;
    }

    public String getAppId() {
        return appId;
    }

    public DownloadDatabase getDatabase() {
        return database;
    }

    public DownloadTaskManager getTaskManager() {
        return taskManager;
    }

    public DownloadHandler getDownloadHandler() {
        return downloadHandler;
    }

    public NotificationListener getNotificationListener() {
        return notificationListener;
    }

    public NetworkClient getHttpClient() {
        return httpClient;
    }

    /**
     * Returns the live list rather than a copy, and it is the same object that addListener locks.
     * Anyone iterating it while listeners may be added would need that same lock to avoid
     * concurrent modification.
     */
    public List<DownloadEventListener> getListeners() {
        return listeners;
    }

    public boolean getHidden() {
        return hidden;
    }

    public int getFlags() {
        return flags;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public boolean getSilent() {
        return silent;
    }

    public int[] getRanges() {
        return ranges;
    }

    public boolean getWifiOnly() {
        return wifiOnly;
    }

    public boolean getAutoResume() {
        return autoResume;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public DownloadCallback getCallback() {
        return callback;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public JSONObject getExtraJson() {
        return extraJson;
    }

    /**
     * Each setter assigns its field and returns this, so calls chain, for example new
     * DownloadConfig(ctx, path).setPackageName(p).setAppId(id). A null or empty string is stored
     * unchanged.
     */
    public DownloadConfig setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public DownloadConfig setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public DownloadConfig setSavePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    /**
     * Stores the caller's list reference, so later changes the caller makes to that list show
     * through getDownloadInfos.
     */
    public DownloadConfig setDownloadInfos(List<DownloadInfo> downloadInfos) {
        this.downloadInfos = downloadInfos;
        return this;
    }

    public DownloadConfig setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }

    public DownloadConfig setAutoInstall(boolean autoInstall) {
        this.autoInstall = autoInstall;
        return this;
    }

    public DownloadConfig setSilentInstall(boolean silentInstall) {
        this.silentInstall = silentInstall;
        return this;
    }

    public DownloadConfig setListener(DownloadProgressListener listener) {
        this.listener = listener;
        return this;
    }

    public DownloadConfig setDescription(String description) {
        this.description = description;
        return this;
    }

    public DownloadConfig setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public DownloadConfig setForceDownload(boolean forceDownload) {
        this.forceDownload = forceDownload;
        return this;
    }

    public DownloadConfig setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        return this;
    }

    public DownloadConfig setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
        return this;
    }

    public DownloadConfig setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
        return this;
    }

    public DownloadConfig setBackupUrl(String backupUrl) {
        this.backupUrl = backupUrl;
        return this;
    }

    public DownloadConfig setFileSize(long fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    /**
     * No range check, so 0 or a negative value is stored as given and replaces the default of 5.
     */
    public DownloadConfig setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
        return this;
    }

    /**
     * Left at 0 by the constructor unless set here.
     */
    public DownloadConfig setThreadCount(int threadCount) {
        this.threadCount = threadCount;
        return this;
    }

    public DownloadConfig setResumable(boolean resumable) {
        this.resumable = resumable;
        return this;
    }

    public DownloadConfig setMd5(String md5) {
        this.md5 = md5;
        return this;
    }

    public DownloadConfig setAutoOpen(boolean autoOpen) {
        this.autoOpen = autoOpen;
        return this;
    }

    /**
     * Overrides the constructor default of true.
     */
    public DownloadConfig setAllowRetry(boolean allowRetry) {
        this.allowRetry = allowRetry;
        return this;
    }

    public DownloadConfig setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
        return this;
    }

    public DownloadConfig setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
        return this;
    }

    public DownloadConfig setMultiThread(boolean multiThread) {
        this.multiThread = multiThread;
        return this;
    }

    /**
     * Overrides the default the constructor set.
     */
    public DownloadConfig setVersionCode(int versionCode) {
        this.versionCode = versionCode;
        return this;
    }

    public DownloadConfig setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public DownloadConfig setKeepCache(boolean keepCache) {
        this.keepCache = keepCache;
        return this;
    }

    /**
     * Replaces the ENQUEUE_NONE default, and a null argument is stored as null.
     */
    public DownloadConfig setEnqueueType(EnqueueType enqueueType) {
        this.enqueueType = enqueueType;
        return this;
    }

    public DownloadConfig setDeleteOnFail(boolean deleteOnFail) {
        this.deleteOnFail = deleteOnFail;
        return this;
    }

    public DownloadConfig setNotificationListener(NotificationListener notificationListener) {
        this.notificationListener = notificationListener;
        return this;
    }

    public DownloadConfig setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
        return this;
    }

    public DownloadConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    public DownloadConfig setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    /**
     * Keeps the caller's list reference, as setDownloadInfos does.
     */
    public DownloadConfig setPermissions(List<String> permissions) {
        this.permissions = permissions;
        return this;
    }

    public DownloadConfig setCallback(DownloadCallback callback) {
        this.callback = callback;
        return this;
    }

    public DownloadConfig setExtraJson(JSONObject extraJson) {
        this.extraJson = extraJson;
        return this;
    }

    public DownloadConfig addListener(DownloadEventListener listener) {
        // Locking on the list keeps the check and the add together, so two threads adding the same
        // listener cannot both pass the contains test.
        synchronized (listeners) {
            // Null is ignored, and a listener already present by equals is not added again. Adding
            // the same listener twice therefore leaves one entry.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        return this;
    }

    public DownloadConfig setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
        return this;
    }

    /**
     * Passing false turns off the check that the constructor enables by default.
     */
    public DownloadConfig setCheckSignature(boolean checkSignature) {
        this.checkSignature = checkSignature;
        return this;
    }
}

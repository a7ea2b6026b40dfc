/*
 * Wraps the download dispatcher behind instance methods: nearly every method fetches
 * DownloadDispatcher2.getInstance() and forwards its arguments, so a facade acts on whatever
 * instance getInstance returns rather than on state of its own. Global configuration and the
 * download service go through static DownloadComponentManager calls instead. The only state a
 * facade holds is two save-directory paths, which are set only to non-empty strings and turned
 * into directories on demand by ensureDir. Listeners are registered per event type (MAIN, SUB,
 * NOTIFICATION), and the final boolean is false for the current register and update methods and
 * true for the deprecated ones.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;
import android.text.TextUtils;

import com.ss.android.socialbase.downloader.constants.DownloadEventType;
import com.ss.android.socialbase.downloader.depend.DownloadEnvironment;
import com.ss.android.socialbase.downloader.depend.DownloadError;
import com.ss.android.socialbase.downloader.depend.DownloadFailureListener;
import com.ss.android.socialbase.downloader.depend.DownloadProgressListener;
import com.ss.android.socialbase.downloader.depend.DownloadRequestHandler;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadTask;

import java.io.File;
import java.util.List;

/**
 * 下载管理器封装类
 */
class DownloaderFacade {

    // ========== 目录 ==========

    private String primaryDir;
    /**
     * Both paths start null, so getPrimaryDir and getSecondaryDir return null until a non-empty
     * path is set.
     */
    private String secondaryDir;

    // ========== 全局配置 ==========

    public GlobalConfig getGlobalConfig() {
        // Reads static state in DownloadComponentManager; the configuration is not stored in this
        // facade.
        return DownloadComponentManager.getGlobalConfig();
    }

    public void setGlobalConfig(GlobalConfig globalConfig) {
        // Stores into DownloadComponentManager rather than this facade, so the change is also what
        // other facades read through getGlobalConfig.
        DownloadComponentManager.setGlobalConfig(globalConfig);
    }

    // ========== 任务创建 ==========

    /**
     * 创建下载任务配置
     */
    public static DownloadTask createConfig(Context context) {
        // Downloader.init runs with the given context on every call, before the new, empty
        // DownloadTask is created.
        Downloader.init(context);
        return new DownloadTask();
    }

    // ========== 任务控制 ==========

    /**
     * 暂停任务
     */
    public void pauseTask(int downloadId) {
        DownloadDispatcher2.getInstance().pause(downloadId);
    }

    /**
     * 开始任务
     */
    public void restartTask(int downloadId) {
        DownloadDispatcher2.getInstance().resume(downloadId);
    }

    /**
     * 删除任务
     */
    public void removeTask(int downloadId) {
        // Removing a task only cancels it; deleteTask is the variant that can also delete its
        // files.
        DownloadDispatcher2.getInstance().cancelDownload(downloadId);
    }

    /**
     * 删除任务及文件
     */
    public void deleteTask(int downloadId) {
        // The one-argument form always deletes the files as well.
        deleteTask(downloadId, true);
    }

    /**
     * 删除任务
     */
    public void deleteTask(int downloadId, boolean deleteFile) {
        // Files are deleted before the download is canceled; with deleteFile false only the cancel
        // runs.
        if (deleteFile) {
            DownloadDispatcher2.getInstance().deleteFiles(downloadId);
        }
        DownloadDispatcher2.getInstance().cancelDownload(downloadId);
    }

    /**
     * 停止任务（清除缓存）
     */
    public void stopTask(int downloadId) {
        DownloadDispatcher2.getInstance().clearDownloadCache(downloadId);
    }

    /**
     * 取消主任务
     */
    @Deprecated
    public void cancelMainTask(int downloadId) {
        // Registers a null MAIN listener with the flag true, the same pattern the deprecated clear
        // methods use for SUB and NOTIFICATION.
        DownloadDispatcher2.getInstance().registerDownloadListener(downloadId, null, DownloadEventType.MAIN, true);
    }

    /**
     * 清除所有任务
     */
    public void clearTasks() {
        DownloadDispatcher2.getInstance().pauseAll();
    }

    /**
     * 设置下载字节数
     */
    public void setDownloadBytes(int downloadId, long bytes) {
        DownloadDispatcher2.getInstance().setDownloadBytes(downloadId, bytes);
    }

    // ========== 查询 ==========

    public boolean isDownloadingTask(int downloadId) {
        // 开关打开时串行访问
        if (com.ss.android.socialbase.downloader.ipc.DownloadBitFlags.hasFlag(4194304)) {
            // When the bit flag checked here is set, the lookup is serialized on this facade's
            // monitor, the same lock startDownloadService takes under that flag; otherwise it runs
            // without locking.
            synchronized (this) {
                return DownloadDispatcher2.getInstance().isDownloading(downloadId);
            }
        }
        return DownloadDispatcher2.getInstance().isDownloading(downloadId);
    }

    /**
     * 判断下载是否正在进行
     */
    public boolean isTaskDownloading(int downloadId) {
        // Same dispatcher call as isDownloadingTask, but it never takes the lock, whatever the
        // flag says.
        return DownloadDispatcher2.getInstance().isDownloading(downloadId);
    }

    /**
     * 获取下载状态
     */
    public int getDownloadStatus(int downloadId) {
        // The int status is returned as the dispatcher reports it; no mapping happens here.
        return DownloadDispatcher2.getInstance().getStatus(downloadId);
    }

    /**
     * 获取当前字节数
     */
    public long getCurrentSize(int downloadId) {
        return DownloadDispatcher2.getInstance().getCurrentBytes(downloadId);
    }

    /**
     * 获取下载信息
     */
    public DownloadInfo getDownloadInfo(int downloadId) {
        return DownloadDispatcher2.getInstance().getDownloadInfo(downloadId);
    }

    /**
     * 根据URL和路径获取下载信息
     */
    public DownloadInfo getDownloadInfoByUrl(String url, String path) {
        // Returns a single record for a URL and path pair; findTaskId takes the same pair but
        // returns an int id.
        return DownloadDispatcher2.getInstance().findDownloadInfo(url, path);
    }

    /**
     * 按URL查找下载任务ID
     */
    public int findTaskId(String url, String path) {
        return DownloadDispatcher2.getInstance().findDownloadId(url, path);
    }

    /**
     * 根据名称获取下载信息
     */
    public List<DownloadInfo> getInfosByName(String name) {
        return DownloadDispatcher2.getInstance().getDownloadInfosByName(name);
    }

    /**
     * 根据URL获取下载信息
     */
    public List<DownloadInfo> getInfosByUrl(String url) {
        return DownloadDispatcher2.getInstance().findDownloadInfosByUrl(url);
    }

    /**
     * 根据下载路径获取下载信息
     */
    public List<DownloadInfo> getInfosByPath(String path) {
        return DownloadDispatcher2.getInstance().findDownloadInfosByPath(path);
    }

    /**
     * 获取所有下载任务信息
     */
    public List<DownloadInfo> getAllDownloadInfos() {
        return DownloadDispatcher2.getInstance().getAllDownloadInfos();
    }

    /**
     * 检查是否有下载任务
     */
    public boolean isAnyDownloading() {
        return DownloadDispatcher2.getInstance().isAnyDownloading();
    }

    public boolean hasPendingTasks(int downloadId) {
        return DownloadDispatcher2.getInstance().getHandler(downloadId).hasPendingTasks();
    }

    // ========== 监听器管理 ==========

    /**
     * 设置主监听器
     */
    public void addMainListener(int downloadId, DownloadProgressListener listener) {
        // A null listener returns before the dispatcher is touched, so null cannot be used here to
        // clear a slot; the deprecated clear methods pass null themselves.
        if (listener == null) {
            return;
        }
        DownloadDispatcher2.getInstance().registerDownloadListener(downloadId, listener, DownloadEventType.MAIN, false);
    }

    /**
     * 设置主监听器（扩展模式）
     */
    @Deprecated
    public void registerMainListenerEx(int downloadId, DownloadProgressListener listener, boolean isAsync) {
        if (listener == null) {
            return;
        }
        // Unlike addMainListener it passes true and forwards isAsync to the extended registration.
        DownloadDispatcher2.getInstance().registerDownloadListenerEx(
                downloadId, listener, DownloadEventType.MAIN, true, isAsync);
    }

    /**
     * 设置子监听器
     */
    public void addSubListener(int downloadId, DownloadProgressListener listener) {
        if (listener == null) {
            return;
        }
        DownloadDispatcher2.getInstance().registerDownloadListener(downloadId, listener, DownloadEventType.SUB, false);
    }

    /**
     * 设置通知监听器
     */
    public void addNotificationListener(int downloadId, DownloadProgressListener listener) {
        if (listener == null) {
            return;
        }
        DownloadDispatcher2.getInstance().registerDownloadListener(downloadId, listener, DownloadEventType.NOTIFICATION, false);
    }

    /**
     * 更新主监听器
     */
    public void updateMainListener(int downloadId, DownloadProgressListener listener) {
        if (listener == null) {
            return;
        }
        // Update methods call updateDownloadListener with false; the deprecated replace methods
        // call the same method with true.
        DownloadDispatcher2.getInstance().updateDownloadListener(
                downloadId, listener, DownloadEventType.MAIN, false);
    }

    /**
     * 更新通知监听器
     */
    public void updateNotificationListener(int downloadId, DownloadProgressListener listener) {
        if (listener == null) {
            return;
        }
        DownloadDispatcher2.getInstance().updateDownloadListener(
                downloadId, listener, DownloadEventType.NOTIFICATION, false);
    }

    /**
     * 更新子监听器
     */
    public void updateSubListener(int downloadId, DownloadProgressListener listener) {
        if (listener == null) {
            return;
        }
        DownloadDispatcher2.getInstance().updateDownloadListener(
                downloadId, listener, DownloadEventType.SUB, false);
    }

    /**
     * 添加全局事件监听器
     */
    public void addGlobalListener(DownloadFailureListener listener) {
        // No null check here; the listener reaches the dispatcher as given.
        DownloadDispatcher2.getInstance().addGlobalListener(listener);
    }

    /**
     * 移除全局事件监听器
     */
    public void removeGlobalListener(DownloadFailureListener listener) {
        DownloadDispatcher2.getInstance().removeGlobalListener(listener);
    }

    /**
     * 获取下载任务回调
     */
    public DownloadEnvironment getTaskCallbacks(int downloadId) {
        // The getter and the setter exchange a DownloadEnvironment through the dispatcher's
        // notifier accessors, keyed by download id.
        return DownloadDispatcher2.getInstance().getDownloadNotifier(downloadId);
    }

    /**
     * 设置下载任务回调
     */
    public void setTaskCallbacks(int downloadId, DownloadEnvironment callbacks) {
        DownloadDispatcher2.getInstance().setDownloadNotifier(downloadId, callbacks);
    }

    /**
     * 获取下载错误信息
     */
    public DownloadError getDownloadError(int downloadId) {
        return DownloadDispatcher2.getInstance().getDownloadError(downloadId);
    }

    public void removeAllListeners(int downloadId) {
        DownloadDispatcher2.getInstance().removeAllListeners(downloadId);
    }

    @Deprecated
    public void replaceSubListener(int downloadId, DownloadProgressListener listener) {
        if (listener == null) {
            return;
        }
        DownloadDispatcher2.getInstance().updateDownloadListener(downloadId, listener, DownloadEventType.SUB, true);
    }

    @Deprecated
    public void clearSubListener(int downloadId) {
        // Clears by registering null with the flag true, which the current add methods cannot do
        // because they return early on null.
        DownloadDispatcher2.getInstance().registerDownloadListener(downloadId, null, DownloadEventType.SUB, true);
    }

    @Deprecated
    public void clearNotificationListener(int downloadId) {
        DownloadDispatcher2.getInstance().registerDownloadListener(downloadId, null, DownloadEventType.NOTIFICATION, true);
    }

    @Deprecated
    public void replaceMainListener(int downloadId, DownloadProgressListener listener) {
        if (listener == null) {
            return;
        }
        DownloadDispatcher2.getInstance().updateDownloadListener(downloadId, listener, DownloadEventType.MAIN, true);
    }

    @Deprecated
    public void replaceNotificationListener(int downloadId, DownloadProgressListener listener) {
        if (listener == null) {
            return;
        }
        DownloadDispatcher2.getInstance().updateDownloadListener(
                downloadId, listener, DownloadEventType.NOTIFICATION, true);
    }

    // ========== 下载等待队列管理 ==========

    public void addPendingUrls(List<String> urls) {
        DownloadDispatcher2.getInstance().removeDownloadTasks(urls);
    }

    public void removePendingUrls(List<String> urls) {
        DownloadDispatcher2.getInstance().cancelDownloadTasks(urls);
    }

    // ========== 事件监听器管理 ==========

    /**
     * 添加下载任务事件监听器
     */
    public void addListener(DownloadRequestHandler listener) {
        DownloadDispatcher2.getInstance().addListener(listener);
    }

    /**
     * 移除下载任务事件监听器
     */
    public void removeListener(DownloadRequestHandler listener) {
        DownloadDispatcher2.getInstance().removeListener(listener);
    }

    // ========== 其他 ==========

    /**
     * 设置任务为前台任务
     *
     * @param downloadId 下载任务ID
     */
    public void enableForeground(int downloadId) {
        // Shorthand for setForeground(downloadId, true).
        DownloadDispatcher2.getInstance().setDownloadState(downloadId, true);
    }

    public void setForeground(int downloadId, boolean status) {
        DownloadDispatcher2.getInstance().setDownloadState(downloadId, status);
    }

    /**
     * 检查DownloadInfo是否存在
     */
    public boolean checkDownloadInfo(DownloadInfo downloadInfo) {
        return DownloadDispatcher2.getInstance().checkDownloadInfo(downloadInfo);
    }

    /**
     * 是否支持多进程
     */
    public boolean isMultiProcess() {
        return DownloadDispatcher2.getInstance().isMultiProcess();
    }

    /**
     * 根据URL查找下载信息列表
     */
    public List<DownloadInfo> findDownloadInfosByUrl(String url) {
        // Same dispatcher call as getInfosByUrl, so the two give the same result.
        return DownloadDispatcher2.getInstance().findDownloadInfosByUrl(url);
    }

    /**
     * 根据任务名称查找下载信息列表
     */
    public List<DownloadInfo> findDownloadInfosByTaskName(String taskName) {
        return DownloadDispatcher2.getInstance().findDownloadInfosByTaskName(taskName);
    }

    // ========== 服务 ==========

    public void startDownloadService() {
        // Under the flag, starting the service is serialized on this facade's monitor together
        // with isDownloadingTask; without the flag the call runs without a lock.
        if (com.ss.android.socialbase.downloader.ipc.DownloadBitFlags.hasFlag(4194304)) {
            synchronized (this) {
                DownloadComponentManager.startDownloadService();
            }
        } else {
            DownloadComponentManager.startDownloadService();
        }
    }

    public void unregisterConnectivityReceiver() {
        DownloadComponentManager.unregisterConnectivityReceiver();
    }

    // ========== 目录管理 ==========

    /**
     * 设置主要保存目录
     */
    public void setPrimaryDir(String dir) {
        // Null or empty input is ignored and the previous value is kept, so a directory path
        // cannot be cleared once set.
        if (!TextUtils.isEmpty(dir)) {
            this.primaryDir = dir;
        }
    }

    /**
     * 设置次要保存目录
     */
    public void setSecondaryDir(String dir) {
        // Same rule as setPrimaryDir.
        if (!TextUtils.isEmpty(dir)) {
            this.secondaryDir = dir;
        }
    }

    /**
     * 获取主要保存目录（不存在则创建）
     */
    public File getPrimaryDir() {
        // Passing true lets a plain file at the primary path be deleted and replaced by a
        // directory.
        return ensureDir(primaryDir, true);
    }

    /**
     * 获取次要保存目录（不存在则创建）
     */
    public File getSecondaryDir() {
        // Passing false makes a plain file at the secondary path yield null instead of being
        // removed.
        return ensureDir(secondaryDir, false);
    }

    /**
     * Turns a path into a directory File: null for a null or empty path, otherwise the File after
     * an attempt to create the directory. For a path naming an existing regular file, replaceFile
     * false gives null, while true deletes the file and calls mkdirs.
     */
    private File ensureDir(String path, boolean replaceFile) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File dir = null;
        try {
            dir = new File(path);
            if (!dir.exists()) {
                // The result of mkdirs is not checked, so the File is returned even if creation
                // failed; callers must check exists or isDirectory themselves.
                dir.mkdirs();
            } else if (!dir.isDirectory()) {
                if (replaceFile) {
                    // Neither delete nor mkdirs is checked; if the delete fails, the returned File
                    // still names a regular file.
                    dir.delete();
                    dir.mkdirs();
                } else {
                    return null;
                }
            }
        } catch (Throwable ignored) {
        }
        // Any Throwable from the file calls is swallowed and dir is returned as it stood, so a
        // SecurityException still yields the non-null File.
        return dir;
    }
}

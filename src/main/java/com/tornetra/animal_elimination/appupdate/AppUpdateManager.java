/*
 * Keeps one process-wide update manager that asks the server whether a newer app build exists and,
 * if it does, shows an update dialog; otherwise it runs the caller's callback. Building the
 * manager registers a broadcast receiver for the download progress and pause actions that
 * AppUpdateService sends. The receiver forwards those events to the optional progress listener and
 * to the most recently shown dialog. The dialog field is shared by checkUpdate, resume/pause and
 * the receiver, so only the latest dialog gets lifecycle and progress events.
 */
package com.tornetra.animal_elimination.appupdate;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tornetra.animal_elimination.AppContext;
import com.tornetra.animal_elimination.http.ApiClient;
import com.tornetra.animal_elimination.http.bean.CheckUpdateResponse;
import com.tornetra.animal_elimination.http.bean.HttpResult;
import com.tornetra.animal_elimination.http.header.BaseRequestData;

import unnamed.HttpResultCallback;

/**
 * App更新管理类
 */
public class AppUpdateManager {

    /**
     * Action names and extra keys shared with AppUpdateService, which builds its intents from
     * these same constants; the receiver filter below matches on the two actions.
     */
    public static final String ACTION_DOWNLOAD_PROGRESS = "com.ryjl.puz.action.DOWNLOAD_PROGRESS";
    public static final String ACTION_DOWNLOAD_PAUSE = "com.ryjl.puz.action.DOWNLOAD_PAUSE";
    public static final String EXTRA_PROGRESS = "progress";
    public static final String EXTRA_DOWNLOAD_URL = "download_url";
    public static final String EXTRA_FILE_PATH = "file_path";

    /**
     * Created lazily by getInstance; creating it also registers the receiver, so broadcasts are
     * only heard once getInstance has been called.
     */
    private static AppUpdateManager instance;
    private ProgressListener progressListener;
    private AppUpdateDialog dialog;

    private AppUpdateManager() {
        registerDownloadReceiver();
    }

    /**
     * The outer null check skips locking once the instance exists; the inner check stops two
     * threads that both saw null from each building a manager and registering a second receiver.
     */
    public static AppUpdateManager getInstance() {
        if (instance == null) {
            synchronized (AppUpdateManager.class) {
                if (instance == null) {
                    instance = new AppUpdateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only one listener is held: a new call replaces the previous one, and null stops forwarding.
     */
    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * 注册下载进度广播接收器
     */
    private void registerDownloadReceiver() {
        AppUpdateReceiver receiver = new AppUpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DOWNLOAD_PROGRESS);
        filter.addAction(ACTION_DOWNLOAD_PAUSE);
        // Registered on the application context rather than on an activity, so progress keeps
        // arriving as screens change.
        AppContext.instance.registerReceiver(receiver, filter);
    }

    /**
     * Forwards the host's lifecycle to the current dialog; does nothing when no dialog has been
     * shown.
     */
    public void resume() {
        if (dialog != null) {
            dialog.onResume();
        }
    }

    public void pause() {
        if (dialog != null) {
            dialog.onPause();
        }
    }

    /**
     * 检查App是否需要更新
     *
     * @param activity 弹框宿主Activity
     * @param callback 没有更新、请求出错或更新弹框关闭时执行,可为null
     */
    public void checkUpdate(Activity activity, Runnable callback) {
        // Posts an empty base request; the success branch decides between running the callback and
        // showing the dialog.
        ApiClient.instance.post("/callshow-account/api/sys/app/update",
                new BaseRequestData(),
                new HttpResultCallback<HttpResult<CheckUpdateResponse>>() {
                    @Override
                    public void onSuccess(HttpResult<CheckUpdateResponse> response) {
                        CheckUpdateResponse data = response.getData();
                        // Missing data or a false update flag means the app is current, so the
                        // callback runs and no dialog appears.
                        if (data == null || !data.isUpdateFlag()) {
                            runCallback(callback);
                            return;
                        }
                        CheckUpdateResponse.Config config = data.getConfig();
                        // An update flagged without config is handled like no update, because the
                        // dialog is filled from the config.
                        if (config == null) {
                            runCallback(callback);
                            return;
                        }
                        showUpdateDialog(activity, config, callback);
                    }
                }, throwable -> {
                    // A failed request also runs the callback, so the caller's flow goes on
                    // without the update check.
                    onCheckError(callback, throwable);
                });
    }

    private static void onCheckError(Runnable callback, Throwable throwable) throws Exception {
        runCallback(callback);
    }

    /**
     * Overwrites the shared dialog field, so later broadcasts and resume/pause calls reach this
     * dialog.
     */
    private void showUpdateDialog(Activity activity, CheckUpdateResponse.Config config, Runnable callback) {
        // 显示更新弹框
        dialog = new AppUpdateDialog(activity);
        dialog.setAppUpdateInfo(config);
        dialog.show();

        // The callback is deferred until the user closes the dialog.
        dialog.setDialogCloseListener(() -> runCallback(callback));
    }

    private static void runCallback(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * 接收下载进度广播的接收器
     */
    public class AppUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {
                case ACTION_DOWNLOAD_PROGRESS:
                    // The progress is a fraction from the service, where 0.25 means a quarter
                    // downloaded and 1.0 means done; a missing extra reads as 0.
                    float progress = intent.getFloatExtra(EXTRA_PROGRESS, 0);
                    if (progressListener != null) {
                        progressListener.onProgress(progress);
                    }
                    if (dialog != null) {
                        dialog.updateProgress(progress);
                    }
                    break;
                case ACTION_DOWNLOAD_PAUSE:
                    if (dialog != null) {
                        dialog.onDownloadPause();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 下载进度监听
     */
    public interface ProgressListener {
        void onProgress(float progress);
    }
}

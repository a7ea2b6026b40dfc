/*
 * Receives package added or replaced broadcasts. On the main thread, it checks whether the
 * installed package is the one DownloadRecorder holds. On a match, and only when the recorded
 * config has a non-empty launch package, it sends an install-success stat and notifies
 * InstallUtils. Nothing is received until registerReceiver is called.
 */
package com.x.s.ig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

import c.x.s.InsideGuideService;

import com.xmiles.sceneadsdk.base.utils.log.LogUtils;

import unnamed.MainThreadRunner;

/**
 * 应用安装成功 广播接收
 */
final class PackageInstallReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = InsideGuideService.TAG;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == intent || null == intent.getAction()) {
            return;
        }
        String action = intent.getAction();
        switch (action) {
            case Intent.ACTION_PACKAGE_REPLACED:
            case Intent.ACTION_PACKAGE_ADDED: {
                LogUtils.logd(LOG_TAG, "有应用安装");
                // The task reads getData without its own null check, so it is checked here first.
                if (null == context || null == intent.getData()) {
                    return;
                }
                // The work is posted rather than run inline, so it runs on the main thread after
                // onReceive returns.
                MainThreadRunner.post(new InstallSuccessTask(context, intent));
            }
            break;
            default:
                // ignore
                break;
        }

    }


    void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: URI, so without this scheme the filter matches none
        // of them.
        filter.addDataScheme("package");
        filter.setPriority(1000);
        context.registerReceiver(this, filter);
    }

    /**
     * 应用安装完成 处理任务
     */
    static class InstallSuccessTask implements Runnable {

        private final Context context;
        private final Intent intent;

        InstallSuccessTask(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        @Override
        public void run() {
            Uri data = intent.getData();
            // For a package: URI, the scheme-specific part is the bare package name.
            String pkgName = data.getSchemeSpecificPart();
            if (null == pkgName) {
                return;
            }
            DownloadRecorder recorder = DownloadRecorder.getInstance(context);
            if (pkgName.equals(recorder.getPackageName())) {
                // 安装成功
                LogUtils.logd(LOG_TAG, "安装成功");
                GuideConfig config = recorder.getConfig();
                // With no config or an empty launch package, both the stat and the InstallUtils
                // call are skipped.
                String triggerEnter = config == null ? null : config.getLaunchPackage();
                if (TextUtils.isEmpty(triggerEnter)) {
                    return;
                }
                StatBuilder.create()
                        .setExitState(StatBuilder.STATE_INSTALL_SUCCESS)
                        .setDownName(pkgName)
                        .setGuideEnter(triggerEnter)
                        .send();
                com.xmiles.sceneadsdk.base.utils.device.InstallUtils.onPackageInstalled(context, pkgName);
            }
        }
    }
}

/*
 * Starts the download service with startService and updates the inherited isForeground and
 * isStopping state as start commands arrive. With flag 262144 set, the main-thread start hook
 * marks the service foreground and clears stopping; with it clear, onStartCommand marks it
 * foreground. In both cases onStartCommand ends with stopIfIdle, which runs after any foreground
 * change here.
 */
package com.ss.android.socialbase.downloader.impls;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.ss.android.socialbase.downloader.downloader.DownloadService;
import com.ss.android.socialbase.downloader.downloader.DownloadServiceBase;
import com.ss.android.socialbase.downloader.ipc.BitFlags;

import unnamed.DownloadLogger;

public class DownloadServiceStarter extends DownloadServiceBase {
    private static final String TAG = DownloadServiceStarter.class.getSimpleName();

    @Override
    public void bindDownloadService(Context context, ServiceConnection connection) {
        try {
            Intent intent = new Intent(context, DownloadService.class);
            context.startService(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStartMainThread() {
        if (BitFlags.hasFlag(262144)) {
            this.isForeground = true;
            this.isStopping = false;
            if (DownloadLogger.isEnabled()) {
                DownloadLogger.log(TAG, "onStartCommandOnMainThread");
            }
        }
    }

    @Override
    public void onStartCommand(Intent intent, int flags, int startId) {
        if (DownloadLogger.isEnabled()) {
            DownloadLogger.log(TAG, "onStartCommand");
        }
        if (!BitFlags.hasFlag(262144)) {
            this.isForeground = true;
        }
        stopIfIdle();
    }
}

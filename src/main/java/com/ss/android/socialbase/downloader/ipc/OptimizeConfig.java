/*
 * Reads two per-download switches from the settings for the download's id. Each switch is on only
 * when its integer setting equals exactly 1, and a null info counts as off.
 */
package com.ss.android.socialbase.downloader.ipc;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

import unnamed.SettingsManager;

public class OptimizeConfig {
    public static boolean isOptimizeHeadRequest(DownloadInfo info) {
        if (info == null) return false;
        SettingsManager settings = SettingsManager.forDownload(info.getId());
        return settings.getInt("optimize_head_request") == 1;
    }

    public static boolean isOptimizeSavePath(DownloadInfo info) {
        if (info == null) return false;
        SettingsManager settings = SettingsManager.forDownload(info.getId());
        return settings.getInt("optimize_save_path") == 1;
    }
}

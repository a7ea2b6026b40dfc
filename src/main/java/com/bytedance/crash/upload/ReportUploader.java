/*
 * Writes crash reports as JSON through ReportStore for later or immediate upload. upload stores a
 * report under the pending name and the regular upload URL, then returns what ReportStore.store
 * returns. uploadDirect stores it under the direct name and URL, sends it at once, and removes the
 * stored copy on success. Both read the aid from the reporter's common parameters, so CrashManager
 * must be initialized first.
 */
package com.bytedance.crash.upload;

import android.content.Context;

import com.bytedance.crash.CrashManager;

import org.json.JSONObject;

import internal.CrashPaths;
import internal.ReportStore;

public class ReportUploader {

    private static volatile ReportUploader instance;
    private volatile Context context;

    public static ReportUploader getInstance() {
        if (instance == null) {
            // Built with the context CrashManager holds at the first call; later calls reuse that
            // instance.
            instance = new ReportUploader(CrashManager.getContext());
        }
        return instance;
    }
    private ReportUploader(Context context) {
        this.context = context;
    }
    public String upload(JSONObject data) {
        if (data != null && data.length() > 0) {
            try {
                // If init has not run, getCrashReporter returns null, and the resulting exception
                // is caught so that null is returned.
                String aid = UploadClient.getAid(CrashManager.getCrashReporter().getCommonParams());
                return ReportStore.store(CrashPaths.getDir(context), CrashPaths.getPendingName(), aid,data, UploadClient.getUploadUrl());
            } catch (Throwable e) {
                // failures are ignored; null is returned below
            }
        }
        return null;
    }
    public void uploadDirect(JSONObject data) {
        if (data == null || data.length() <= 0) {
            return;
        }
        try {
            String aid = UploadClient.getAid(CrashManager.getCrashReporter().getCommonParams());
            String url = ReportStore.store(CrashPaths.getDir(context), CrashPaths.getDirectName(), aid,data, UploadClient.getDirectUploadUrl());
            data.put("upload_scene","direct");
            // the stored report is removed only after a successful upload
            if (UploadClient.upload(aid,data.toString()).isSuccess()) {
                ReportStore.remove(url);
            }
        } catch (Throwable t) {
            // failures are ignored
        }
    }
}

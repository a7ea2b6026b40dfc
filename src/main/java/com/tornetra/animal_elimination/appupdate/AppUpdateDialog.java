package com.tornetra.animal_elimination.appupdate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tornetra.animal_elimination.R;
import com.tornetra.animal_elimination.http.bean.CheckUpdateResponse;

import java.io.File;

/**
 * Offers the new version: its name and notes, a button that downloads it through
 * AppUpdateService, and the download's progress.
 */
public class AppUpdateDialog extends Dialog {
    private final Activity activity;
    private CheckUpdateResponse.Config config;
    private Runnable closeListener;
    private final TextView versionView;
    private final TextView contentView;
    private final ProgressBar progressBar;
    private final TextView confirmView;

    public AppUpdateDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        setContentView(R.layout.dialog_app_update);
        setCancelable(false);
        versionView = findViewById(R.id.tv_update_version);
        contentView = findViewById(R.id.tv_update_content);
        progressBar = findViewById(R.id.pb_update_progress);
        confirmView = findViewById(R.id.tv_update_confirm);
        confirmView.setOnClickListener(v -> startDownload());
        findViewById(R.id.tv_update_cancel).setOnClickListener(v -> dismiss());
        setOnDismissListener(d -> {
            if (closeListener != null) {
                closeListener.run();
            }
        });
    }

    /**
     * Where the apk of url is saved.
     */
    public static File apkFile(Context context, String url) {
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), Uri.parse(url).getLastPathSegment());
    }

    public void setAppUpdateInfo(CheckUpdateResponse.Config config) {
        this.config = config;
        versionView.setText(config.getVersionName());
        contentView.setText(config.getContent());
    }

    public void setDialogCloseListener(Runnable listener) {
        closeListener = listener;
    }

    private void startDownload() {
        confirmView.setEnabled(false);
        confirmView.setText(R.string.update_downloading);
        Intent intent = new Intent(activity, AppUpdateService.class);
        intent.putExtra(AppUpdateManager.EXTRA_DOWNLOAD_URL, config.getDownloadUrl());
        intent.putExtra(AppUpdateManager.EXTRA_FILE_PATH, apkFile(activity, config.getDownloadUrl()).getAbsolutePath());
        activity.startService(intent);
    }

    /**
     * progress from 0 to 1.
     */
    public void updateProgress(float progress) {
        progressBar.setProgress((int) (progress * 100));
        if (progress >= 1f) {
            confirmView.setText(R.string.update_downloaded);
        }
    }

    /**
     * The download stopped before its end: the button starts it again.
     */
    public void onDownloadPause() {
        confirmView.setEnabled(true);
        confirmView.setText(R.string.update_resume);
    }

    /**
     * Nothing changes while the host screen is away.
     */
    public void onResume() {
    }

    public void onPause() {
    }
}

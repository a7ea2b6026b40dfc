/*
 * Downloads the update APK to a given path on an IntentService worker thread and installs it. The
 * start intent carries the download URL and the save path. If a digest saved for that URL matches
 * the file already on disk, it skips the download, reports full progress and installs. Otherwise
 * an okdownload task broadcasts fractional progress; on completion it checks the size, saves the
 * new digest under the URL in PreferenceStore and installs. Any other ending broadcasts a pause.
 * These broadcasts reach the receiver registered by AppUpdateManager.
 */
package com.tornetra.animal_elimination.appupdate;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;
import com.tornetra.animal_elimination.AppContext;
import com.tornetra.animal_elimination.utils.PreferenceStore;
import com.tornetra.base.utils.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

public class AppUpdateService extends IntentService {
    /**
     * No-argument constructor the platform needs to create the service; the string names its
     * worker thread.
     */
    public AppUpdateService() {
        super("AppUpdateService");
    }

    public AppUpdateService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // The URL also serves as the preference key under which the verified file's digest is
        // saved.
        final String url = intent.getStringExtra(AppUpdateManager.EXTRA_DOWNLOAD_URL);
        String savePath = intent.getStringExtra(AppUpdateManager.EXTRA_FILE_PATH);

        File targetFile = new File(savePath);
        // An empty default means no download of this URL has been verified yet.
        String md5 = PreferenceStore.INSTANCE.getString(url, "");
        if (TextUtils.isEmpty(md5) || !targetFile.exists()) {
            startDownload(url, targetFile);
            return;
        }
        // Android's Base64.DEFAULT appends a newline, so it is stripped before comparing; taskEnd
        // strips it the same way before saving.
        String apkmd5 = computeFileMd5(targetFile);
        // A matching digest means the file on disk is the one verified after the last complete
        // download.
        if (TextUtils.equals(md5, apkmd5.replace("\n", ""))) {
            // apk已存在,直接安装
            Intent progressIntent = new Intent(AppUpdateManager.ACTION_DOWNLOAD_PROGRESS);
            progressIntent.putExtra(AppUpdateManager.EXTRA_PROGRESS, 1.0f);
            sendBroadcast(progressIntent);
            AppUtils.INSTANCE.installApkFromPath(savePath, AppContext.instance);
            stopSelf();
        } else {
            // A different digest means the file changed or is partial, so it is downloaded again.
            startDownload(url, targetFile);
        }
    }

    private void startDownload(String url, File targetFile) {
        // Progress callbacks arrive at most every 100 ms and run on the download thread rather
        // than the UI thread, which suits sendBroadcast.
        DownloadTask task = new DownloadTask
                .Builder(url, targetFile)
                .setMinIntervalMillisCallbackProcess(100)
                // 设为false时,即使目标文件已下载完成也会重新下载
                .setPassIfAlreadyCompleted(false)
                .setAutoCallbackToUIThread(false)
                .build();

        // okdownload's execute runs the task on the calling thread, so onHandleIntent blocks until
        // taskEnd has run.
        task.execute(new DownloadListener4WithSpeed() {
            private long totalLength;
            private long remainingLength;

            @Override
            public void taskStart(DownloadTask task) {

            }

            @Override
            public void connectStart(DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaderFields) {

            }

            @Override
            public void connectEnd(DownloadTask task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaderFields) {

            }

            @Override
            public void infoReady(DownloadTask task, BreakpointInfo info, boolean fromBreakpoint, Listener4SpeedAssistExtend.Listener4SpeedModel model) {
                // When resuming from a breakpoint the offset is nonzero: a total of 10,000,000
                // bytes with 4,000,000 done leaves 6,000,000 remaining.
                totalLength = info.getTotalLength();
                long totalOffset = info.getTotalOffset();
                remainingLength = totalLength - totalOffset;
            }

            @Override
            public void progressBlock(DownloadTask task, int blockIndex, long currentBlockOffset, SpeedCalculator blockSpeed) {

            }

            @Override
            public void progress(DownloadTask task, long currentOffset, SpeedCalculator taskSpeed) {
                // currentOffset counts bytes across all blocks, so 2,500,000 of 10,000,000 sends
                // 0.25.
                float progress = currentOffset / (float) totalLength;
                Intent intent = new Intent(AppUpdateManager.ACTION_DOWNLOAD_PROGRESS);
                intent.putExtra(AppUpdateManager.EXTRA_PROGRESS, progress);
                sendBroadcast(intent);
            }

            @Override
            public void blockEnd(DownloadTask task, int blockIndex, BlockInfo info, SpeedCalculator blockSpeed) {

            }

            @Override
            public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, SpeedCalculator taskSpeed) {
                if (cause == EndCause.COMPLETED) {
                    File file = task.getFile();
                    if (file != null && file.exists()) {
                        // Newline stripped the same way as in onHandleIntent, so the saved value
                        // compares equal on the next start.
                        String newMd5 = computeFileMd5(file).replace("\n", "");
                        // 文件完全下载下来,利用文件大小校验一下
                        if (totalLength == file.length()) {
                            // 把md5信息存起来
                            PreferenceStore.INSTANCE.putString(task.getUrl(), newMd5);
                            // 发送下载进度更新消息同时安装apk
                            Intent intent = new Intent(AppUpdateManager.ACTION_DOWNLOAD_PROGRESS);
                            intent.putExtra(AppUpdateManager.EXTRA_PROGRESS, 1.0f);
                            sendBroadcast(intent);
                            AppUtils.INSTANCE.installApkFromPath(file.getAbsolutePath(), AppContext.instance);
                        } else {
                            // 大小不符同样按未完成处理,发送暂停消息
                            sendBroadcast(new Intent(AppUpdateManager.ACTION_DOWNLOAD_PAUSE));
                        }
                    }
                } else {
                    // 如果下载没完成发送暂停消息
                    Intent intent = new Intent(AppUpdateManager.ACTION_DOWNLOAD_PAUSE);
                    sendBroadcast(intent);
                }
                // Runs after every end cause, whether the result was install or pause.
                stopSelf();
            }
        });
    }

    /**
     * 计算文件MD5的Base64值,文件无法打开时返回null,读取或计算失败时返回空串
     */
    public static String computeFileMd5(File file) {
        // The whole file is read into one array sized by its length, cast to int.
        byte[] buffer = new byte[(int) file.length()];
        InputStream in;
        try {
            in = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        try {
            in.read(buffer);
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(buffer);
            // An MD5 digest is 16 bytes, which encodes to 24 Base64 characters plus the trailing
            // newline.
            return Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}

/*
 * A Runnable posted to the shared worker handler that processes the pending crash directory and
 * then starts the upload loop.
 */
package com.bytedance.crash.upload;

import android.content.Context;

import internal.CrashDirs;
import internal.InternalLog;
import internal.ReportAssembler;
import internal.UploadLoop;
import internal.WorkerThread;

import com.bytedance.crash.CrashManager;

public final class UploadTask implements Runnable {

    private Context context;

    private UploadTask(Context context) {
        this.context = context;
    }

    public static void scheduleDelayed(Context appContext, int delayMillis) {
        try {
            // Only proceeds when the reporter's process name matches the package name.
            if (!CrashManager.getCrashReporter().getProcessName().equals(appContext.getPackageName())) {
                return;
            }
        } catch (Exception ignored) {
        }
        // This is also reached when the check throws, for example when init has not run and
        // getCrashReporter returns null, so the task is still posted.
        WorkerThread.getHandler().postDelayed(new UploadTask(appContext), delayMillis);
    }

    public static void schedule(Context appContext) {
        // Even with zero delay the task goes through the handler, so it runs later on the worker
        // thread.
        scheduleDelayed(appContext, 0);
    }

    @Override
    public void run() {
        try {
            ReportAssembler assembler = new ReportAssembler(context);
            assembler.process(CrashDirs.getPendingDir(context));
        } catch (Throwable e) {
            InternalLog.logError(e);
        } finally {
            // Placed in finally so the upload loop starts even when processing the pending reports
            // throws.
            UploadLoop.create(WorkerThread.getHandler(), context).start();
        }

    }

}

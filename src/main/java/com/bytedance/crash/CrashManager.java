/*
 * Holds process-wide crash reporting state in static fields that the library reads through static
 * getters. init records the start time and context and builds the CrashReporter, so code that uses
 * the reporter or the context depends on init having run first. The UploadManager is built lazily
 * from the stored context the first time it is requested.
 */
package com.bytedance.crash;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

import internal.CrashReporter;
import internal.LogStore;
import internal.UploadManager;

public final class CrashManager {
    private static Context appContext;
    private static long startTime;
    private static CrashReporter crashReporter;
    private static String defaultChannel = "default";
    private static boolean initialized;
    private static LogStore logStore = new LogStore();

    private static CrashCallbacks callbacks = new CrashCallbacks();
    private static volatile int state;
    private static volatile ConcurrentHashMap<Integer, String> pendingTags;

    // Created lazily on first access.
    private static volatile UploadManager uploadManager = null;

    private static volatile String processName;

    public static UploadManager getUploadManager() {
        // This is double-checked locking. The volatile field makes the fully built manager visible
        // to other threads. The second null check under the lock stops two threads that both saw
        // null from each creating an instance.
        if (uploadManager == null) {
            synchronized (CrashManager.class) {
                if (uploadManager == null) {
                    // Uses appContext as it is at that moment, so a first call before init passes
                    // null to the constructor.
                    uploadManager = new UploadManager(appContext);
                }
            }
        }
        return uploadManager;
    }

    public static CrashReporter getCrashReporter() {
        return crashReporter;
    }

    public static CrashCallbacks getCallbacks() {
        return callbacks;
    }

    /**
     * Sets the start time, context and reporter, and marks the manager initialized. Until this
     * runs, getCrashReporter and getContext return null, getStartTime returns 0 and isInitialized
     * returns false.
     */
    static void init(Context context, ReportParams params) {
        startTime = System.currentTimeMillis();
        CrashManager.appContext = context;
        crashReporter = new CrashReporter(appContext, params);
        initialized = true;
    }

    public static Context getContext() {
        return appContext;
    }

    public static LogStore getLogStore() {
        return logStore;
    }

    public static boolean isInitialized() {
        return initialized;
    }


    public static long getStartTime() {
        return startTime;
    }

    public static String getDefaultChannel() {
        return defaultChannel;
    }

    public static ConcurrentHashMap<Integer, String> getPendingTags() {
        return pendingTags;
    }

    public static int getState() {
        return state;
    }

    public static String getProcessName() {
        return processName;
    }
}

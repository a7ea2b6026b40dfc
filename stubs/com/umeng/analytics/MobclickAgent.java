// Stand-in for the Umeng common SDK's analytics (served, but its bytecode fails the JVM's verifier:
// see UMConfigure). It counts the page sessions it is told of.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    private static boolean catchUncaughtExceptions;
    private static int resumed;
    private static int paused;

    public static void onResume(Context context) {
        resumed++;
    }

    public static void onPause(Context context) {
        paused++;
    }

    public static void setCatchUncaughtExceptions(boolean enabled) {
        catchUncaughtExceptions = enabled;
    }
}

// Stand-in for the MobTools SDK's error reporter (not served): it logs each reported throwable.
package com.mob.tools;

import android.util.Log;

public class ErrorReporter {
    private static final ErrorReporter INSTANCE = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public void report(Throwable t) {
        Log.w("ErrorReporter", t);
    }
}

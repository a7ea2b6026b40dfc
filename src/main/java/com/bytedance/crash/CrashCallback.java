package com.bytedance.crash;

/**
 * Receives a crash of the given type together with a message and the crashing thread.
 */
public interface CrashCallback {
    /**
     * Implementations are held in the copy-on-write lists of CrashCallbacks.
     */
    void onCrash(CrashType crashType, String message, Thread crashThread);
}

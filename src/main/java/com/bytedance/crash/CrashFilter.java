package com.bytedance.crash;

/**
 * Decides for a throwable and its thread whether the crash is handled.
 */
public interface CrashFilter {
    /**
     * Set through CrashCallbacks.setExceptionFilter, which holds one filter at a time.
     */
    boolean shouldHandle(Throwable exception, Thread crashThread);
}

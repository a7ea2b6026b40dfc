package com.bytedance.crash;

/**
 * The kind of a crash, as the callbacks and header providers receive it.
 */
public enum CrashType {
}

package com.bytedance.crash;

import java.util.Map;

/**
 * Supplies extra key/value entries for a given crash type.
 */
public interface HeaderProvider {
    /**
     * Providers are kept per crash type in CrashCallbacks.
     */
    Map<? extends String, ? extends String> getHeaders(CrashType type);
}

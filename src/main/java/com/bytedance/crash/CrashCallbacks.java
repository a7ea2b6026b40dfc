/*
 * Keeps crash configuration: header providers by crash type, a map of extra string fields, four
 * callback lists and an optional exception filter. Package-private methods fill it, and public
 * getters return the stored collections themselves, so callers see later changes.
 */
package com.bytedance.crash;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds header providers, extra fields, crash callbacks and the exception filter.
 */

public class CrashCallbacks {

    private Map<CrashType, List<HeaderProvider>> providersByType = new HashMap<>();

    private Map<String, String> extras = new HashMap<>();

    void addExtras(Map<? extends String,? extends String> data) {

        // putAll overwrites existing keys, so adding {k=a} and then {k=b} leaves k=b.
        extras.putAll(data);

    }

    public Map<String, String> getExtras() {

        return extras;

    }

    /**
     * Copy-on-write lists can be iterated while callbacks are added without a
     * ConcurrentModificationException.
     */
    private final List<CrashCallback> javaCrashCallbacks = new CopyOnWriteArrayList<>();

    private final List<CrashCallback> nativeCrashCallbacks = new CopyOnWriteArrayList<>();

    private final List<CrashCallback> anrCallbacks = new CopyOnWriteArrayList<>();

    private final List<CrashCallback> unhandledCallbacks = new CopyOnWriteArrayList<>();

    /**
     * Null until setExceptionFilter runs, so readers of getExceptionFilter must handle null.
     */
    private CrashFilter exceptionFilter = null;

    /**
     * Returns the header providers registered for the given crash type, or null if none.
     */

    public List<HeaderProvider> getHeaderProviders(CrashType type) {

        return providersByType.get(type);

    }

    public List<CrashCallback> getNativeCallbacks() {

        return nativeCrashCallbacks;

    }

    public List<CrashCallback> getJavaCallbacks() {

        return javaCrashCallbacks;

    }

    void setExceptionFilter(CrashFilter filter) {

        exceptionFilter = filter;

    }

    public CrashFilter getExceptionFilter() {

        return exceptionFilter;

    }

}

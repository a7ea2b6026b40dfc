/*
 * Sends each message with a priority to every adapter registered through addAdapter: d logs at
 * DEBUG, log at INFO and error at ERROR. Until an adapter is added, messages go nowhere.
 */
package unnamed;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's logger: each message goes to every adapter added.
 */
public final class AppLogger {
    /**
     * A copy-on-write list lets adapters be added while another thread loops over them in log.
     */
    private static final List<AndroidLogAdapter> ADAPTERS = new CopyOnWriteArrayList<>();

    public static void addAdapter(AndroidLogAdapter adapter) {
        ADAPTERS.add(adapter);
    }

    public static void d(String message) {
        log(Log.DEBUG, message);
    }

    public static void log(String message) {
        log(Log.INFO, message);
    }

    public static void error(String message) {
        log(Log.ERROR, message);
    }

    private static void log(int priority, String message) {
        for (AndroidLogAdapter adapter : ADAPTERS) {
            adapter.log(priority, message);
        }
    }
}

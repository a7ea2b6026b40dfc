// Stand-in for the xmiles ad SDK's log helper (not served).
package com.xmiles.sceneadsdk.base.utils.log;

import android.util.Log;

public class LogUtils {
    public static void logi(String tag, String msg) {
        Log.i(tag, msg);
    }
}

// Stand-in for the JPush SDK (not served; a push service is not rebuilt): the calls the app makes to
// start it, which do nothing here.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context ctx) {
    }
}

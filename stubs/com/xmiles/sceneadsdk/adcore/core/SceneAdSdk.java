// Stand-in for the xmiles ad SDK (not served; an ad service is not rebuilt): the statics the app
// calls. It keeps the state they set so that the app's code can run against it.
package com.xmiles.sceneadsdk.adcore.core;

import android.app.Application;

import net.keep.NotificationConfig;

public class SceneAdSdk {
    private static Application application;
    private static SceneAdParams params;
    private static boolean initialized;
    private static String activityChannel;
    private static final LockScreen LOCK_SCREEN = new LockScreen();
    private static final MdidInfo MDID_INFO = new MdidInfo();

    public static void applicationAttach(Application app, NotificationConfig config) {
        application = app;
    }

    public static void preInit(Application app, SceneAdParams adParams) {
        application = app;
        params = adParams;
    }

    public static void init(Application app, SceneAdParams adParams) {
        preInit(app, adParams);
        initialized = true;
    }

    public static boolean hasSdkInit() {
        return initialized;
    }

    public static SceneAdParams getParams() {
        return params;
    }

    public static void updateActivityChannel(String channel) {
        activityChannel = channel;
    }

    public static String getActivityChannel() {
        return activityChannel;
    }

    /** No user has logged out here. */
    public static boolean checkUserLogoutOffline() {
        return false;
    }

    /** The ad server numbers its users; there is none here. */
    public static int getMustangUserNum() {
        return 0;
    }

    public static LockScreen lockScreen() {
        return LOCK_SCREEN;
    }

    public static MdidInfo getMdidInfo() {
        return MDID_INFO;
    }

    public static class LockScreen {
        private boolean enabled = true;

        public void setEnable(boolean enable) {
            enabled = enable;
        }

        public boolean isEnable() {
            return enabled;
        }
    }

    /** Device ids from the SDK's own id service, which has none here. */
    public static class MdidInfo {
        public String getCdid() {
            return "";
        }
    }
}

// Stand-in for the xmiles ad SDK (not served; an ad service is not rebuilt): the statics the app
// calls. It keeps the state they set so that the app's code can run against it.
package com.xmiles.sceneadsdk.adcore.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import net.keep.NotificationConfig;

import org.json.JSONObject;

public class SceneAdSdk {
    private static SceneAdParams params;
    private static boolean initialized;
    private static String activityChannel;
    private static final LockScreen LOCK_SCREEN = new LockScreen();
    private static final MdidInfo MDID_INFO = new MdidInfo();

    public static void applicationAttach(Application app, NotificationConfig config) {
    }

    public static void preInit(Application app, SceneAdParams adParams) {
        params = adParams;
    }

    public static void init(Application app, SceneAdParams adParams) {
        preInit(app, adParams);
        initialized = true;
    }

    public static boolean hasSdkInit() {
        return initialized;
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

    public static String getPrdid() {
        return params == null ? "" : params.getPrdid();
    }

    public static boolean isTest() {
        return params != null && params.isTest();
    }

    /** The stand-in never runs as a debug build of the SDK. */
    public static boolean isDebug() {
        return false;
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The app's request header, from the provider it handed over in its params. */
    public static JSONObject getRequestHeader() {
        JSONObject header = params == null || params.getRequestHeader() == null ? null : params.getRequestHeader().do__4();
        return header == null ? new JSONObject() : header;
    }

    public static String createRequestHeaderStr(Context context) {
        return getRequestHeader().toString();
    }

    /** SHA-256 of the body, in hex. */
    public static String signRequestBody(String body) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(body.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Opens one of the SDK's own pages; their stand-in is not rebuilt. */
    public static void launch(Activity activity, String json) {
    }

    /** The signed-in user; a sign-in service is not rebuilt, so there is none. */
    public static com.xmiles.sceneadsdk.base.common.account.UserInfoBean getUserInfo() {
        return null;
    }

    /** Ads are served on request here: nothing to load ahead. */
    public static void preLoadAd() {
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

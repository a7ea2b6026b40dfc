/*
 * Exposes native Android features to the Cocos JavaScript layer, where each public method takes a
 * JSONObject from script and either returns a value directly, answers through a
 * CocosCompletionHandler, or posts an event on the default EventBus for another component to
 * handle. Ad requests go through three lazily created helpers (feed, banner and rewarded video),
 * which report results back through the bridge page's callLoadAdView or callLoadSdkAd. When the
 * persisted "isStoreCheckHide" flag is set, those helpers are bypassed and a fixed status payload
 * is returned instead. The activity, application and bridge page come from BaseCocosInterface and
 * may be absent, so most methods check for null before using them.
 */
package org.cocos2dx.javascript.bridge_interface;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.util.SADisplayUtil;
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk;
import com.xmiles.sceneadsdk.base.common.account.UserInfoBean;
import com.xmiles.sceneadsdk.base.net.AdHeadHelper;
import com.xmiles.sceneadsdk.base.net.RequestCallback;
import com.xmiles.sceneadsdk.base.utils.device.Machine;
import com.xmiles.sceneadsdk.statistics.StatisticsManager;
import com.tornetra.base.utils.AccessibilityUtils;
import com.tornetra.base.utils.AppUtils;
import com.tornetra.base.utils.DownloadHelper;
import com.tornetra.base.widget.AdTipsView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Objects;

import org.cocos2dx.R;
import org.cocos2dx.event.CocosEvent;
import org.cocos2dx.feed_display_support.BannerAdDisplaySupport;
import org.cocos2dx.feed_display_support.FeedAdDisplaySupport;
import org.cocos2dx.feed_display_support.VideoAdSupport;
import org.cocos2dx.javascript.bridge.CocosCompletionHandler;
import org.cocos2dx.javascript.bridge.ICocosBridgeView;
import org.cocos2dx.javascript.utils.LogRecordUtils;
import org.cocos2dx.javascript.utils.NotchUtil;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DownloadTaskEvent;
import unnamed.MainThreadRunner;
import unnamed.NotificationUtils;
import unnamed.ToastHelper;
import unnamed.UserInfoManager;

public class CocosInterfaceImpl extends BaseCocosInterface {

    /**
     * Created on the first loadAdView call that gets past the store-check flag, bound to the
     * bridge page's feed container at that moment; showAdView and hideAdView do nothing until it
     * exists.
     */
    private FeedAdDisplaySupport mFeedAdDisplaySupport;
    /**
     * Created by loadBannerAdView before the store-check flag is tested, so it can exist even when
     * no banner was ever loaded; later calls reuse the container captured at creation.
     */
    private BannerAdDisplaySupport mBannerAdDisplaySupport;
    /**
     * Created by the first loadAdSdk call that passes the store-check flag; showAd silently
     * returns while it is still null.
     */
    private VideoAdSupport mVideoAdSupport;

    /**
     * Hands the bridge page to the base class, and every other method reaches it again through
     * getBridgePage.
     */
    public CocosInterfaceImpl(ICocosBridgeView bridgePage) {
        super(bridgePage);
    }

    /**
     * Takes the same JSONObject parameter as the other bridge methods but ignores it, as do the
     * getters that follow.
     */
    public String getPrdid(JSONObject jsonObject) {
        return SceneAdSdk.getPrdid();
    }


    /**
     * Returns an empty string rather than null when no activity is attached, so script always
     * receives a string.
     */
    public String getAppName(JSONObject jsonObject) {
        Activity activity = getActivity();
        if (activity == null) {
            return "";
        }
        return activity.getString(R.string.app_name);
    }


    public String getDeviceid(JSONObject jsonObject) {
        return SceneAdSdk.getDeviceId(getApplication());
    }


    /**
     * The three header methods return different forms: a header string built by the SDK, the SDK's
     * request header object rendered with toString, and the ad head object rendered the same way.
     */
    public String createRequestHeaderStr(JSONObject jsonObject) {
        return SceneAdSdk.createRequestHeaderStr(getApplication());
    }

    public String getPhead(JSONObject jsonObject) {
        return SceneAdSdk.getRequestHeader().toString();
    }

    public String getAdheadString(JSONObject jsonObject) {
        return AdHeadHelper.getAdHead(getApplication()).toString();
    }


    /**
     * Returns nothing, so script cannot learn whether a subscriber acted on the exit event.
     */
    public void exitGame(JSONObject jsonObject) {
        EventBus.getDefault().post(new CocosEvent(CocosEvent.WHAT_EXIT_GAME));
    }

    // 在线超过一小时后退出游戏
    public void exitGameForOnlineOverHour(JSONObject jsonObject) {
        EventBus.getDefault().post(new CocosEvent(CocosEvent.WHAT_EXIT_GAME_ONLINE_OVER_HOUR));
    }

    /**
     * This method and updateHealthValue have empty bodies: script calls to them are accepted and
     * ignored.
     */
    public void trackUserProperties(JSONObject jsonObject) {
    }

    public void updateHealthValue(JSONObject data) {
    }

    /**
     * Forwards the whole script object as the event payload, leaving its parsing to the
     * subscriber.
     */
    public void notifyConfig(JSONObject data) {
        EventBus.getDefault().post(new CocosEvent(CocosEvent.WHAT_SHOW_NOTIFY, data));
    }

    public void showCustomerService(JSONObject data) {
        EventBus.getDefault().post(new CocosEvent(CocosEvent.WHAT_SHOW_CUSTOMER_SERVICE));
    }

    public void showPrivacyPolicy(JSONObject data) {
        EventBus.getDefault().post(new CocosEvent(CocosEvent.WHAT_SHOW_PRIVACY_POLICY));
    }

    public void showUserProtocol(JSONObject data) {
        EventBus.getDefault().post(new CocosEvent(CocosEvent.WHAT_SHOW_USER_PROTOCOL));
    }

    public void showWithdrawRule(JSONObject data) {
        EventBus.getDefault().post(new CocosEvent(CocosEvent.WHAT_SHOW_WITHDRAW_RULE));
    }

    public void showSharePage(JSONObject data) {
        EventBus.getDefault().post(new CocosEvent(CocosEvent.WHAT_SHOW_SHARE));
    }

    /**
     * Returns false both when notifications are disabled and when no activity is attached, so the
     * caller cannot tell the two cases apart.
     */
    public boolean isNotificationEnabled(JSONObject jsonObject) {
        Activity activity = this.getActivity();
        if(activity != null){
            return NotificationUtils.isEnabled(activity.getApplicationContext());
        }
        return false;
    }

    public void startNotificationSetting(JSONObject jsonObject) {
        Activity activity = this.getActivity();
        if (activity != null) {
            NotificationUtils.openSetting(activity);
        }
    }

    /**
     * A missing "state" defaults to -1 and is therefore never reported. For example, state 3 with
     * accessibility enabled tracks "JL_BarrierFree" with {"activity":3}, while state 0 tracks
     * nothing.
     */
    public void trackAccessibilityPermission(JSONObject jsonObject) {
        Activity activity = this.getActivity();
        int state = jsonObject.optInt("state", -1);
        // 必须大于0才允许上报
        if(activity != null && state > 0 && AccessibilityUtils.Companion.isAccessibilityEnabled(activity)){
            try {
                JSONObject obj = new JSONObject();
                obj.put("activity", state);
                SensorsDataAPI.sharedInstance().track("JL_BarrierFree", obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports whether an active network exists and is available. It answers false when there is no
     * active network.
     */
    public boolean isNetworkConnected(JSONObject jsonObject) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getApplication().
                        getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo =
                connectivityManager.getActiveNetworkInfo();

        if (activeNetworkInfo != null) {
            return activeNetworkInfo.isAvailable();
        }

        return false;
    }

    /**
     * Answers asynchronously. On success the user bean is serialised to JSON with fastjson; on
     * failure complete is called with no arguments and the reason is dropped, so script must treat
     * an empty completion as failure.
     */
    public void ReqUserInfo(JSONObject jsonObject, CocosCompletionHandler completionHandler) {
        UserInfoManager mgr = UserInfoManager.getInstance(getApplication());
        mgr.requestUserInfo(new RequestCallback<UserInfoBean>() {
            @Override
            public void onSuccess(UserInfoBean userInfoBean) {
                completionHandler.complete(JSON.toJSONString(userInfoBean));
            }

            /**
             * 回调失败
             *
             * @param failReason 失败原因
             */
            @Override
            public void onFail(String failReason) {
                completionHandler.complete();
            }
        });
    }

    /**
     * Connectivity is checked once at call time, and exactly one of two events is posted with a
     * fixed string payload.
     */
    public void retryToken(JSONObject jsonObject) {
        if (NetworkUtils.isConnected()) {
            EventBus.getDefault().post(new CocosEvent(CocosEvent.WHAT_RETRY_TOKEN, "retryToken"));
        } else {
            EventBus.getDefault().post(new CocosEvent(CocosEvent.WHAT_RETRY_TOKEN_FAILD, "retryTokenFaild"));
        }
    }

    public void authWechat(JSONObject data) {
        EventBus.getDefault().post(new CocosEvent(CocosEvent.WHAT_AUTH_WECHAT, "authWechat"));
    }

    /**
     * Does nothing if data or the bridge page is null. The toast is shown on the UI thread, and a
     * missing "text" key gives optString's empty string, so an empty toast appears.
     */
    public void toast(JSONObject data) {
        if (data == null) return;

        ICocosBridgeView bridgePage = getBridgePage();
        if (bridgePage == null) {
            return;
        }
        bridgePage.runOnUiThread(() -> {
            try {
                String content = data.optString("text");
                ToastHelper.makeText(getApplication(), content, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Null data yields an empty string; a missing "data" key makes the SDK sign an empty string.
     */
    public String signRequestBody(JSONObject data) {
        if (data == null) return "";
        return SceneAdSdk.signRequestBody(data.optString("data"));
    }

    /**
     * Both keys must be present, and "props" must be a JSON object; otherwise getJSONObject throws
     * and the event is dropped without any reply.
     */
    public void track(JSONObject data) {
        if (!data.has("eventName") || !data.has("props")) {
            return;
        }

        try {
            String eventName = data.getString("eventName");
            JSONObject props = data.getJSONObject("props");
            SensorsDataAPI.sharedInstance().track(eventName, props);
        } catch (JSONException ignored) {

        }

    }

    /**
     * Recording is posted to the main thread; a missing tag or content becomes an empty string.
     */
    public void recordLog(JSONObject data) {
        if (data == null) return;
        MainThreadRunner.post(() -> {
            LogRecordUtils.record(getApplication(), data.optString("tag"), data.optString("content"));
        });

    }

    public boolean isDebug(JSONObject data) {
        return SceneAdSdk.isDebug();
    }

    /**
     * A missing "enable" key counts as false, so a call without it turns the behaviour off.
     */
    public void enableOnResumeOnPause(JSONObject data) {
        if (data == null || getBridgePage() == null) return;
        boolean enable = data.optBoolean("enable", false);
        getBridgePage().enableOnResumeOnPause(enable);
    }

    public void finishCocosLaunch(JSONObject data) {
        EventBus.getDefault().post(new CocosEvent(CocosEvent.WHAT_FINISH_LAUNCH, "finish"));
    }

    public void toNewIdiomAnswer(JSONObject jsonObject) {
        EventBus.getDefault().post(new CocosEvent(CocosEvent.WHAT_TO_NEW_IDIOM_ANSWER));
    }

    public void setKeyIsEnergyFull(JSONObject jsonObject) {
        EventBus.getDefault().post(new CocosEvent(CocosEvent.WHAT_IS_ENERGY_FULL, jsonObject));
    }

    /**
     * A one-shot read: it returns the stored value and resets it to -1. If 2 was stored, the first
     * call returns 2 and the next returns -1 until something writes the key again.
     */
    public int justActivityType(JSONObject jsonObject) {
        //从SharedPreferences里面取
        SharedPreferences sharedPreferences = getApplication().getSharedPreferences("share_data",
                Context.MODE_PRIVATE);
        int activityType = sharedPreferences.getInt("justActivityType", -1);
        //清零
        sharedPreferences.edit().putInt("justActivityType", -1).apply();
        LogUtils.e("BannerDialog", "通知cocos跳转类型：" + activityType);
        return activityType;
    }

    /**
     * Defaults to 500 ms and amplitude -1, the platform's default amplitude. On API 26 and later a
     * one-shot VibrationEffect is used; older versions use the duration-only overload, which
     * ignores the amplitude.
     */
    public void vibrate(JSONObject data) {
        long duration = data.optLong("duration", 500);
        int amplitude = data.optInt("amplitude", -1);
        Vibrator vibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                VibrationEffect effect = VibrationEffect.createOneShot(duration, amplitude);
                vibrator.vibrate(effect);
            } else {
                vibrator.vibrate(duration);
            }
        }
    }

    /**
     * The pattern {0, time} means no delay, then vibration for time milliseconds, and repeat index
     * -1 plays it once. A missing "time" gives 0.
     */
    public void setVibrator(JSONObject data) {
        Activity activity = getActivity();

        if (data == null) return;
        if (activity == null) return;

        int time = data.optInt("time"); // milliseconds
        Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern = {0, time};
        vib.vibrate(pattern, -1);
    }

    /**
     * Overwrites an existing file with the given text. It returns silently if path or content is
     * empty, if write permission is missing on API 23 and later, or if the file does not exist,
     * since it never creates files.
     */
    public void modifyDataFile(JSONObject data) {
        String path = data.optString("path");
        String content = data.optString("content");
        Log.e("aaa", "path = " + path);
        Log.e("aaa", "content = " + content);
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(content)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        // The write runs on the shared AsyncTask pool. FileOutputStream without append truncates
        // the file first, and the writer uses the platform default charset.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            BufferedWriter writer = null;
            try {
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
                writer.write(content);
                writer.flush();
                // Script learns the outcome only through these global functions, which are
                // evaluated on the main thread after the flush succeeds or any exception occurs.
                MainThreadRunner.post(() -> Cocos2dxJavascriptJavaBridge.evalString("modifyDataFileSuccess()"));
                Log.e("aaa", "写入成功");
            } catch (Exception ioe) {
                ioe.printStackTrace();
                MainThreadRunner.post(() -> Cocos2dxJavascriptJavaBridge.evalString("modifyDataFileFailed()"));
                Log.e("aaa", "写入失败：" + ioe.getLocalizedMessage());
            } finally {
                // Closing happens after the result has already been posted, so a close failure is
                // only logged and never reaches script.
                if (writer != null) {
                    try {
                        writer.close();
                        Log.e("aaa", "关闭流成功");
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e("aaa", "关闭流失败：" + e.getLocalizedMessage());
                    }
                }
            }
        });
    }

    /**
     * A missing "enable" key disables back-press handling.
     */
    public void enableOnBackpressed(JSONObject data) {
        boolean enable = data.optBoolean("enable", false);
        if (getBridgePage() == null) return;
        getBridgePage().enableOnBackPressed(enable);
    }

    /**
     * The whole script object becomes the event payload.
     */
    public void downloadNewVersionApk(JSONObject data) {
        EventBus.getDefault().post(new CocosEvent(CocosEvent.WHAT_DOWNLOAD_NEW_VERSION_APK, data));
    }

    /**
     * Loads a feed ad and replies through callLoadAdView. Under the store-check flag it replies at
     * once with status 2 and the requested position, without touching the helper.
     */
    public void loadAdView(JSONObject data) {
        if (data == null) {
            return;
        }
        if (getBridgePage() == null) return;
        if (SPUtils.getInstance().getBoolean("isStoreCheckHide")) {
            String position = data.optString("position");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("status", 2);
                jsonObject.put("position", position);
                ICocosBridgeView bridgePage = getBridgePage();
                if (bridgePage != null) {
                    bridgePage.callLoadAdView(jsonObject.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        // The container is captured only here, so later loads reuse the first container even if
        // the page's container changes.
        if (mFeedAdDisplaySupport == null) {
            mFeedAdDisplaySupport = new FeedAdDisplaySupport(getBridgePage().getFeedAdContainer(), this.getActivity());
        }
        try {
            // The bridge page is fetched again inside the callback because it may have gone away
            // by the time the result arrives.
            mFeedAdDisplaySupport.loadAdView(data, (result) -> {
                if (SceneAdSdk.isDebug()) {
                    Log.i("CocosBridgeHandle", "loadAdView " + result);
                }
                ICocosBridgeView bridgePage = getBridgePage();
                if (bridgePage != null) {
                    bridgePage.callLoadAdView(result);
                }
            });
        } catch (JSONException ignored) {

        }
    }

    /**
     * A no-op until loadAdView has created the helper; parse errors are ignored.
     */
    public void showAdView(JSONObject data) {
        if (mFeedAdDisplaySupport == null || data == null) {
            return;
        }
        try {
            mFeedAdDisplaySupport.showAdView(data);
        } catch (JSONException ignored) {

        }
    }

    public void hideAdView(JSONObject data) {
        if (mFeedAdDisplaySupport == null || data == null) {
            return;
        }
        try {
            mFeedAdDisplaySupport.hideAdView(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors loadAdView for banners, including replying through callLoadAdView, but catches every
     * Exception rather than only JSONException.
     */
    public void loadBannerAdView(JSONObject data) {
        if (data == null || getBridgePage() == null) {
            return;
        }
        if (mBannerAdDisplaySupport == null) {
            mBannerAdDisplaySupport = new BannerAdDisplaySupport(getBridgePage().getFeedAdContainer(), this.getActivity());
        }
        if (SPUtils.getInstance().getBoolean("isStoreCheckHide")) {
            String position = data.optString("position");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("status", 2);
                jsonObject.put("position", position);
                ICocosBridgeView bridgePage = getBridgePage();
                if (bridgePage != null) {
                    bridgePage.callLoadAdView(jsonObject.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        try {
            mBannerAdDisplaySupport.loadAdView(data, (result) -> {
                if (SceneAdSdk.isDebug()) {
                    Log.i("CocosBridgeHandle", "loadAdView " + result);
                }
                ICocosBridgeView bridgePage = getBridgePage();
                if (bridgePage != null) {
                    bridgePage.callLoadAdView(result);
                }
            });
        } catch (Exception ignored) {

        }
    }

    public void showBannerAdView(JSONObject data) {
        if (mBannerAdDisplaySupport == null || data == null) {
            return;
        }
        try {
            mBannerAdDisplaySupport.showAdView(data);
        } catch (Exception ignored) {

        }
    }

    public void hideBannerAdView(JSONObject data) {
        if (mBannerAdDisplaySupport == null || data == null) {
            return;
        }
        try {
            mBannerAdDisplaySupport.hideAdView(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a rewarded video ad and replies through callLoadSdkAd. Under the store-check flag it
     * replies with status 1, where showAd replies with status 2.
     */
    public void loadAdSdk(JSONObject data) {
        if (getActivity() == null || data == null) {
            return;
        }
        if (SPUtils.getInstance().getBoolean("isStoreCheckHide")) {
            String position = data.optString("position");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("status", 1);
                jsonObject.put("position", position);
                ICocosBridgeView bridgePage = getBridgePage();
                if (bridgePage != null) {
                    bridgePage.callLoadSdkAd(jsonObject.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        if (mVideoAdSupport == null) {
            mVideoAdSupport = new VideoAdSupport(this.getActivity());
        }
        try {
            mVideoAdSupport.loadAdSdk(data, (result) -> {
                if (SceneAdSdk.isDebug()) {
                    Log.i("CocosBridgeHandle", "loadAdSdk " + result);
                }
                ICocosBridgeView bridgePage = getBridgePage();
                if (bridgePage != null) {
                    bridgePage.callLoadSdkAd(result);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Under the store-check flag it replies with status 2 and also shows a fixed toast through
     * toast, which switches to the UI thread itself. Here the flag is checked before data is
     * checked for null.
     */
    public void showAd(JSONObject data) {
        if (SPUtils.getInstance().getBoolean("isStoreCheckHide")) {
            try {
                String position = data.optString("position");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("status", 2);
                jsonObject.put("position", position);
                ICocosBridgeView bridgePage = getBridgePage();
                if (bridgePage != null) {
                    bridgePage.callLoadSdkAd(jsonObject.toString());
                }

                JSONObject toastObj = new JSONObject();
                toastObj.put("text", "暂无广告，请稍后再试");
                toast(toastObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        if (mVideoAdSupport == null || data == null) {
            return;
        }
        try {
            // After the helper shows the ad, a tips view may be overlaid. A missing "adTips" key
            // falls back to the default text, while an explicit empty string suppresses the tip.
            mVideoAdSupport.showAd(data);
            int status = data.optInt("status", 0);
            String adTips = data.optString("adTips", "观看完整视频领取奖励");
            if (!TextUtils.isEmpty(adTips)) {
                // The check runs one second later, against whatever activity is on top at that
                // moment rather than the one that requested the ad.
                MainThreadRunner.postDelayed(() -> {
                    Activity act = ActivityUtils.getTopActivity();
                    // Skips activities that are gone or finishing, and any activity whose local
                    // class name contains "MainGame".
                    if(act == null || act.getWindow() == null || act.isDestroyed() || act.isFinishing() || act.getLocalClassName().contains("MainGame"))
                        return;
                    ViewGroup child = ActivityUtils.getTopActivity().getWindow().findViewById(android.R.id.content);

                    AdTipsView adTipsView = new AdTipsView(ActivityUtils.getTopActivity().getApplicationContext());
                    adTipsView.setContent(adTips);
                    // The view is added directly to the top activity's content root at
                    // wrap-content size, and an "ad_tips_show" event with empty properties is
                    // tracked each time it appears.
                    child.addView(adTipsView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    SensorsDataAPI.sharedInstance().track("ad_tips_show",new JSONObject());
                }, 1000);
            }
        } catch (JSONException ignored) {

        }
    }

    public int getLiuHaiHeight(JSONObject jsonObject) {
        return NotchUtil.getNotchHeight(getActivity());
    }

    /**
     * Converts a fixed 45 dp to pixels for the current density; at density 3.0 that is 135 px.
     */
    public int getBottomBannerHeight(JSONObject jsonObject){
        return SADisplayUtil.dip2px(getActivity(), 45);
    }

    public String getNetworkState(JSONObject jsonObject) {
        return Machine.buildNetworkState(getApplication());
    }

    public boolean isTestServer(JSONObject jsonObject) {
        return SceneAdSdk.isTest();
    }

    public void cancelAccount(JSONObject jsonObject) {
        EventBus.getDefault().post(new CocosEvent(CocosEvent.WHAT_CANCEL_ACCOUNT));
    }

    /**
     * Passes the entire script object, serialised as a string, to the SDK launch call; nothing
     * happens without an activity.
     */
    public void launchSceneSdkPage(JSONObject jsonObject){
        Activity activity = getActivity();

        if(activity != null){
            SceneAdSdk.launch(activity, jsonObject.toString());
        }
    }

    /**
     * A missing "eventName" becomes an empty string and a missing or non-object "content" becomes
     * null, and both are passed to the statistics manager as they are.
     */
    public void doStatistics(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        String mEventType = jsonObject.optString("eventName");
        JSONObject mEventPar = jsonObject.optJSONObject("content");

        StatisticsManager.getInstance(getApplication()).doStatistics(mEventType, mEventPar);
    }

    @Override
    public void destroy() {
        // The base class is destroyed first, then the feed and video helpers, if they were ever
        // created.
        super.destroy();
        if (mFeedAdDisplaySupport != null) {
            mFeedAdDisplaySupport.destroy();
        }
        if (mVideoAdSupport != null) {
            mVideoAdSupport.destroy();
        }
    }

    public void executeDownloadTask(JSONObject data) {
        // Posts the raw script object for a download subscriber to act on.
        EventBus.getDefault().post(new DownloadTaskEvent(1, data));
    }

    /**
     * A missing "taskId" defaults to 0. requireNonNull throws if the download helper instance is
     * null.
     */
    public boolean isAppDownloading(JSONObject data) {
        if (data == null){
            return false;
        }

        int taskId = data.optInt("taskId");
        return Objects.requireNonNull(DownloadHelper.Companion.getInstance(getApplication())).isPageDownloading(taskId);
    }

    /**
     * Null data is checked as an empty package name rather than returning early.
     */
    public boolean isAppInstall(JSONObject data) {
        String packageName = data != null ? data.optString("packageName") : "";
        return AppUtils.INSTANCE.isAppInstalled(getApplication(), packageName);
    }

}

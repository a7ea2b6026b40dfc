/*
 * Drives the bridge from the game's side through BaseCocosInterface.callNative, with a freshly
 * set-up MainGameActivity as host, and checks two kinds of result: the string a call returns at
 * once, and the scripts the bridge later evaluates back into the game. Every call goes through
 * call(), which idles the main looper so that work posted to the main thread has run before the
 * assertions. Scripts are drained with Cocos2dxJavascriptJavaBridge.takeEvaluated, and statuses()
 * reads the "status" of those sent to one callback. State that outlives a test (the default
 * EventBus, the SPUtils store, AdWorker's failing switch) is reset in launch() and reset().
 */
package org.cocos2dx.javascript.bridge_interface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.UtilsFileProvider;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.tornetra.animal_elimination.AppContext;
import com.tornetra.animal_elimination.R;
import com.tornetra.animal_elimination.appupdate.AppUpdateManager;
import com.tornetra.animal_elimination.appupdate.AppUpdateTest;
import com.tornetra.animal_elimination.appupdate.AppUpdateService;
import com.tornetra.animal_elimination.ui.activity.CustomerServiceActivity;
import com.tornetra.animal_elimination.ui.activity.MainGameActivity;
import com.tornetra.animal_elimination.ui.widget.StartViewTest;
import com.xmiles.sceneadsdk.adcore.core.AdWorker;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The game's calls, made through the static entry as the game makes them, with the launcher as host.
 */
@RunWith(RobolectricTestRunner.class)
public class CocosBridgeTest {
    /**
     * The application Robolectric builds from the manifest; the feed-ad test casts it to
     * AppContext to read whether the start ad may show.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainGameActivity> controller;
    private MainGameActivity activity;

    /**
     * The order matters: the bus is cleared before the activity is built, so the activity
     * subscribes to the new bus.
     */
    @Before
    public void launch() throws Exception {
        // EventBus keeps one default bus per process; each test's screens subscribe to a new one.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // The field is static, so the receiver is null; with the value also null, the next
        // EventBus.getDefault() builds a fresh bus.
        bus.set(null, null);
        controller = Robolectric.buildActivity(MainGameActivity.class).setup();
        activity = controller.get();
        // Discards the scripts the activity's own startup evaluated, so each test sees only what
        // its own calls produce.
        Cocos2dxJavascriptJavaBridge.takeEvaluated();
    }

    /**
     * AdWorker's failing switch and the SPUtils default store keep their values across tests, so a
     * forced failure or the store-check flag would otherwise leak into the next test.
     */
    @After
    public void reset() {
        AdWorker.setFailing(false);
        SPUtils.getInstance().clear();
    }

    /**
     * Returns callNative's immediate answer, then runs everything queued on the main looper, so
     * posted callbacks, view changes and started screens are visible once call returns; without
     * the idle, statuses() would find nothing.
     */
    static String call(String name, String json) {
        String answer = BaseCocosInterface.callNative(name, json);
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    /** The "status" of each JSON the game was handed through the named function. */
    static List<Integer> statuses(String function) throws Exception {
        List<Integer> statuses = new ArrayList<>();
        // takeEvaluated hands over and consumes every queued script, so scripts for other
        // functions are dropped here and will not appear in a later take.
        for (String script : Cocos2dxJavascriptJavaBridge.takeEvaluated()) {
            if (script.startsWith(function + "(")) {
                // Each script has the form function("…"), with the JSON as a quoted string
                // literal; cutting off "function(" and the final ")" leaves that literal, quotes
                // included, e.g. "{\"status\":1}".
                String quoted = script.substring(function.length() + 1, script.length() - 1);
                // Wrapping the literal as the value of "v" lets JSONObject undo its escaping; the
                // unescaped text is then parsed as JSON of its own to read "status".
                String json = new JSONObject("{\"v\":" + quoted + "}").getString("v");
                statuses.add(new JSONObject(json).getInt("status"));
            }
        }
        return statuses;
    }

    @Test
    public void queriesAnswerAsTheGameGetsThem() {
        // Every synchronous answer comes back as a string, numbers and booleans included, e.g.
        // "45" for the banner height.
        assertEquals("动物消除", call("getAppName", "{}"));
        // A null JSON argument still gets an answer for this query.
        assertEquals("15752", call("getPrdid", null));
        assertEquals("true", call("isNetworkConnected", "{}"));
        assertEquals("false", call("isTestServer", "{}"));
        assertEquals("45", call("getBottomBannerHeight", "{}"));
        assertEquals("0", call("getLiuHaiHeight", "{}"));
        assertTrue(call("getPhead", "{}").contains("\"prdid\":\"15752\""));
        assertEquals("true", call("isAppInstall", "{\"packageName\":\"com.tornetra.animal_elimination\"}"));
        assertEquals("false", call("isAppInstall", "{}"));
        assertEquals("false", call("isAppDownloading", "{\"taskId\":3}"));

        // The activity type is read once, then cleared.
        app.getSharedPreferences("share_data", Context.MODE_PRIVATE).edit().putInt("justActivityType", 4).commit();
        assertEquals("4", call("justActivityType", "{}"));
        // Nothing is stored any more after the first read, so the answer is the -1 default.
        assertEquals("-1", call("justActivityType", "{}"));

        // No such call, or no JSON: nothing.
        assertEquals("", call("noSuchCall", "{}"));
        // Malformed JSON gives the same empty answer as an unknown name, even for a call that
        // answers otherwise.
        assertEquals("", call("getAppName", "not json"));
    }

    @Test
    public void asynchronousAnswersGoToTheGamesCallback() {
        // With no "callback" key, the answer goes to the call's name followed by "Callback"; a
        // given "callback" replaces that name, and here both are evaluated with no arguments.
        call("ReqUserInfo", "{}");
        assertEquals(List.of("ReqUserInfoCallback()"), Cocos2dxJavascriptJavaBridge.takeEvaluated());
        call("ReqUserInfo", "{\"callback\":\"onUser\"}");
        assertEquals(List.of("onUser()"), Cocos2dxJavascriptJavaBridge.takeEvaluated());
    }

    @Test
    public void commandsReachTheHostScreen() {
        // Each command acts on the host activity: it hides the launch cover, starts a screen or
        // service, or finishes the activity.
        call("finishCocosLaunch", "{}");
        assertEquals(View.GONE, activity.findViewById(R.id.launch_cover).getVisibility());

        call("showCustomerService", "{}");
        assertEquals(CustomerServiceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clearStartedServices(); // the push service the start started
        call("downloadNewVersionApk", "{\"download_url\":\"http://127.0.0.1:8107/download/animal_elimination-2.apk\"}");
        // The file path extra keeps the URL's last path segment and places it in a Download
        // folder, e.g. ".../download/animal_elimination-2.apk" becomes
        // ".../Download/animal_elimination-2.apk".
        Intent update = shadowOf(activity).getNextStartedService();
        assertEquals(AppUpdateService.class.getName(), update.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8107/download/animal_elimination-2.apk",
                update.getStringExtra(AppUpdateManager.EXTRA_DOWNLOAD_URL));
        assertTrue(update.getStringExtra(AppUpdateManager.EXTRA_FILE_PATH).endsWith("/Download/animal_elimination-2.apk"));

        call("exitGame", "{}");
        assertTrue(activity.isFinishing());

        // A second screen is built after the first has finished, and exitGameForOnlineOverHour
        // finishes this second one, so the command reaches the screen built last.
        MainGameActivity second = Robolectric.buildActivity(MainGameActivity.class).setup().get();
        call("exitGameForOnlineOverHour", "{}");
        assertTrue(second.isFinishing());
    }

    @Test
    public void feedAdLoadsShowsHidesAndReportsEachStatus() throws Exception {
        // A load reports 1, 4, 9 to onLoadAdView in that order and leaves the ad's container
        // invisible until it is shown.
        call("loadAdView", "{\"position\":\"1001\",\"width\":600}");
        assertEquals(List.of(1, 4, 9), statuses("onLoadAdView"));
        // The container is the first child the load put into fl_feed_ad_container; show, click and
        // hide below all act on this same view.
        ViewGroup container = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.fl_feed_ad_container)).getChildAt(0);
        assertEquals(View.INVISIBLE, container.getVisibility());

        call("showAdView", "{\"position\":\"1001\",\"x\":10,\"y\":300}");
        assertEquals(View.VISIBLE, container.getVisibility());
        // The y of 300 passed to showAdView becomes the container's top, to the pixel.
        assertEquals(300f, container.getY(), 0f);

        // A click tells the game, and the start ad is not shown again for it.
        container.performClick();
        assertEquals(List.of(3), statuses("onLoadAdView"));
        assertFalse(((AppContext) app).canShowStart());

        call("hideAdView", "{\"position\":\"1001\"}");
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void bannerAdDocksAtTheBottomWithoutAPlace() throws Exception {
        call("loadBannerAdView", "{\"position\":\"1002\"}");
        // The banner load reports the same sequence, 1, 4, 9, to the same callback as the feed ad.
        assertEquals(List.of(1, 4, 9), statuses("onLoadAdView"));

        call("showBannerAdView", "{\"position\":\"1002\"}");
        ViewGroup banner = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.fl_feed_ad_container)).getChildAt(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        // With no x or y given, the banner's top sits 45 pixels above the bottom of the screen,
        // the same 45 that getBottomBannerHeight answers; a 1-pixel tolerance allows for rounding.
        assertEquals(screenHeight - 45, banner.getY(), 1f);

        call("hideBannerAdView", "{\"position\":\"1002\"}");
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void rewardedVideoPlaysInItsOwnScreenUnderTheTipToItsRewardAndCloses() throws Exception {
        // As the system does at the app's start: utilcodex's provider, which follows the app's screens.
        Robolectric.buildContentProvider(UtilsFileProvider.class).create(app.getPackageManager()
                .resolveContentProvider(app.getPackageName() + ".utilcode.fileprovider", PackageManager.GET_META_DATA));
        // A thread-safe list, because the analytics callback may add to it from another thread
        // while the test reads it.
        List<String> tracked = new CopyOnWriteArrayList<>();
        SensorsDataAPI.sharedInstance().setTrackEventCallBack((name, properties) -> tracked.add(name));
        call("loadAdSdk", "{\"position\":\"1003\"}");
        String loaded = Cocos2dxJavascriptJavaBridge.takeEvaluated().get(0);
        // The load's JSON sits escaped inside the evaluated script string, hence the backslashes
        // around each quote.
        assertTrue(loaded, loaded.contains("\\\"ecpm\\\":12.5") && loaded.contains("\\\"sourceType\\\":\\\"placeholder\\\""));

        call("showAd", "{\"position\":\"1003\",\"adTips\":\"看完领金币\"}");
        // The ad SDK plays the video in a screen of its own, which the system opens over the game.
        Intent video = shadowOf(activity).getNextStartedActivity();
        // The game screen is paused before the video screen is built from the started intent,
        // matching the order the system uses when one screen opens over another.
        controller.pause();
        Activity screen = Robolectric.buildActivity(Class.forName(video.getComponent().getClassName())
                .asSubclass(Activity.class), video).setup().get();
        // Status 4 is reported as soon as the video screen has been set up.
        assertEquals(List.of(4), statuses("onLoadSdkAd"));
        // After one second of simulated time, the adTips text is on screen above the video.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View content = screen.findViewById(android.R.id.content);
        assertTrue(StartViewTest.findText(content, "看完领金币").isShown());
        // The tips event may be tracked off the test thread, so the test waits for it rather than
        // checking at once.
        AppUpdateTest.await(() -> tracked.contains("ad_tips_show"));
        assertTrue(tracked.contains("ad_tips_show"));
        // Fourteen more seconds of simulated time take the video to its end, which reports 7, 8,
        // 9.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertEquals(List.of(7, 8, 9), statuses("onLoadSdkAd"));

        // Clicking the close text reports 6 and finishes the video screen.
        StartViewTest.findText(content, "关闭").performClick();
        assertEquals(List.of(6), statuses("onLoadSdkAd"));
        assertTrue(screen.isFinishing());

        // Shown once: another show needs another load.
        controller.resume();
        // The game screen is resumed first; a show without a new load reports nothing at all.
        call("showAd", "{\"position\":\"1003\"}");
        assertEquals(List.of(), statuses("onLoadSdkAd"));
    }

    @Test
    public void storeCheckModeAnswersWithoutAds() throws Exception {
        // With isStoreCheckHide set, no ad is loaded: loadAdView reports 2, loadAdSdk reports 1,
        // and showAd reports 2 and shows a toast instead of opening a video.
        SPUtils.getInstance().put("isStoreCheckHide", true);

        call("loadAdView", "{\"position\":\"1001\"}");
        assertEquals(List.of(2), statuses("onLoadAdView"));
        call("loadAdSdk", "{\"position\":\"1003\"}");
        assertEquals(List.of(1), statuses("onLoadSdkAd"));
        call("showAd", "{\"position\":\"1003\"}");
        assertEquals(List.of(2), statuses("onLoadSdkAd"));
        assertEquals("暂无广告，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedLoadIsReportedAndTheNextLoadStartsAfresh() throws Exception {
        // With loads forced to fail, both kinds of load report 2, and a show after the failed load
        // reports nothing.
        AdWorker.setFailing(true);
        call("loadAdView", "{\"position\":\"1001\"}");
        assertEquals(List.of(2), statuses("onLoadAdView"));
        call("loadAdSdk", "{\"position\":\"1003\"}");
        assertEquals(List.of(2), statuses("onLoadSdkAd"));
        call("showAd", "{\"position\":\"1003\"}");
        assertEquals(List.of(), statuses("onLoadSdkAd"));

        AdWorker.setFailing(false);
        // A load made once failing is switched off reports 1, so an earlier failure does not carry
        // over.
        call("loadAdSdk", "{\"position\":\"1003\"}");
        assertEquals(List.of(1), statuses("onLoadSdkAd"));
    }

    @Test
    public void nothingReachesTheGameOnceTheScreenIsGone() throws Exception {
        // callNative is called directly, without idling, so the load's posted work is still queued
        // when the screen is destroyed; the idle after that runs it, and no script reaches the
        // game.
        BaseCocosInterface.callNative("loadAdView", "{\"position\":\"1001\"}");
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(), statuses("onLoadAdView"));
        // Once the screen is gone, even a plain query answers empty.
        assertEquals("", call("getAppName", "{}"));
    }
}

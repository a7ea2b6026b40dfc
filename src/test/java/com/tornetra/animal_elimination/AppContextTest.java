/*
 * Checks AppContext's start and request header under Robolectric, with a local game server from
 * GameServerRule. The tests cover which SDKs start with and without consent, and that the push
 * client id and OAID reach the first request. They also cover how header fields and user groups
 * follow from the device id, token and push registrations, and that a supported OAID is stored and
 * announced on EventBus. Robolectric creates the application and runs its start afresh before each
 * test, so each test sets the device id or preferences it reads.
 */
package com.tornetra.animal_elimination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.tornetra.animal_elimination.appupdate.AppUpdateTest;
import com.tornetra.animal_elimination.push.GAcceptService;
import com.tornetra.animal_elimination.push.bean.PushBean;
import com.tornetra.animal_elimination.ui.activity.MainGameActivity;
import com.tornetra.animal_elimination.utils.ChannelUtils;
import com.umeng.commonsdk.UMConfigure;
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk;

import gameserver.GameServerRule;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.event.CocosEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

    private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();
    /**
     * Gives each test a running local server whose received requests the tests read.
     */
    @Rule
    public final GameServerRule server = new GameServerRule(1);

    private void setDeviceId(String id) {
        // The app reads the device id from Settings.Secure's ANDROID_ID, so writing it there
        // drives phoneid and the user groups.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /**
     * Waits until what the start handed to RxJava's computation threads (the OAID step) has run:
     * each of those threads runs its tasks in order, and tasks go to the threads in turn.
     */
    @Before
    public void awaitTheStartsBackgroundWork() throws InterruptedException {
        // Schedules one empty task per processor, which is the computation pool's thread count, so
        // each thread gets one task. With 8 processors, 8 tasks reach 8 threads; once all have
        // counted down, all earlier tasks on every thread have run.
        int threads = Runtime.getRuntime().availableProcessors();
        CountDownLatch done = new CountDownLatch(threads);
        for (int i = 0; i < threads; i++) {
            Schedulers.computation().scheduleDirect(done::countDown);
        }
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void theStartRunsEverySdkAndTheNextRequestCarriesThePushIdAndTheOaid() throws Exception {
        // The start ran in the main process: channel, first-launch time, the game's local storage.
        assertEquals("official", ChannelUtils.INSTANCE.getChannel());
        assertTrue(app.getSharedPreferences("share_data", Context.MODE_PRIVATE).getLong("firstOpenAppTime", 0) > 0);
        assertTrue(app.getDatabasePath("jsb.sqlite").exists());
        // No consent step on this channel: everything starts in full.
        assertTrue(UMConfigure.isInit);
        assertTrue(SceneAdSdk.hasSdkInit());
        assertFalse(SceneAdSdk.lockScreen().isEnable());
        assertEquals("official", SceneAdSdk.getActivityChannel());
        // The push SDK hands the device's client id to the app's intent service, as the system runs it.
        Intent push = shadowOf(app).getNextStartedService();
        assertEquals(GAcceptService.class.getName(), push.getComponent().getClassName());
        // handleIntent runs the service's work on this thread, where the system would use the
        // service's worker thread.
        Robolectric.buildIntentService(GAcceptService.class, push).create().handleIntent();
        List<String> deviceOaid = new ArrayList<>();
        // Asks the OAID SDK for the device's OAID directly, so it can be compared with what the
        // app sent.
        MdidSdkHelper.InitSdk(app, false, (supported, ids) -> deviceOaid.add(ids.getOAID()));

        Robolectric.buildActivity(MainGameActivity.class).setup();
        // The request goes out on another thread, so the test polls until the server has received
        // one.
        AppUpdateTest.await(() -> !server.get().getReceived().isEmpty());

        // Each received entry is a first word, a space and then the JSON body; the body's phead
        // object is the header.
        JSONObject header = new JSONObject(server.get().getReceived().get(0).split(" ", 2)[1]).getJSONObject("phead");
        assertEquals(push.getStringExtra("clientid"), header.getString("gt_cid"));
        assertEquals(1, header.getInt("gt_type"));
        assertEquals(deviceOaid.get(0), header.getString("oaid"));
    }

    @Test
    public void onAPreInitChannelOnlyThePreInitsRunUntilConsent() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("PRE_INIT", true);
        ChannelUtils.INSTANCE.initChannel(app);
        // Drops the services the start already launched, so the later checks see only what
        // initDangerSDK starts.
        shadowOf(app).clearStartedServices();
        // The start already set this flag, so it is reset to see whether initDangerSDK sets it
        // again.
        UMConfigure.isInit = false;

        // Without consent, initDangerSDK must leave UMConfigure uninitialised and start no
        // service.
        app.initDangerSDK();

        assertFalse(AppContext.Companion.isAgreePolicy());
        assertFalse(UMConfigure.isInit);
        assertNull(shadowOf(app).getNextStartedService());

        AppContext.Companion.setAgreePolicy(true);
        app.initDangerSDK();

        assertTrue(UMConfigure.isInit);
        assertEquals(GAcceptService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void requestHeaderCarriesTheDeviceOaidAndFirstPushRegistration() throws Exception {
        setDeviceId("a1b2c3d4e5f60789");
        app.getSharedPreferences("share_data", Context.MODE_PRIVATE).edit().putString("oaid", "stored-oaid").commit();
        // With no OAID in memory, the header has to fall back to the one stored in share_data.
        AppContext.Companion.setMOaId(null);
        app.setToken("token-1");
        app.setPushId(new PushBean("cid-1", 1));
        app.setPushId(new PushBean("cid-2", 3));
        // cid-1 arriving again is no new registration, so the latest new id stays cid-2 and the
        // header keeps cid-1 with type 1.
        app.setPushId(new PushBean("cid-1", 5));

        // The header is built directly, without sending a request.
        JSONObject header = RequestHeaderJson.INSTANCE.do__4();

        assertEquals("token-1", header.getString("access_token"));
        assertEquals("a1b2c3d4e5f60789", header.getString("phoneid"));
        assertEquals("official", header.getString("channel"));
        assertEquals("stored-oaid", header.getString("oaid"));
        assertEquals("15752", header.getString("prdid"));
        assertEquals("android", header.getString("platform"));
        assertEquals("1.0.0", header.getString("cversionname"));
        assertEquals(1, header.getInt("cversion"));
        // '9' is odd: group A, and 9 % 8 = 1.
        assertEquals("A", header.getString("ab_user_type"));
        assertEquals(1, header.getInt("eight_user_type"));
        // The header sends the first registration; getPushId gives the latest new one.
        assertEquals("cid-1", header.getString("gt_cid"));
        assertEquals(1, header.getInt("gt_type"));
        assertEquals("cid-2", app.getPushId());
    }

    @Test
    public void userGroupsComeFromTheLastCharacterOfTheDeviceId() {
        // Only the last character counts. The eight-group value alone does not decide group A: f
        // and 7 both give 7, yet only 7 is in group A. Z gives 3 and '-' gives 0.
        setDeviceId("xxf");
        assertEquals(7, app.getEightUserType());
        assertFalse(app.isUserTypeA());
        setDeviceId("xxZ");
        assertEquals(3, app.getEightUserType());
        assertFalse(app.isUserTypeA());
        setDeviceId("xx7");
        assertEquals(7, app.getEightUserType());
        assertTrue(app.isUserTypeA());
        setDeviceId("xx-");
        assertEquals(0, app.getEightUserType());
        assertTrue(app.isUserTypeA());
    }

    /**
     * Collects the codes of CocosEvents posted on the default bus; the handler is public, as
     * EventBus requires.
     */
    public static class Events {
        final List<Integer> codes = new ArrayList<>();

        @Subscribe
        public void onEvent(CocosEvent event) {
            codes.add(event.getWhat());
        }
    }

    /**
     * Builds an IdSupplier that answers with the given support flag and OAID, so OnSupport can be
     * fed either case.
     */
    private static IdSupplier supplier(boolean supported, String oaid) {
        return new IdSupplier() {
            @Override
            public boolean isSupported() {
                return supported;
            }

            @Override
            public String getOAID() {
                return oaid;
            }
        };
    }

    @Test
    public void oaidCallbackSavesASupportedIdAndTellsTheGame() {
        Events events = new Events();
        // Registers so that events posted during OnSupport land in codes; the finally block
        // unregisters it, so the bus holds no listener after the test.
        EventBus.getDefault().register(events);
        try {
            // Reads the stored value first, since an unsupported answer must leave whatever is
            // stored unchanged.
            String stored = app.getSharedPreferences("share_data", Context.MODE_PRIVATE).getString("oaid", "");
            OaidListener.INSTANCE.OnSupport(false, supplier(false, "ignored"));
            assertEquals(stored, app.getSharedPreferences("share_data", Context.MODE_PRIVATE).getString("oaid", ""));
            assertTrue(events.codes.isEmpty());

            // A supported answer sets the in-memory OAID, stores it in share_data and posts one
            // WHAT_GET_OAID_SUCCESS event.
            OaidListener.INSTANCE.OnSupport(true, supplier(true, "oaid-42"));
            assertEquals("oaid-42", AppContext.Companion.getMOaId());
            assertEquals("oaid-42", app.getSharedPreferences("share_data", Context.MODE_PRIVATE).getString("oaid", ""));
            // A default @Subscribe handler runs on the posting thread, so codes is filled before
            // OnSupport returns.
            assertEquals(List.of(CocosEvent.WHAT_GET_OAID_SUCCESS), events.codes);
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }
}

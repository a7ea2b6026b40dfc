/*
 * Covers the game's device, file, analytics and task-download calls, using the same host setup and
 * call helper as CocosBridgeTest. Each test starts with a fresh default EventBus and
 * DownloadHelper instance, a new MainGameActivity and an empty script queue. The app's own
 * analytics events are collected into tracked as "name properties" strings, and the SDK's
 * automatic "$" events are left out. File writes and analytics can finish off the main thread, so
 * the tests that check them poll with short sleeps instead of only idling the looper.
 */
package org.cocos2dx.javascript.bridge_interface;

import static org.cocos2dx.javascript.bridge_interface.CocosBridgeTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.accessibility.AccessibilityManager;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.tornetra.animal_elimination.common.AnalyticsTracker;
import com.tornetra.animal_elimination.ui.activity.MainGameActivity;
import com.tornetra.base.utils.DownloadHelper;
import com.xmiles.sceneadsdk.statistics.StatisticsManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The game's device, analytics and app download calls, through the static entry.
 */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainGameActivity> controller;
    private MainGameActivity activity;
    /**
     * Thread-safe, because the analytics callback can add entries from another thread while
     * awaitTracked iterates over the list.
     */
    private final List<String> tracked = new CopyOnWriteArrayList<>();

    @Before
    public void launch() throws Exception {
        // EventBus keeps one default bus per process; each test's screens subscribe to a new one.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // DownloadHelper keeps one instance per process; each test has a new application.
        Field instance = DownloadHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        controller = Robolectric.buildActivity(MainGameActivity.class).setup();
        activity = controller.get();
        Cocos2dxJavascriptJavaBridge.takeEvaluated();
        // The app's own events; the SDK's automatic ones start with "$".
        SensorsDataAPI.sharedInstance().setTrackEventCallBack((name, properties) -> {
            if (!name.startsWith("$")) {
                tracked.add(name + " " + properties);
            }
            return true;
        });
    }

    /** The first event of that name tracked, waiting for it a while. */
    private String awaitTracked(String name) throws InterruptedException {
        // Polls up to 100 times at 20 ms each, about two seconds in all. Matching the name
        // followed by a space means "AppPush" would not match "AppPushDisplay". On timeout it
        // returns "", so the later contains checks fail with an empty message.
        for (int i = 0; i < 100; i++) {
            for (String event : tracked) {
                if (event.startsWith(name + " ")) {
                    return event;
                }
            }
            Thread.sleep(20);
        }
        return "";
    }

    @Test
    public void vibrateToastAndTheGamesOwnBackAndPause() {
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // The given duration is used, and with no "duration" key the vibration lasts 500 ms.
        call("vibrate", "{\"duration\":300}");
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        call("vibrate", "{}");
        assertEquals(500, shadowOf(vibrator).getMilliseconds());

        call("toast", "{\"text\":\"你好\"}");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());

        call("enableOnBackpressed", "{\"enable\":true}");
        // Once enabled, a back press goes to the game as onBackPressed() and no longer finishes
        // the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        call("enableOnResumeOnPause", "{\"enable\":true}");
        // Once enabled, a pause is forwarded as onPause(); both scripts arrive in the order the
        // events happened.
        controller.pause();
        assertEquals(List.of("onBackPressed()", "onPause()"), Cocos2dxJavascriptJavaBridge.takeEvaluated());

        call("startNotificationSetting", "{}");
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void modifyDataFileWritesAnExistingFileOnly() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = new File(app.getFilesDir(), "save.json");
        Files.write(file.toPath(), "old".getBytes(StandardCharsets.UTF_8));

        // The write runs on AsyncTask's pool. The loop waits up to about two seconds, until the
        // file holds the new content and no pool thread is still active, so the writer has posted
        // its answer before the queue is checked.
        ThreadPoolExecutor writers = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The content is a JSON string inside JSON, so its inner quotes are escaped twice.
        BaseCocosInterface.callNative("modifyDataFile", "{\"path\":\"" + file + "\",\"content\":\"{\\\"level\\\":3}\"}");
        String content = "";
        for (int i = 0; i < 100 && !(content.equals("{\"level\":3}") && writers.getActiveCount() == 0); i++) {
            Thread.sleep(20);
            content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        }
        assertEquals("{\"level\":3}", content);
        // The writer is done; its answer reaches the game on the main thread, as every other script does.
        assertEquals(List.of(), Cocos2dxJavascriptJavaBridge.takeEvaluated());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("modifyDataFileSuccess()"), Cocos2dxJavascriptJavaBridge.takeEvaluated());

        File missing = new File(app.getFilesDir(), "missing.json");
        // A path that does not exist is not created; the 100 ms sleep gives the pool thread time
        // to act before the check.
        call("modifyDataFile", "{\"path\":\"" + missing + "\",\"content\":\"x\"}");
        Thread.sleep(100);
        assertFalse(missing.exists());
    }

    @Test
    public void analyticsCallsReachTheirTrackers() throws Exception {
        // An event is sent with its props, and one with no props is not sent at all.
        call("track", "{\"eventName\":\"GameStart\",\"props\":{\"level\":1}}");
        call("track", "{\"eventName\":\"NoProps\"}");
        shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabled(true);
        // JL_BarrierFree carries the given state as "activity", and the call with no state sends
        // nothing, so exactly one such event is expected.
        call("trackAccessibilityPermission", "{\"state\":2}");
        call("trackAccessibilityPermission", "{}");
        // With a null module, the click event has no ck_module key.
        AnalyticsTracker.INSTANCE.trackAppClick("home", null, "c1");
        // An empty name sends nothing; such an event would be stored starting with a space.
        AnalyticsTracker.INSTANCE.trackEvent("", null);
        AnalyticsTracker.INSTANCE.trackPushDisplay("news", "p1", 1);
        AnalyticsTracker.INSTANCE.trackDeviceInfo();
        // The events are awaited one by one, because the SDK may deliver them after the calls
        // return.
        String gameStart = awaitTracked("GameStart");
        String barrierFree = awaitTracked("JL_BarrierFree");
        String appClick = awaitTracked("AppClick");
        String pushDisplay = awaitTracked("AppPushDisplay");
        String pushSwitch = awaitTracked("PushSwitch");

        assertTrue(gameStart, gameStart.contains("\"level\":1"));
        assertTrue(barrierFree, barrierFree.contains("\"activity\":2"));
        assertTrue(appClick, appClick.contains("\"page\":\"home\"") && appClick.contains("\"content_id\":\"c1\"")
                && !appClick.contains("ck_module"));
        // Without props, without a state or without a name, nothing is sent.
        for (String event : tracked) {
            assertFalse(event, event.startsWith("NoProps") || event.startsWith(" "));
        }
        assertEquals(1, tracked.stream().filter(e -> e.startsWith("JL_BarrierFree")).count());
        // A push shown is no push clicked; the switch event carries whether notifications are on.
        assertTrue(pushDisplay, pushDisplay.contains("\"push_title\":\"news\""));
        assertTrue(tracked.stream().noneMatch(e -> e.startsWith("AppPushClick")));
        assertTrue(pushSwitch, pushSwitch.contains("\"push_is_open\":true"));

        call("doStatistics", "{\"eventName\":\"GameOver\",\"content\":{\"score\":9}}");
        // doStatistics records the event name, a space, then the content as JSON, as the manager's
        // first event.
        assertEquals("GameOver {\"score\":9}", StatisticsManager.getInstance(app).getEvents().get(0));

        call("recordLog", "{\"tag\":\"game\",\"content\":\"level 1 started\"}");
        String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "log_record.txt").toPath()), StandardCharsets.UTF_8);
        // Only the end of the line is checked: " tag: content" and a newline, appended to
        // log_record.txt in the files folder.
        assertTrue(log, log.endsWith(" game: level 1 started\n"));
    }

    @Test
    public void aTaskPageDownloadIsEnqueuedAndItsCompletionAndInstallReachTheGame() {
        call("executeDownloadTask", "{\"taskId\":7,\"packageName\":\"com.example.task\",\"title\":\"task\","
                + "\"downloadUrl\":\"http://127.0.0.1:8107/task.apk\"}");
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // One DownloadManager request is enqueued for the given downloadUrl, and isAppDownloading
        // answers "true" for its taskId while it runs.
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals(Uri.parse("http://127.0.0.1:8107/task.apk"), shadowOf(shadowOf(manager).getRequest(0)).getUri());
        assertEquals("true", call("isAppDownloading", "{\"taskId\":7}"));

        shadowOf(shadowOf(manager).getRequest(0)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Id 0 is the one given to the first enqueued request, matching getRequest(0); the status
        // is set first so the receiver sees a successful download.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // This call only idles the main looper so the broadcast's receiver runs; its answer is
        // ignored.
        call("isAppDownloading", "{}");
        assertEquals("false", call("isAppDownloading", "{\"taskId\":7}"));

        // The package-added broadcast for the task's package produces the second event.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.task")));
        call("isAppDownloading", "{}");
        // The completed download is reported with 2 and the install with 3, each followed by the
        // task id.
        assertEquals(List.of("onDownloadTaskEvent(2, 7)", "onDownloadTaskEvent(3, 7)"),
                Cocos2dxJavascriptJavaBridge.takeEvaluated());

        // A failed download is no completion: the game hears nothing and may ask again.
        call("executeDownloadTask", "{\"taskId\":9,\"packageName\":\"com.example.other\",\"title\":\"other\","
                + "\"downloadUrl\":\"http://127.0.0.1:8107/other.apk\"}");
        // A failed status in the completion broadcast clears the task without any event, so
        // isAppDownloading answers "false" again.
        shadowOf(shadowOf(manager).getRequest(1)).setStatus(DownloadManager.STATUS_FAILED);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        call("isAppDownloading", "{}");
        assertEquals("false", call("isAppDownloading", "{\"taskId\":9}"));
        assertEquals(List.of(), Cocos2dxJavascriptJavaBridge.takeEvaluated());
    }

    @Test
    public void anInstalledAppOpensInsteadOfDownloading() {
        // The package is this app's own, so it is already installed: no request is enqueued and
        // event 3 is sent at once.
        call("executeDownloadTask", "{\"taskId\":8,\"packageName\":\"com.tornetra.animal_elimination\"}");

        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(manager).getRequestCount());
        assertEquals(List.of("onDownloadTaskEvent(3, 8)"), Cocos2dxJavascriptJavaBridge.takeEvaluated());
    }
}

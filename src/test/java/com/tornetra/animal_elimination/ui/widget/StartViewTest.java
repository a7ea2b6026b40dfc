/*
 * Robolectric tests of the splash ad (StartView) inside MainGameActivity. They cover reporting the
 * ad's eCPM and removing the splash on close, giving way when the ad fails, a timeout while the
 * game is paused, and a relaunch that shows the splash alone after five seconds in the background.
 * AdWorker's failure switch and the ad.loadMillis system property steer the ad and are reset after
 * each test. findText searches the view tree for the close label.
 */
package com.tornetra.animal_elimination.ui.widget;

import static com.tornetra.animal_elimination.appupdate.AppUpdateTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornetra.animal_elimination.AppContext;
import com.tornetra.animal_elimination.R;
import com.tornetra.animal_elimination.ui.activity.MainGameActivity;
import com.xmiles.sceneadsdk.adcore.core.AdWorker;

import gameserver.GameServer;
import gameserver.GameServerRule;

import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The splash ad over the game.
 */
@RunWith(RobolectricTestRunner.class)
public class StartViewTest {
    @Rule
    public final GameServerRule server = new GameServerRule(1);

    @After
    public void reset() {
        // Both settings are static and last for the whole JVM, so later tests would inherit them
        // without this reset.
        AdWorker.setFailing(false);
        System.clearProperty("ad.loadMillis");
    }

    private static boolean ecpmReported(GameServer server) {
        // The prefix includes the value 12.5 and the opening of the JSON body, so ecpm has to be
        // its first field.
        return server.getReceived().stream().anyMatch(r -> r.startsWith(GameServer.ECPM + " {\"ecpm\":12.5,"));
    }

    /**
     * Depth-first and pre-order: the view itself is checked before its children, the first exact
     * text match wins, and the result is null when nothing matches.
     */
    public static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theSplashShowsReportsItsEcpmAndIsGoneWhenTheAdCloses() throws Exception {
        MainGameActivity activity = Robolectric.buildActivity(MainGameActivity.class).setup().get();
        // A reference is kept because findViewById returns null once the splash is removed.
        StartView splash = activity.findViewById(R.id.start_view);
        await(() -> ecpmReported(server.get()));
        assertTrue(ecpmReported(server.get()));
        // A non-null parent means the splash is still attached while the ad is showing.
        assertNotNull(splash.getParent());

        findText(splash, "关闭").performClick();

        assertNull(activity.findViewById(R.id.start_view));
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void aFailedAdGivesWayToTheGame() throws Exception {
        AdWorker.setFailing(true);
        MainGameActivity activity = Robolectric.buildActivity(MainGameActivity.class).setup().get();
        // Advancing the clock by 100 ms lets the failure callback and the removal of the splash
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertNull(activity.findViewById(R.id.start_view));
        assertTrue(server.get().getReceived().stream().noneMatch(r -> r.startsWith(GameServer.ECPM)));
    }

    @Test
    public void anAdThatTimesOutWhileTheGameIsAwayGivesWayOnReturn() {
        // With loading held at 60000 ms, the 30 seconds idled while paused pass without the ad
        // arriving. The splash stays attached until resume and then gives way.
        System.setProperty("ad.loadMillis", "60000");
        ActivityController<MainGameActivity> game = Robolectric.buildActivity(MainGameActivity.class).setup();

        game.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNotNull(game.get().findViewById(R.id.start_view));
        game.resume();

        assertNull(game.get().findViewById(R.id.start_view));
    }

    @Test
    public void backFromFiveSecondsAwayTheSplashShowsAloneAndFinishes() throws Exception {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        app.setStoreCheckHide(false);
        ActivityController<MainGameActivity> game = Robolectric.buildActivity(MainGameActivity.class).setup();
        // Clears launches made during setup, so the next getNextStartedActivity sees only a
        // relaunch.
        shadowOf(app).clearNextStartedActivities();

        // Four seconds away: nothing.
        game.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        game.restart().resume();
        assertNull(shadowOf(app).getNextStartedActivity());

        game.pause().stop();
        // Four seconds away relaunched nothing but five seconds does, so the threshold lies
        // between 4 and 5 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        game.restart().resume();
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(MainGameActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(again.getBooleanExtra("justShowStart", false));

        // Built from the relaunch intent with justShowStart set, so closing the splash finishes
        // this activity instead of revealing the game.
        MainGameActivity splashOnly = Robolectric.buildActivity(MainGameActivity.class, again).setup().get();
        StartView splash = splashOnly.findViewById(R.id.start_view);
        // The close label appears only after the ad loads, so the test waits for it.
        await(() -> findText(splash, "关闭") != null);
        findText(splash, "关闭").performClick();
        assertTrue(splashOnly.isFinishing());
    }
}

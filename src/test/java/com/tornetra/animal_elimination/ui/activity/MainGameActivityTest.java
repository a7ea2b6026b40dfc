/*
 * Robolectric tests of the screens at launch. The launcher intent must resolve to
 * MainGameActivity, which shows the game container, asks for phone-state and storage permissions,
 * and cancels its coroutine job when destroyed. TransferActivity only forwards to MainGameActivity
 * and finishes.
 */
package com.tornetra.animal_elimination.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tornetra.animal_elimination.R;

import kotlinx.coroutines.JobKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainGameActivityTest {

    @Test
    public void theLauncherShowsTheGameAndAsksForTheStartPermissions() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launcher = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainGameActivity.class.getName(), launcher.getComponent().getClassName());

        // setup() drives create, start and resume, and the permission request is made during that
        // sequence.
        ActivityController<MainGameActivity> controller = Robolectric.buildActivity(MainGameActivity.class, launcher).setup();
        MainGameActivity activity = controller.get();

        assertNotNull(activity.findViewById(R.id.game_container));
        // Robolectric records a permission request as a started activity for result, with the
        // names in EXTRA_REQUEST_PERMISSIONS_NAMES. assertArrayEquals also checks their order.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));

        // The screen's coroutines end with it.
        controller.destroy();
        // The job in the activity's coroutine context is cancelled only once destroy has run.
        assertTrue(JobKt.getJob(activity.getCoroutineContext()).isCancelled());
    }

    @Test
    public void theTransferPageOpensTheGameAndFinishes() {
        // The forward and the finish both happen inside setup(), so no further lifecycle step is
        // needed.
        TransferActivity activity = Robolectric.buildActivity(TransferActivity.class).setup().get();

        assertEquals(MainGameActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}

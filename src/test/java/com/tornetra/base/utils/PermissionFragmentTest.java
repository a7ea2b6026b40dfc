/*
 * Robolectric tests of how PermissionFragment routes permission results. findOrAddFragment reuses
 * one fragment per activity, and only results carrying the fragment's request code reach the
 * callbacks. All granted gives true, and a denial the system would still explain gives false. A
 * denial with no rationale goes to the always-deny callback with the requested names, or gives
 * false to the result callback when no always-deny callback was passed.
 */
package com.tornetra.base.utils;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionFragmentTest {
    /**
     * Must equal the code the fragment uses itself; results with any other code are ignored.
     */
    private static final int REQUEST_CODE = 23742;
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Boolean> results = new ArrayList<>();
    /**
     * The permission arrays passed to the always-deny callback, one entry per call.
     */
    private final List<String[]> alwaysDenied = new ArrayList<>();

    /**
     * The result callback returns null because its callback type expects a return value. The last
     * argument is a callback that does nothing.
     */
    private PermissionFragment request(boolean withAlwaysDeny) {
        PermissionFragment fragment = PermissionFragment.Companion.findOrAddFragment(activity);
        fragment.requestPermissions(List.of(PHONE, STORAGE), granted -> {
            results.add(granted);
            return null;
        }, withAlwaysDeny ? (permissions, a) -> alwaysDenied.add(permissions) : null, a -> { });
        return fragment;
    }

    @Test
    public void resultsReachTheCallbacksOfTheLatestRequest() {
        PermissionFragment fragment = request(true);
        // A second lookup returns the same fragment instead of adding another.
        assertSame(fragment, PermissionFragment.Companion.findOrAddFragment(activity));

        fragment.onRequestPermissionsResult(REQUEST_CODE, new String[]{PHONE, STORAGE},
                new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertEquals(List.of(true), results);

        // Another request code is not this fragment's.
        fragment.onRequestPermissionsResult(1, new String[]{PHONE}, new int[]{PERMISSION_DENIED});
        assertEquals(List.of(true), results);

        // Denied, but the system would still explain why: an ordinary refusal.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        // PHONE is granted here, so only STORAGE's rationale decides the outcome.
        fragment.onRequestPermissionsResult(REQUEST_CODE, new String[]{PHONE, STORAGE},
                new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        assertEquals(List.of(true, false), results);
        assertTrue(alwaysDenied.isEmpty());
    }

    @Test
    public void aPermissionDeniedForGoodGoesToTheAlwaysDenyCallbackOnly() {
        PermissionFragment fragment = request(true);

        // No rationale is registered for either permission, so both count as denied for good. The
        // result callback is not called.
        fragment.onRequestPermissionsResult(REQUEST_CODE, new String[]{PHONE, STORAGE},
                new int[]{PERMISSION_DENIED, PERMISSION_DENIED});

        assertEquals(1, alwaysDenied.size());
        assertArrayEquals(new String[]{PHONE, STORAGE}, alwaysDenied.get(0));
        assertTrue(results.isEmpty());

        // Without an always-deny callback the result callback hears the refusal.
        request(false).onRequestPermissionsResult(REQUEST_CODE, new String[]{PHONE}, new int[]{PERMISSION_DENIED});
        assertEquals(List.of(false), results);
    }
}

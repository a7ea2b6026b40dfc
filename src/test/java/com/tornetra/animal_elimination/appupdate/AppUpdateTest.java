/*
 * Robolectric tests of the in-app update flow against a local game server. A check shows a dialog,
 * a confirm click starts AppUpdateService, and the test runs the service's onHandleIntent itself
 * so it downloads the APK, reports progress and starts an install activity. setUp clears the
 * singleton manager and FileProvider's static path cache so one test's application never reaches
 * the next, then registers a listener that collects every progress value. The await helper polls
 * while idling the main looper, and the other test classes reuse it.
 */
package com.tornetra.animal_elimination.appupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.tornetra.animal_elimination.R;

import gameserver.GameServer;
import gameserver.GameServerRule;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The rule is built with 2. The first test expects the offered download to be
     * animal_elimination-2.apk holding GameServer.apk(2), and the second test lowers the newest
     * version code to 1 to get no offer.
     */
    @Rule
    public final GameServerRule serverRule = new GameServerRule(2);
    private GameServer server;
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Callback labels in call order, compared against exact lists so that an extra or missing call
     * fails.
     */
    private final List<String> done = new ArrayList<>();
    /**
     * Every fraction the manager reports; a last value of 1f means the download finished.
     */
    private final List<Float> progress = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = serverRule.get();
        // One manager per process, registered with the application it first met.
        Field instance = AppUpdateManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Must run before getInstance below, which then builds a fresh manager bound to this
        // test's application.
        instance.set(null, null);
        // Registered on the fresh instance; a listener set before the reset would be lost with the
        // old manager.
        AppUpdateManager.getInstance().setProgressListener(progress::add);
        // The push service the start started is not this test's.
        shadowOf(app).clearStartedServices();
        // FileProvider keeps the paths of the first application it served.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        // As the device would: free storage, and the download library's content provider.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        // Without GET_PROVIDERS the providers array of the returned PackageInfo is not filled in.
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            if (provider.name.startsWith("com.liulishuo")) {
                // create(provider) passes the manifest's ProviderInfo, so the provider answers on
                // its declared authority.
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                        .create(provider);
            }
        }
    }

    /**
     * Polls at most 200 times with 10 ms sleeps, about two seconds, and never fails on a timeout,
     * so callers assert afterwards. Idling inside the loop runs work that background threads post
     * to the main thread. The last idle also runs posts made after the condition turned true.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs a started AppUpdateService as the system would. */
    private void runService(Intent intent) throws Exception {
        // Robolectric does not run started services, and onHandleIntent is protected, so it is
        // called by reflection on the test thread and finishes before this method returns.
        AppUpdateService service = Robolectric.buildIntentService(AppUpdateService.class, intent).create().get();
        Method handle = AppUpdateService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anOfferedUpdateIsShownDownloadedAndHandedToTheInstaller() throws Exception {
        AppUpdateManager.getInstance().checkUpdate(activity, () -> done.add("closed"));
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("1.0.2", ((TextView) dialog.findViewById(R.id.tv_update_version)).getText().toString());

        dialog.findViewById(R.id.tv_update_confirm).performClick();
        // The confirm click started the service from the activity; its intent carries the URL and
        // the target path.
        Intent start = shadowOf(activity).getNextStartedService();
        String url = start.getStringExtra(AppUpdateManager.EXTRA_DOWNLOAD_URL);
        assertEquals(server.getUrl() + "/download/animal_elimination-2.apk", url);
        runService(start);

        File apk = new File(start.getStringExtra(AppUpdateManager.EXTRA_FILE_PATH));
        assertArrayEquals(GameServer.apk(2), Files.readAllBytes(apk.toPath()));
        assertEquals(Float.valueOf(1f), progress.get(progress.size() - 1));
        // The final progress of 1f shows on the dialog's bar as 100.
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.pb_update_progress)).getProgress());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The close callback waits until the dialog is cancelled, even after the install starts.
        assertTrue(done.isEmpty());

        dialog.findViewById(R.id.tv_update_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("closed"), done);
    }

    @Test
    public void withoutAnUpdateOrWhenTheServerFailsTheCallbackRuns() throws Exception {
        server.setNewestVersionCode(1);
        AppUpdateManager.getInstance().checkUpdate(activity, () -> done.add("no update"));
        await(() -> !done.isEmpty());
        // The same manager checks again, now with the server failing.
        server.setFailing(true);
        AppUpdateManager.getInstance().checkUpdate(activity, () -> done.add("server error"));
        await(() -> done.size() == 2);

        assertEquals(List.of("no update", "server error"), done);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aDownloadedFileWithTheStoredMd5IsInstalledWithoutDownloading() throws Exception {
        File apk = AppUpdateDialog.apkFile(app, server.getUrl() + "/download/animal_elimination-2.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), GameServer.apk(2));
        String url = server.getUrl() + "/download/animal_elimination-2.apk";
        // The preference key is the download URL and the value is the file's MD5 with newlines
        // removed, so the service finds a match and skips the network.
        app.getSharedPreferences("share_data", Context.MODE_PRIVATE).edit()
                .putString(url, AppUpdateService.computeFileMd5(apk).replace("\n", "")).commit();

        runService(new Intent(app, AppUpdateService.class)
                .putExtra(AppUpdateManager.EXTRA_DOWNLOAD_URL, url)
                .putExtra(AppUpdateManager.EXTRA_FILE_PATH, apk.getAbsolutePath()));

        assertTrue(server.getReceived().isEmpty());
        // A single progress value of 1f is reported, with no intermediate steps.
        assertEquals(List.of(1f), progress);
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
    }
}

/*
 * Drives the whole app in one Robolectric test. start runs a local game server and stops it in
 * finally; run sets the device up, launches the first screen and works through the call file.
 * After each step, settle lets the app's work finish and prints what changed. The screen stack is
 * shared: settle pushes the app's own activities as they start and pops finished ones. serverSeen,
 * shownToast, shownDialog and shownDialogDump remember what was printed, so each settle prints
 * only what is new.
 */
package com.tornetra.animal_elimination;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ActivityUtils;
import com.tornetra.animal_elimination.common.ApiUrls;

import gameserver.GameServer;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.UUID;

import org.cocos2dx.javascript.bridge_interface.BaseCocosInterface;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start: Robolectric is the host, and the game server's stand-in runs on this machine
 * (at the property api.url, offering the version code server.newestVersion). It creates AppContext
 * through the manifest, launches the activity of the launcher intent and prints what is resumed and
 * what it shows, and the push client id and OAID in each request's header. Then it makes the game's
 * calls listed in the file named by the property "calls",
 * one a line: the call's name and its JSON; "wait MILLIS" lets that much time pass, "tap TEXT"
 * taps the shown view with that text, "type ID TEXT" types into the view of that id and "show"
 * prints what the screen shows. It prints each answer, each script handed back to the game,
 * what the server receives and what the screen shows. As the system would, it gives the device
 * its Android id, installs the app's content providers and runs the services the app starts.
 * Run with: mvn -B -q test -Dtest=AppStart [-Dcalls=examples/game-calls.txt]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * The newest screen is on top; its controller lets the run pause, resume and destroy it as the
     * system would.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private GameServer server;
    /**
     * The number of received requests already printed.
     */
    private int serverSeen;
    private Toast shownToast;
    private Dialog shownDialog;
    /**
     * The dialog's content as last printed, so a change inside the same dialog is printed too.
     */
    private String shownDialogDump = "";

    @Test
    public void start() throws Exception {
        // Only the URL's port is used; the server listens on that port on this machine.
        String apiUrl = System.getProperty("api.url", ApiUrls.getBaseUrl());
        server = new GameServer(Uri.parse(apiUrl).getPort(), Integer.getInteger("server.newestVersion", 1)).start();
        try {
            run();
        } finally {
            server.stop();
        }
    }

    private void run() throws Exception {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // As the device would: free storage, its Android id (16 hex digits, made once per run), and
        // the content providers the manifest declares.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        // Each provider declared in the manifest is loaded by class name and created with its
        // ProviderInfo, so it gets the manifest's authority.
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                    .create(provider);
        }
        // The services the app's start started (the push SDK's) run before the first screen.
        settle(app);
        // The activity the launcher intent names is the one the system opens first; its class is
        // loaded by name.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcherClass =
                (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        // setup takes the activity through create, start and resume; the controller stays on the
        // stack for a later pause and destroy.
        screens.push(Robolectric.buildActivity(launcherClass, launcher).setup());
        Activity activity = screens.peek().get();
        System.out.println("resumed: " + activity.getClass().getName());
        settle(app);
        // Requesting permissions starts the system's permission screen for a result, and its
        // intent lists the permission names asked for.
        Intent asked = shadowOf(activity).peekNextStartedActivityForResult().intent;
        System.out.println("asks the user for: " + String.join(", ",
                asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
        // Prints the view tree under android.R.id.content, which is the activity's own layout
        // without the window decor.
        System.out.print(dump(activity.getWindow().getDecorView().findViewById(android.R.id.content), ""));

        String calls = System.getProperty("calls");
        if (calls == null) {
            return;
        }
        for (String line : Files.readAllLines(Paths.get(calls))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // Splits at the first run of whitespace and keeps the rest whole, so JSON with spaces
            // survives: login {"a": 1} gives "login" and {"a": 1}.
            String[] parts = line.split("\\s+", 2);
            System.out.println("> " + line);
            if (parts[0].equals("wait")) {
                // idleFor moves the main looper's clock forward by that much, running each posted
                // task that falls due on the way.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(parts[1])));
            } else if (parts[0].equals("show")) {
                // show reads the top of this run's stack, while type and tap use the activity that
                // ActivityUtils reports on top.
                Activity top = screens.peek().get();
                System.out.print(dump(top.getWindow().getDecorView().findViewById(android.R.id.content), "  "));
            } else if (parts[0].equals("type")) {
                String[] field = parts[1].split("\\s+", 2);
                Activity top = ActivityUtils.getTopActivity();
                // The id is looked up by its resource name in the top activity's package, so "type
                // phone 123" fills the view whose id is phone.
                TextView view = top.findViewById(top.getResources().getIdentifier(field[0], "id", top.getPackageName()));
                view.setText(field[1]);
            } else if (parts[0].equals("tap")) {
                Activity top = ActivityUtils.getTopActivity();
                // A showing dialog takes the tap, since it covers the screen; otherwise the top
                // activity's whole window is searched.
                View view = find(shownDialog != null && shownDialog.isShowing()
                        ? shownDialog.getWindow().getDecorView() : top.getWindow().getDecorView(), parts[1]);
                System.out.println(view == null ? "  nothing shows " + parts[1] : "  tapped: " + view.performClick());
            } else {
                // Any other first word is a game call made through the same static entry the game
                // uses. The rest of the line is the JSON, or "" when there is none, which the
                // bridge reads as {}.
                String answer = BaseCocosInterface.callNative(parts[0], parts.length > 1 ? parts[1] : "");
                System.out.println(answer.isEmpty() ? "" : "  = " + answer);
            }
            settle(app);
            // activity is the first screen from the launch, not the current top; other screens are
            // reported when settle closes them.
            if (activity.isFinishing()) {
                System.out.println("  " + activity.getClass().getSimpleName() + " finishes");
            }
        }
        Activity top = screens.peek().get();
        if (!top.isFinishing()) {
            System.out.println("on top: " + top.getClass().getSimpleName());
            System.out.print(dump(top.getWindow().getDecorView().findViewById(android.R.id.content), ""));
        }
    }

    /**
     * Lets the app's work run (main thread, network answers, started services), then prints what
     * came of it.
     */
    private void settle(Application app) throws Exception {
        // Twenty rounds, each idling the main looper, running started services and sleeping 25 ms,
        // give background threads and network answers about 500 ms to post their results.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service;
            // Runs services in the order they were started, including any started by a service run
            // here, until none are left.
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                System.out.println("  system runs service " + service.getComponent().getShortClassName());
                Class<?> type = Class.forName(service.getComponent().getClassName());
                Object instance = Robolectric.buildIntentService(type.asSubclass(IntentService.class), service).create().get();
                // onHandleIntent is protected, so it is called through reflection, on this thread.
                Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(instance, service);
            }
            Thread.sleep(25);
        }
        List<String> received = server.getReceived();
        for (; serverSeen < received.size(); serverSeen++) {
            String request = received.get(serverSeen);
            // Requests longer than 160 characters are cut there and end with an ellipsis.
            System.out.println("  server got: " + (request.length() > 160 ? request.substring(0, 160) + "…" : request));
            // The JSON body begins after the first " {"; a request without one, or a body without
            // phead, prints no header line.
            JSONObject head = request.contains(" {") ? new JSONObject(request.substring(request.indexOf(" {") + 1)).optJSONObject("phead") : null;
            if (head != null) {
                System.out.println("    phead oaid " + head.optString("oaid") + ", gt_cid " + head.optString("gt_cid")
                        + ", gt_type " + head.optString("gt_type"));
            }
        }
        // Compares identity, so a toast prints once, when a different toast has become the latest.
        if (ShadowToast.getLatestToast() != shownToast) {
            shownToast = ShadowToast.getLatestToast();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        String dialogShows = dialog == null || !dialog.isShowing() ? "" : dump(dialog.findViewById(android.R.id.content), "    ");
        // Prints when the dialog changes or what it shows changes, so updates of text or progress
        // inside it show up.
        if (dialog != shownDialog || !dialogShows.equals(shownDialogDump)) {
            shownDialog = dialog;
            shownDialogDump = dialogShows;
            System.out.print(dialogShows.isEmpty() ? "  no dialog\n" : "  dialog:\n" + dialogShows);
        }
        for (String script : Cocos2dxJavascriptJavaBridge.takeEvaluated()) {
            System.out.println("  game runs: " + script);
        }
        // Activities of this app are built and pushed as the system would open them, pausing the
        // screen below; any other start is only printed with its action, component, data and type.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            ComponentName screen = started.getComponent();
            if (screen != null && screen.getPackageName().equals(app.getPackageName())) {
                System.out.println("  system opens " + screen.getShortClassName());
                screens.peek().pause();
                screens.push(Robolectric.buildActivity(Class.forName(screen.getClassName()).asSubclass(Activity.class), started).setup());
            } else {
                System.out.println("  starts: " + started.getAction() + (screen == null ? "" : " " + screen)
                        + (started.getData() == null ? "" : " " + started.getData())
                        + (started.getType() == null ? "" : " " + started.getType()));
            }
        }
        // Finished screens are closed from the top down, each resuming the one below; the bottom
        // screen is always kept.
        while (screens.size() > 1 && screens.peek().get().isFinishing()) {
            System.out.println("  " + screens.peek().get().getClass().getSimpleName() + " closes");
            screens.pop().pause().stop().destroy();
            screens.peek().resume();
        }
    }

    /**
     * A depth-first search for a shown TextView, buttons included, whose text equals the given
     * text exactly. Children are tried last to first, so among overlapping views the one drawn on
     * top wins.
     */
    private static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Writes one line per view, with two more spaces of indent for each level: the class, #id
     * name, quoted text for TextViews, progress with % for ProgressBars, and (hidden) unless
     * visible. For example, a visible TextView with id title showing Hi prints TextView #title
     * "Hi".
     */
    private static String dump(View view, String indent) {
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String progress = view instanceof ProgressBar ? " " + ((ProgressBar) view).getProgress() + "%" : "";
        String shown = view.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        StringBuilder lines = new StringBuilder(indent + view.getClass().getSimpleName() + id + text + progress + shown + "\n");
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                lines.append(dump(group.getChildAt(i), indent + "  "));
            }
        }
        return lines.toString();
    }
}

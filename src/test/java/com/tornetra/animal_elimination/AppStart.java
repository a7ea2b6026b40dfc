package com.tornetra.animal_elimination;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.cocos2dx.javascript.bridge_interface.BaseCocosInterface;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start: Robolectric is the host. It creates AppContext through the manifest, launches
 * the activity of the launcher intent and prints what is resumed and what it shows. Then it makes
 * the game's calls listed in the file named by the property "calls", one a line: the call's name
 * and its JSON ("wait MILLIS" lets that much time pass), and prints each answer and each script
 * handed back to the game.
 * Run with: mvn -B -q test -Dtest=AppStart [-Dcalls=examples/game-calls.txt]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcherClass =
                (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        System.out.println("resumed: " + activity.getClass().getName());
        Intent asked = shadowOf(activity).peekNextStartedActivityForResult().intent;
        System.out.println("asks the user for: " + String.join(", ",
                asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");

        String calls = System.getProperty("calls");
        if (calls == null) {
            return;
        }
        Toast shownToast = ShadowToast.getLatestToast();
        for (String line : Files.readAllLines(Paths.get(calls))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\s+", 2);
            if (parts[0].equals("wait")) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(parts[1])));
            } else {
                String answer = BaseCocosInterface.callNative(parts[0], parts.length > 1 ? parts[1] : "");
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("> " + line + (answer.isEmpty() ? "" : "\n  = " + answer));
            }
            if (ShadowToast.getLatestToast() != shownToast) {
                shownToast = ShadowToast.getLatestToast();
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            }
            for (String script : Cocos2dxJavascriptJavaBridge.takeEvaluated()) {
                System.out.println("  game runs: " + script);
            }
            if (activity.isFinishing()) {
                System.out.println("  " + activity.getClass().getSimpleName() + " finishes");
            }
        }
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
    }

    private static void print(View view, String indent) {
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String shown = view.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + shown);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}

/*
 * Checks KeyboardUtils' ways of showing and hiding the soft keyboard for a focused EditText, read
 * through Robolectric's ShadowInputMethodManager.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInputMethodManager;

@RunWith(RobolectricTestRunner.class)
public class KeyboardUtilsTest {

    @Test
    public void showsAndHidesTheKeyboardForAFocusedEditText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText editText = new EditText(activity);
        activity.setContentView(editText);
        editText.requestFocus();
        ShadowInputMethodManager imm =
                shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));

        // The show is delayed by the given 200 ms, so the keyboard is still hidden at first and
        // shows only after 200 ms of simulated time.
        KeyboardUtils.postShowKeyboard(editText, 200);
        assertFalse(imm.isSoftInputVisible());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertTrue(imm.isSoftInputVisible());

        // Hiding from the view closes the keyboard at once, with no idling needed.
        KeyboardUtils.hideKeyboardFromView(editText);
        assertFalse(imm.isSoftInputVisible());

        KeyboardUtils.showKeyboard(editText);
        // Hiding through the activity also closes a keyboard opened with showKeyboard, without
        // being passed the view.
        KeyboardUtils.hideKeyboard(activity);
        assertFalse(imm.isSoftInputVisible());
    }
}

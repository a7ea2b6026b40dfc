/*
 * Static helpers that show, hide or toggle the soft keyboard through the system
 * InputMethodManager, and that watch a view's layout passes to report when the keyboard appears or
 * goes away. Show and hide skip the call when no input manager is returned, and both hide methods
 * catch and print any exception.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {
    public static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void toggleKeyboard(Context context) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Posts the show onto the view's queue to run after delayMillis; a null view posts nothing.
     */
    public static void postShowKeyboard(final View view, long delayMillis) {
        if (view != null) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.showKeyboard(view);
                }
            }, delayMillis);
        }
    }

    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            // The decor view's root is used, so hiding uses the window token of the activity's
            // whole window.
            View rootView = activity.getWindow().getDecorView().getRootView();
            try {
                InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void hideKeyboardFromView(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void observeKeyboardChanges(final View view, final OnKeyboardChangedListener listener) {
        if (view != null && listener != null) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                // Last height gap seen, starting at -1 so the gap from the first layout pass
                // differs from it.
                int mDiff = -1;
                boolean mLastVisibility = false;
                Rect r = new Rect();

                @Override
                public void onGlobalLayout() {
                    this.r.setEmpty();
                    view.getWindowVisibleDisplayFrame(this.r);
                    int height = this.r.height();
                    int totalHeight = view.getHeight();
                    int diff = totalHeight - height;
                    // The keyboard counts as shown when the visible frame is under 75% of the view height
                    if (this.mDiff != diff && (this.mLastVisibility != ((float) height) / totalHeight < 0.75f)) {
                        this.mLastVisibility = !this.mLastVisibility;
                        listener.onKeyboardChanged(diff, this.mLastVisibility);
                    }
                    // Stored on every pass, even without a report, so later passes compare against
                    // the newest gap.
                    this.mDiff = diff;
                }
            });
        }
    }

    public interface OnKeyboardChangedListener {
        void onKeyboardChanged(int heightDiff, boolean visible);
    }
}

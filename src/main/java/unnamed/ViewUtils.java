/*
 * Small static helpers for views and contexts: treating a drawable or list as empty, detaching a
 * view from its parent, finding the activity behind a context, and clamping numbers.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.List;

public class ViewUtils {
    public static boolean isEmptyDrawable(Drawable drawable) {
        // A ColorDrawable counts as empty only when its colour value is 0, which is fully
        // transparent black.
        if (drawable == null || ((drawable instanceof ColorDrawable) && ((ColorDrawable) drawable).getColor() == 0)) {
            return true;
        }
        return false;
    }

    public static View removeFromParent(View view) {
        if (view == null) {
            return view;
        }
        ViewParent _parent = view.getParent();
        // Only a ViewGroup parent can remove the view; with any other parent, the view is returned
        // still attached.
        if (_parent instanceof ViewGroup) {
            ((ViewGroup) _parent).removeView(view);
        }
        return view;
    }

    public static boolean isEmptyList(List<?> list) {
        return list == null || list.size() <= 0;
    }

    public static Activity getActivity(Context context, int maxDepth) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        int _step = 0;
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            // Up to maxDepth + 1 unwraps are allowed. With maxDepth 0, the context and its base
            // context are checked, and then the fallback call below is returned.
            if (_step <= maxDepth) {
                context = ((ContextWrapper) context).getBaseContext();
                _step++;
            } else {
                return razerdp.basepopup.int_.for__3().do__5();
            }
        }
        return razerdp.basepopup.int_.for__3().do__5();
    }

    /**
     * In all four clamps the min bound is applied last, so it wins when min > max: clampInt(5, 10,
     * 3) takes min(5,3)=3, then max(10,3)=10.
     */
    public static float clampFloat(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }

    public static double clampDouble(double value, double min, double max) {
        return Math.max(min, Math.min(value, max));
    }

    public static int clampInt(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }

    public static long clampLong(long value, long min, long max) {
        return Math.max(min, Math.min(value, max));
    }
}

/*
 * Base class that gives each PopupCallback method a default with no effect, so a subclass
 * overrides only the hooks it needs. The defaults are a zero offset, nothing on shown, false from
 * the touch and measure hooks, and a null location.
 */
package unnamed;

import android.graphics.Point;
import android.view.View;
import android.widget.PopupWindow;

import razerdp.basepopup.BasePopupWindow;

public abstract class PopupCallbackAdapter<P extends BasePopupWindow> implements PopupCallback<P> {
    @Override
    public int getAnimationOffset(int gravity, boolean isHorizontal, int offset) {
        return 0;
    }

    @Override
    public void onPopupShown(P popup, View showView, Point location, int gravity, int margin) {
    }

    @Override
    public boolean onOutsideTouch(P popup, View view, int gravity, int margin) {
        return false;
    }

    @Override
    public boolean onPopupMeasure(P popup, PopupWindow p, View root, int offsetX, int offsetY, int gravity) {
        return false;
    }

    @Override
    public Point computeLocation(P popup, View ref, int offsetX, int offsetY) {
        return null;
    }
}

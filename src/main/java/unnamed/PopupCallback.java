/*
 * Hooks that a BasePopupWindow subclass can be given to compute its location, animation offset,
 * outside-touch handling, shown notification and measuring; two of these hooks are deprecated.
 */
package unnamed;

import android.graphics.Point;
import android.view.View;
import android.widget.PopupWindow;

import razerdp.basepopup.BasePopupWindow;

public interface PopupCallback<P extends BasePopupWindow> {
    @Deprecated
    Point computeLocation(P p, View view, int i, int i2);

    int getAnimationOffset(int i, boolean z, int i2);

    boolean onOutsideTouch(P p, View view, int i, int i2);

    @Deprecated
    void onPopupShown(P p, View view, Point point, int i, int i2);

    boolean onPopupMeasure(P p, PopupWindow popupWindow, View view, int i, int i2, int i3);
}

/*
 * Checks that RoundedBitmapDrawer draws a bitmap stretched to its bounds, with corners cut by a
 * radius. Native graphics mode is used so that pixel colours can be read from the result.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundedBitmapDrawerTest {

    /**
     * Draws a 10×10 red bitmap into bounds covering a 100×100 transparent target, so every pixel
     * that is not transparent comes from the drawer.
     */
    private static Bitmap draw(RoundedBitmapDrawer drawer) {
        Bitmap source = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        Bitmap target = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        drawer.setBounds(new Rect(0, 0, 100, 100));
        drawer.draw(new Canvas(target), new Paint(Paint.ANTI_ALIAS_FLAG), source);
        return target;
    }

    @Test
    public void cornersAreClearAndTheCentreKeepsTheSourceColour() {
        Bitmap drawn = draw(new RoundedBitmapDrawer(30));

        // With radius 30, the corners at (0,0) and (99,99) lie outside the rounded shape and stay
        // transparent.
        assertEquals(Color.TRANSPARENT, drawn.getPixel(0, 0));
        assertEquals(Color.TRANSPARENT, drawn.getPixel(99, 99));
        assertEquals(Color.RED, drawn.getPixel(50, 50));
        // The middle of the top edge, (50,0), lies between the two rounded corners, so it is still
        // drawn red.
        assertEquals(Color.RED, drawn.getPixel(50, 0));
    }

    @Test
    public void aNewBitmapInTheSameBoundsIsDrawnInsteadOfTheFirst() {
        RoundedBitmapDrawer drawer = new RoundedBitmapDrawer(30);
        // After the drawer has drawn red once in these bounds, drawing a blue bitmap must show
        // blue, not red, in the centre.
        draw(drawer);
        Bitmap blue = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        Bitmap target = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);

        drawer.draw(new Canvas(target), new Paint(Paint.ANTI_ALIAS_FLAG), blue);

        assertEquals(Color.BLUE, target.getPixel(50, 50));
    }

    @Test
    public void negativeRadiusDrawsTheWholeBitmap() {
        RoundedBitmapDrawer drawer = new RoundedBitmapDrawer(30);
        // A negative radius cuts no corners, so even (0,0) and (99,99) are drawn red.
        drawer.setRadius(-5);

        Bitmap drawn = draw(drawer);

        assertEquals(Color.RED, drawn.getPixel(0, 0));
        assertEquals(Color.RED, drawn.getPixel(99, 99));
    }
}

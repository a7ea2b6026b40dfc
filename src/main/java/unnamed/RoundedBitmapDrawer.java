/*
 * Draws a bitmap into its set bounds with rounded corners by painting a round rectangle through a
 * cached BitmapShader. Changing the radius or the bounds drops the cache, and a different bitmap
 * rebuilds it on the next draw.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

public class RoundedBitmapDrawer implements BitmapDrawer {
    private final RectF bounds = new RectF();
    private float radius;
    private Shader shader;
    private Bitmap shaderBitmap;

    public RoundedBitmapDrawer(float radius) {
        updateRadius(radius);
    }

    public void setRadius(float radius) {
        updateRadius(radius);
    }

    private void updateRadius(float radius) {
        // Negative radii become 0, and the cache is dropped only when the value really changes.
        float r = Math.max(0.0f, radius);
        if (r != this.radius) {
            this.radius = r;
            this.shader = null;
        }
    }

    public float getRadius() {
        return this.radius;
    }

    public RectF getBounds() {
        return this.bounds;
    }

    @Override
    public void setBounds(Rect bounds) {
        this.bounds.set(bounds);
        this.shader = null;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, Bitmap bitmap) {
        // With no radius, the bitmap is simply scaled into the bounds and the paint's shader is
        // left untouched.
        if (this.radius == 0.0f) {
            canvas.drawBitmap(bitmap, null, this.bounds, paint);
            return;
        }
        if (this.shader == null || this.shaderBitmap != bitmap) {
            this.shaderBitmap = bitmap;
            this.shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            matrix.setTranslate(this.bounds.left, this.bounds.top);
            // Scaling happens before translating: a 100x50 bitmap in bounds (10,20)-(210,120) is
            // scaled by 2 on both axes, then shifted by (10,20).
            matrix.preScale(this.bounds.width() / bitmap.getWidth(), this.bounds.height() / bitmap.getHeight());
            this.shader.setLocalMatrix(matrix);
        }
        // The shader stays set on the caller's paint after drawing.
        paint.setShader(this.shader);
        canvas.drawRoundRect(this.bounds, this.radius, this.radius, paint);
    }
}

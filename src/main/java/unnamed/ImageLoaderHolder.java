/*
 * Holds a replaceable image loader. The default one shows the placeholder at once, reads and
 * decodes the URL on AsyncTaskExecutor, then posts the bitmap to the view.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * The image loader the ad views use: it reads the URL off the main thread and shows the bitmap.
 */
public class ImageLoaderHolder {
    public static ImageLoader loader = (context, url, imageView, placeholderRes) -> {
        // A placeholder of 0 means none, so the view keeps its old image until the download ends.
        if (placeholderRes != 0) {
            imageView.setImageResource(placeholderRes);
        }
        AsyncTaskExecutor.execute(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                Bitmap loaded = bitmap;
                // post hands the update to the view's own thread, the only thread allowed to
                // change it.
                imageView.post(() -> imageView.setImageBitmap(loaded));
            }
        });
    };

    public interface ImageLoader {
        void loadImage(Context context, String url, ImageView imageView, int placeholderRes);
    }
}

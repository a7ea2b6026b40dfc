/*
 * Fetches small images by URL in the background and keeps up to eight decoded bitmaps in one
 * process-wide cache, keyed by an int id. loadBitmap returns at once: it submits a task that
 * downloads the bytes, reads their size, picks a sample factor for roughly 44 dip square, decodes,
 * and stores the result under the id. getBitmap returns null until that task has finished. Both
 * methods reach the map under the instance's monitor.
 */
package com.ss.android.socialbase.appdownloader.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ss.android.socialbase.appdownloader.DipUtils;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.network.HttpResponse;
import com.ss.android.socialbase.downloader.ipc.DownloadOptions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class BitmapCache {
    /**
     * Largest number of bitmaps kept; the map starts with half this capacity, which is 4.
     */
    private static int cacheSize = 8;
    private static volatile BitmapCache instance;
    private LruMap<Integer, Bitmap> bitmapCache = null;

    /**
     * Double-checked locking, which relies on the volatile field so that no thread sees a partly
     * built instance.
     */
    public static BitmapCache getInstance() {
        if (instance == null) {
            synchronized (BitmapCache.class) {
                if (instance == null) {
                    instance = new BitmapCache();
                }
            }
        }
        return instance;
    }


    private BitmapCache() {
        bitmapCache = new LruMap<>(cacheSize, cacheSize / 2);
    }

    /**
     * Synchronized because an access-ordered LinkedHashMap reorders its entries on get, so even a
     * read changes the map.
     */
    public synchronized Bitmap getBitmap(int resId) {
        return bitmapCache.get(resId);
    }


    public void loadBitmap(final int resId, final String url) {
        if (!TextUtils.isEmpty(url)) {
            // Skips the fetch when the id already has a bitmap or the URL is null or empty.
            if (getBitmap(resId) == null) {
                DownloadComponentManager.getDefaultExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        InputStream inputStream = null;
                        ByteArrayOutputStream bos = null;
                        ByteArrayInputStream boundsInput = null;
                        ByteArrayInputStream decodeInput = null;

                        try {
                            HttpResponse response = DownloadComponentManager.executeHttpRequest(true, 0, url, null);
                            if (response == null) {
                                return;
                            }
                            inputStream = response.getInputStream();
                            bos = readStream(inputStream);
                            // Two separate streams over the same bytes, because the bounds pass
                            // consumes the first one and the real decode needs to start from the
                            // beginning again.
                            boundsInput = new ByteArrayInputStream(bos.toByteArray());
                            decodeInput = new ByteArrayInputStream(bos.toByteArray());
                            final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                            // With this flag the decode fills outWidth and outHeight and allocates
                            // no pixels.
                            decodeOptions.inJustDecodeBounds = true;
                            BitmapFactory.decodeStream(boundsInput, null, decodeOptions);
                            float targetSizeDip = 44.0F;
                            int targetSizePx = DipUtils.dipToPx(DownloadComponentManager.getAppContext(), targetSizeDip);
                            // For a 400x300 image on a screen where 44 dip is 132 px, this yields
                            // 2, so the decoded bitmap is 200x150.
                            decodeOptions.inSampleSize = BitmapCache.calculateInSampleSize(targetSizePx, targetSizePx, decodeOptions);
                            decodeOptions.inJustDecodeBounds = false;
                            // Returns null if the bytes cannot be decoded; the null is then
                            // stored, so getBitmap still returns null and a later loadBitmap
                            // fetches again.
                            Bitmap bm = BitmapFactory.decodeStream(decodeInput, null, decodeOptions);
                            synchronized (BitmapCache.this) {
                                BitmapCache.this.bitmapCache.put(resId, bm);
                            }
                        } catch (Exception e2) {
                            // A failure is only printed; nothing is stored, and the finally block
                            // still closes all four streams.
                            e2.printStackTrace();
                        } finally {
                            DownloadOptions.closeStreams(inputStream, bos, boundsInput, decodeInput);
                        }
                    }
                });
            }
        }
    }

    /**
     * Picks the smaller of the rounded width and height ratios, and returns 1 when the image
     * already fits. For 400x300 against 132: round(3.03)=3 and round(2.27)=2, so the result is 2.
     * BitmapFactory rounds non-power-of-two values down, so 3 would act as 2.
     */
    public static int calculateInSampleSize(int reqWidth, int reqHeight, BitmapFactory.Options opts) {
        int width = opts.outWidth;
        int height = opts.outHeight;
        int inSampleSize = 1;
        if (width > reqWidth || height > reqHeight) {
            inSampleSize = Math.min(Math.round(((float) width) / ((float) reqWidth)), Math.round(((float) height) / ((float) reqHeight)));
        }
        return inSampleSize;
    }

    private static class LruMap<K, T> extends LinkedHashMap<K, T> {
        final int maxSize;

        public LruMap(int maxSize, int initialCapacity) {
            // The true argument turns on access order, so each get moves the entry to the
            // most-recent end and eviction removes the least recently used entry.
            super(initialCapacity, 0.75f, true);
            this.maxSize = maxSize;
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<K, T> entry) {
            // Called after each put; once the size passes maxSize, the eldest entry is dropped, so
            // a ninth bitmap evicts the least recently used one.
            return size() > this.maxSize;
        }
    }

    /**
     * Copies the whole stream into memory in 1024-byte chunks until read reports end of stream, so
     * the returned buffer can back several independent input streams.
     */
    private static ByteArrayOutputStream readStream(InputStream inStream) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (true) {
            int read = inStream.read(buffer);
            if (read <= -1) {
                break;
            }
            outStream.write(buffer, 0, read);
        }
        outStream.flush();
        return outStream;
    }
}

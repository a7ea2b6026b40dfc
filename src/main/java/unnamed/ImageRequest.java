/*
 * Builds and runs one asynchronous image load. A Builder collects the settings, and its terminal
 * call constructs an ImageRequest. The request fills in defaults, optionally tags the target view,
 * queues a PreloadTask and submits a worker to the executor from PoolManager. The worker drains
 * the shared task queue, letting each task run against this request and add further tasks, until
 * the queue empties or the request is canceled; failures become an ErrorResult. Results pass
 * through CallbackDispatcher, which sets the bitmap on a still-matching view and forwards to the
 * caller's callback on the main thread or the calling thread.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bytedance.sdk.component.d.byte_;
import com.bytedance.sdk.component.d.goto_;
import com.bytedance.sdk.component.d.int_;
import com.bytedance.sdk.component.d.n;
import com.bytedance.sdk.component.d.new_;
import com.bytedance.sdk.component.d.p;
import com.bytedance.sdk.component.d.this_;

import java.lang.ref.WeakReference;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

public class ImageRequest implements int_ {

    private String url;
    private android.widget.ImageView.ScaleType scaleType;
    private Bitmap.Config config;
    private int width;
    private int height;
    private boolean noCache;
    private boolean fadeIn;
    private p type;
    private n callbackThread;
    private goto_ requestListener;
    private WeakReference<ImageView> targetRef;
    private ImageOptions options;
    private byte_ callback;
    private ImageListener listener;
    private String cacheKey;
    private String tag;
    /**
     * Read by the worker thread on each loop pass and by addTask; volatile so a change made on
     * another thread is seen there.
     */
    private volatile boolean canceled;
    private boolean cacheEnabled = true;
    /**
     * Bound to the main looper, so everything posted here (view updates and main-thread callbacks)
     * runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Copies builder settings and substitutes defaults: default options, type p.BITMAP and
     * callback thread n.MAIN when unset. The caller's callback is wrapped so every result and
     * error passes through CallbackDispatcher.
     */
    private ImageRequest(Builder builder) {
        url = builder.url;
        callback = new CallbackDispatcher(builder.callback);
        // Held weakly, so a pending request does not keep a discarded view alive; it is assigned
        // before bindTag below so the tag can reach the view.
        targetRef = new WeakReference<>(builder.view);
        options = builder.options == null ? ImageOptions.getDefault() : builder.options;
        scaleType = builder.scaleType;
        config = builder.config;
        width = builder.width;
        height = builder.height;
        type = builder.type == null ? p.BITMAP : builder.type;
        callbackThread = builder.callbackThread == null ? n.MAIN : builder.callbackThread;
        requestListener = builder.listener;
        // A null or empty tag leaves both tag and cacheKey null; a non-empty tag also serves as
        // the cache key.
        if (!TextUtils.isEmpty(builder.tag)) {
            bindTag(builder.tag);
            setCacheKey(builder.tag);
        }
        noCache = builder.noCache;
        fadeIn = builder.fadeIn;
        // The queue already exists here because field initializers run before the constructor
        // body; PreloadTask is the first task the worker polls.
        tasks.add(new PreloadTask());
    }

    public String getUrl() {
        return url;
    }

    public ImageOptions getOptions() {
        return options;
    }

    public byte_ getCallback() {
        return callback;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public String getTag() {
        return tag;
    }

    // Stores the tag on the target view so a late result can be matched against it
    public void bindTag(String tag) {
        // When the view has been collected nothing is written to it, but the tag is still recorded
        // for later matching.
        if( targetRef != null && targetRef.get() != null){
            targetRef.get().setTag(1094453505, tag);
        }
        this.tag = tag;
    }


    public android.widget.ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public Bitmap.Config getConfig() {
        return config;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public p getType() {
        return type;
    }

    public boolean isNoCache() {
        return noCache;
    }

    public boolean isFadeIn() {
        return fadeIn;
    }
    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }
    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public ImageListener getListener() {
        return listener;
    }

    public void setListener(ImageListener listener) {
        this.listener = listener;
    }

    /**
     * Shared between the worker and any caller of addTask; LinkedBlockingQueue keeps concurrent
     * add and poll consistent.
     */
    private Queue<ImageTask> tasks = new LinkedBlockingQueue<>();

    /**
     * Returns false once canceled; otherwise the task runs after those already queued, within the
     * same worker loop.
     */
    public boolean addTask(ImageTask task) {
        if (canceled) {
            return false;
        }
        return tasks.add(task);
    }

    /**
     * Stays null if no executor is available or submission throws.
     */
    Future<?> future;

    /**
     * Submits a single worker that runs queued tasks one at a time in FIFO order. Returns this
     * whether or not anything was submitted.
     */
    private int_ execute() {
        try {
            final ExecutorService executorService;
            executorService = PoolManager.getInstance().getExecutorService();
            if (executorService != null) {
                future = executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Cancellation is checked before each poll, so it takes effect between
                            // tasks, not in the middle of one.
                            while (!canceled) {
                                ImageTask task = tasks.poll();
                                if (task == null) {
                                    break;
                                }
                                // The request listener hears the task name before and after each
                                // task runs.
                                if( requestListener != null ){
                                    requestListener.a(task.getName(), ImageRequest.this);
                                }
                                task.process(ImageRequest.this);
                                if( requestListener != null ){
                                    requestListener.b(task.getName(), ImageRequest.this);
                                }
                            }
                            // Reached both when the queue empties and on cancel; only the cancel
                            // case reports code 1003.
                            if (canceled) {
                                fail(1003, "canceled", null);
                            }
                        } catch (Throwable e) {
                            fail(2000, e.getMessage(), e);
                            if( requestListener != null ){
                                requestListener.b("exception", ImageRequest.this);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.e("ImageRequest", e.getMessage());
            ErrorReporter.report(e.getMessage());
        }
        return this;
    }

    /**
     * Processes the ErrorResult directly on the current thread, then clears the queue so no
     * remaining task runs.
     */
    private void fail(int id, String message, Throwable throwable) {
        new ErrorResult(id, message, throwable).process(this);
        tasks.clear();
    }

    /**
     * Each setter returns the builder. do__5 and do__4 are terminal: every call creates and starts
     * a new request, so calling one again starts another load.
     */
    public static class Builder implements new_ {
        private String url;
        private byte_ callback;
        private ImageView view;
        private ImageOptions options;
        private android.widget.ImageView.ScaleType scaleType;
        private Bitmap.Config config;
        private int width;
        private int height;
        private n callbackThread;
        private p type;
        private goto_ listener;
        private String tag;
        private boolean noCache;

        private boolean fadeIn;

        public new_ setUrl(String url) {
            this.url = url;
            return this;
        }

        @Override
        public new_ if__4(String tag) {
            this.tag = tag;
            return this;
        }

        @Override
        public new_ do__8(android.widget.ImageView.ScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        @Override
        public new_ do__7(Bitmap.Config config) {
            this.config = config;
            return this;
        }

        @Override
        public new_ do__6(int width) {
            this.width = width;
            return this;
        }

        @Override
        public new_ if__3(int height) {
            this.height = height;
            return this;
        }

        @Override
        public new_ do__10(p type) {
            this.type = type;
            return this;
        }

        @Override
        public new_ do__9(goto_ listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public new_ do__11(boolean fadeIn) {
            this.fadeIn = fadeIn;
            return this;
        }

        /**
         * Starts a request that reports only to the callback, with no target view.
         */
        @Override
        public int_ do__5(byte_ callback) {
            this.callback = callback;
            return new ImageRequest(this).execute();
        }

        /**
         * Starts a request that loads into the view; the view only receives the bitmap when a tag
         * was set, because the dispatcher matches tags.
         */
        @Override
        public int_ do__4(ImageView view) {
            this.view = view;
            return new ImageRequest(this).execute();
        }
    }

    /**
     * Routes each result: a matching view gets the bitmap first, then the delegate is called on
     * the configured thread; a null delegate is skipped.
     */
    private class CallbackDispatcher implements byte_ {

        private byte_ delegate;

        public CallbackDispatcher(byte_ callback) {
            delegate = callback;
        }

        @Override
        public void a(final this_ result) {
            final ImageView imageView = targetRef.get();
            // The view is set only while it is alive, the type is p.BITMAP and its tag still
            // equals this request's tag, so a view rebound to a newer request ignores an older
            // result.
            if( imageView != null && type == p.BITMAP && isTagMatching(imageView)){
                final Bitmap bitmap = (Bitmap)result.if__3();
                // Posted to the main looper because this method may run on the worker thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
            // With n.MAIN the delegate runs later on the main thread, after the view update posted
            // above; otherwise it runs immediately on the calling thread.
            if ( callbackThread == n.MAIN) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (delegate != null) {
                            delegate.a(result);
                        }
                    }
                });
            } else {
                if (delegate != null) {
                    delegate.a(result);
                }
            }
        }

        private boolean isTagMatching(ImageView imageView) {
            if( imageView != null ){
                Object tag =  imageView.getTag(1094453505);
                // A request without a tag never matches, since equals against a null tag is false.
                return tag != null && tag.equals(ImageRequest.this.tag);
            }
            return false;
        }

        @Override
        public void a(final int code, final String message, final Throwable throwable) {
            if (callbackThread == n.MAIN) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (delegate != null) {
                            delegate.a(code, message, throwable);
                        }
                    }
                });
            } else {
                if (delegate != null) {
                    delegate.a(code, message, throwable);
                }
            }

        }

    }

}

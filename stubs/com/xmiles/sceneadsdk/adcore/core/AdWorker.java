// Stand-in for the xmiles ad SDK's AdWorker (not served; an ad service is not rebuilt). It serves a
// placeholder ad: a solid orange shape marked "广告" in the container given, or, when there is none
// (video), in the SDK's own video screen (RewardVideoActivity), which it opens. Its eCPM and source
// are the settings ad.ecpm and ad.source (system properties), and a load answers after ad.loadMillis
// (default at once); setFailing makes every load fail. A
// video plays for ad.videoMillis, then finishes its video and reward; tapping an ad is a click, and
// its 关闭 control (or close()) ends it and closes the video screen.
package com.xmiles.sceneadsdk.adcore.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xmiles.sceneadsdk.base.common.ad.SceneAdRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

public class AdWorker {
    private static boolean failing;
    /** The worker whose video the video screen opened for it shows. */
    static AdWorker playing;

    private final Activity activity;
    private final SceneAdRequest request;
    private final AdWorkerParams params;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IAdListener listener;
    private boolean loaded;
    private View shownView;
    private Activity videoScreen;

    public AdWorker(Activity activity, SceneAdRequest request, AdWorkerParams params) {
        this(activity, request, params, null);
    }

    public AdWorker(Activity activity, SceneAdRequest request, AdWorkerParams params, IAdListener listener) {
        this.activity = activity;
        this.request = request;
        this.params = params;
        this.listener = listener;
    }

    /** Makes every later load fail (true) or fill (false). */
    public static void setFailing(boolean fail) {
        failing = fail;
    }

    public void setAdListener(IAdListener listener) {
        this.listener = listener;
    }

    public AdWorkerParams getParams() {
        return params;
    }

    public void load() {
        loaded = false;
        handler.postDelayed(() -> {
            if (listener == null) {
                return;
            }
            if (failing) {
                listener.onAdFailed("no ad for position " + request.getAdPosition());
            } else {
                loaded = true;
                listener.onAdLoaded();
            }
        }, Long.getLong("ad.loadMillis", 0L));
    }

    public void show(Activity showActivity) {
        if (listener == null) {
            return;
        }
        if (!loaded || showActivity == null || showActivity.isFinishing()) {
            listener.onAdShowFailed();
            return;
        }
        loaded = false;
        ViewGroup container = params == null ? null : params.getBannerContainer();
        if (container == null) {
            playing = this;
            showActivity.startActivity(new Intent(showActivity, RewardVideoActivity.class));
            return;
        }
        shownView = placeholder(showActivity);
        container.addView(shownView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        listener.onAdShowed();
    }

    /** The video screen has opened: the video shows there and plays to its reward. */
    void play(Activity screen) {
        videoScreen = screen;
        shownView = placeholder(screen);
        screen.setContentView(shownView);
        listener.onAdShowed();
        handler.postDelayed(() -> {
            listener.onVideoFinish();
            listener.onStimulateSuccess();
            listener.onRewardFinish();
        }, Long.getLong("ad.videoMillis", 15000L));
    }

    /** The user closes the ad. */
    public void close() {
        handler.removeCallbacksAndMessages(null);
        if (shownView != null && shownView.getParent() != null) {
            ((ViewGroup) shownView.getParent()).removeView(shownView);
            shownView = null;
            listener.onAdClosed();
        }
        if (videoScreen != null) {
            videoScreen.finish();
            videoScreen = null;
        }
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    /** An orange shape marked 广告, a tap on which is a click, with a 关闭 control that closes the ad. */
    private View placeholder(Activity activity) {
        float density = activity.getResources().getDisplayMetrics().density;
        FrameLayout view = new FrameLayout(activity);
        view.setMinimumHeight((int) (60 * density));
        view.setBackgroundColor(Color.rgb(0xF5, 0x7C, 0x00));
        view.setOnClickListener(v -> listener.onAdClicked());
        TextView label = new TextView(activity);
        label.setText("广告");
        label.setTextColor(Color.WHITE);
        view.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView close = new TextView(activity);
        close.setText("关闭");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(Color.rgb(0x42, 0x42, 0x42));
        int padding = (int) (8 * density);
        close.setPadding(padding, padding, padding, padding);
        close.setOnClickListener(v -> close());
        view.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return view;
    }

    public EcpmInfo getEcpmInfo() {
        return loaded || shownView != null ? new EcpmInfo() : null;
    }

    public EcpmInfo getAdInfo() {
        return getEcpmInfo();
    }

    public AdLoader getAdLoader() {
        return new AdLoader();
    }

    /** The native (feed) data of the placeholder ad: its image is written to the cache. */
    public AdData getAdData() {
        if (!loaded) {
            return null;
        }
        File image = new File(activity.getCacheDir(), "placeholder_ad.png");
        if (!image.exists()) {
            Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(0xF5, 0x7C, 0x00));
            try (FileOutputStream out = new FileOutputStream(image)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (java.io.IOException e) {
                return null;
            }
        }
        return new AdData(image.toURI().toString());
    }

    public static class EcpmInfo {
        public double getEcpm() {
            return Double.parseDouble(System.getProperty("ad.ecpm", "12.5"));
        }
    }

    public static class AdLoader {
        public String getSourceType() {
            return System.getProperty("ad.source", "placeholder");
        }
    }

    public class AdData {
        private final String imageUrl;

        AdData(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public List<String> getImageUrlList() {
            return Collections.singletonList(imageUrl);
        }

        public String getDescription() {
            return "广告 " + request.getAdPosition();
        }

        /** The SDK's tag image; the stand-in has none. */
        public int getAdTag() {
            return 0;
        }

        /** The ad is on screen in container; a tap on clickView is a click. */
        public void registerView(ViewGroup container, View clickView) {
            clickView.setOnClickListener(v -> listener.onAdClicked());
            handler.post(() -> listener.onAdShowed());
        }
    }
}

/*
 * Loads banner ads and places them on a root view, one AdWorker per "position" string taken from
 * JSON requests. loadAdView creates or reuses the worker and its screen-wide FrameLayout
 * container, then attaches a listener. The listener reports status codes to the callback as JSON
 * strings: 1 loaded, 9 size measured, 2 failed, 3 clicked, 4 showed, 6 closed. On load, the
 * container is attached to the root, kept INVISIBLE while it is measured, and the ad is shown into
 * it. showAdView then moves and reveals the container, and hideAdView sets it GONE. destroy sets
 * the isDestory flag that onAdLoaded and hideAdView check, empties the root view and forgets all
 * workers.
 */
package org.cocos2dx.feed_display_support;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xmiles.sceneadsdk.adcore.ad.listener.AdListener;
import com.xmiles.sceneadsdk.adcore.core.AdWorker;
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams;
import com.xmiles.sceneadsdk.base.common.ad.SceneAdRequest;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;
import com.tornetra.base.qmui.DisplayUtils;

import java.util.HashMap;

import org.cocos2dx.event.CocosEvent;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MainThreadRunner;
import unnamed.NullCheck;

/**
 * banner等广告支持
 *
 */
public class BannerAdDisplaySupport {
    /**
     * Log tag; it follows the runtime class name, so a subclass logs under its own name.
     */
    final String TAG = getClass().getSimpleName();
    /**
     * 根布局
     */
    final ViewGroup mRootView;
    /**
     * feed广告使用的广告woker
     */
    final HashMap<String, AdWorker> mAdWorkersForNative = new HashMap<>(10);

    /**
     * feed广告加载状态
     */
    final HashMap<String, Boolean> mAdLoadedForNative = new HashMap<>(10);
    /**
     * 当前activity
     */
    final Activity mCurrentActivity;
    /**
     * 是否已销毁
     */
    boolean isDestory;

    /**
     * The root view receives every ad container, and the activity is used to create workers and to
     * convert between dp and px.
     */
    public BannerAdDisplaySupport(ViewGroup rootView, Activity currentActivity) {
        mRootView = rootView;
        this.mCurrentActivity = currentActivity;
    }

    /**
     * 加载一个feed广告
     *
     * @param jsonObject obj
     */
    public void loadAdView(JSONObject jsonObject, IFeedAdCallBack callBack) {
        NullCheck.of(jsonObject).ifPresent(js -> {
            // Stops before any worker or container is created against an activity that is going
            // away.
            if (mCurrentActivity.isFinishing() || mCurrentActivity.isDestroyed()) {
                return;
            }

            // A missing "position" becomes the empty string, so all such requests share one worker
            // keyed by "". The width defaults to 0 and is used only in the log message below.
            String position = jsonObject.optString("position");
            int width = jsonObject.optInt("width");
            // This single result object is shared by every callback of this load, and each
            // callback overwrites "status". A later message therefore keeps fields from earlier
            // ones; for example, onAdShowed sent after status 9 still carries the width and
            // height.
            JSONObject result = new JSONObject();
            try {
                result.put("position", position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AdWorker adWorker = mAdWorkersForNative.get(position);
            // Marks the position as not loaded until onAdLoaded sets it to true again.
            mAdLoadedForNative.put(position, false);
            // 广告加载
            if (adWorker == null) {
                FrameLayout adContainer = new FrameLayout(mCurrentActivity);
                adContainer.setLeft(0);
                // Gives the container the full screen width (index 0 of getScreenSize) before any
                // layout pass.
                adContainer.setRight(DisplayUtils.getScreenSize(mCurrentActivity)[0]);

                AdWorkerParams params = new AdWorkerParams();
                params.setBannerContainer(adContainer);
                adWorker = new AdWorker(
                        mCurrentActivity,
                        new SceneAdRequest(position),
                        params);
                mAdWorkersForNative.put(position, adWorker);
            }

            adWorker.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Load results that arrive after destroy are dropped. The other callbacks
                    // below do not check this flag and still report.
                    if (isDestory) {
                        return;
                    }
                    mAdLoadedForNative.put(position, true);
                    try {
                        result.put("status", 1);
                    } catch (JSONException ignore) {
                    }
                    LogUtils.logi(TAG, "onAdLoaded");

                    if (callBack != null) {
                        callBack.call(result.toString());
                    }
                    // 显示出来布局
                    NullCheck.of(mAdWorkersForNative.get(position)).ifPresent(worker ->
                            NullCheck.of(worker.getParams().getBannerContainer()).ifPresent(adContainer -> {
                                // The container is attached only once, as MATCH_PARENT width (-1)
                                // and WRAP_CONTENT height (-2), so reloading a position does not
                                // add it twice.
                                if (adContainer.getParent() == null) {
                                    // 添加到内容布局上
                                    mRootView.addView(adContainer, -1, -2);
                                }
                                // INVISIBLE still takes part in layout, so the container gets a
                                // real size without appearing until showAdView.
                                adContainer.setVisibility(View.INVISIBLE);
                                // The posted block runs after layout, so getWidth and getHeight
                                // are measured values. It reports status 9 with both sizes
                                // converted to dp by px2dp.
                                adContainer.post(() -> {
                                    try {
                                        result.put("status", 9);
                                        result.put("width", DisplayUtils.px2dp(mCurrentActivity, adContainer.getWidth()));
                                        int height = adContainer.getHeight();
                                        result.put("height", DisplayUtils.px2dp(mCurrentActivity, adContainer.getHeight()));
                                        // The log shows the requested width and the height in px,
                                        // not the dp values that were sent.
                                        LogUtils.logi(TAG, "Banner宽高确认了, 广告位： " + position + ", 宽：" + width + ", 高：" + height);
                                        if (callBack != null) {
                                            callBack.call(result.toString());
                                        }
                                    } catch (JSONException ignore) {
                                    }
                                });
                                // Runs before the posted size check, which only executes once this
                                // call has returned.
                                worker.show(mCurrentActivity);
                            }));
                }

                @Override
                public void onAdFailed(String s) {
                    try {
                        result.put("status", 2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (callBack != null) {
                        callBack.call(result.toString());
                    }
                    LogUtils.logi(TAG, "onAdFailed " + s);
                }

                @Override
                public void onAdClicked() {
                    LogUtils.logi(TAG, "onAdClicked");
                    // Posts the click event so listeners elsewhere can skip the start-ad
                    // background.
                    EventBus.getDefault().post(new CocosEvent(CocosEvent.WHAT_DO_NOT_SHOW_START_AD_BACKGROUND));
                    try {
                        result.put("status", 3);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (callBack != null) {
                        callBack.call(result.toString());
                    }
                }

                @Override
                public void onAdShowed() {
                    try {
                        result.put("status", 4);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (callBack != null) {
                        callBack.call(result.toString());
                    }
                    LogUtils.logi(TAG, "onAdShowed");
                }

                @Override
                public void onAdClosed() {
                    try {
                        result.put("status", 6);
                    } catch (JSONException ignore) {
                    }
                    if (callBack != null) {
                        callBack.call(result.toString());
                    }
                    LogUtils.logi(TAG, "onAdClosed");
                }
            });
            // The listener is set before loading starts, so the first events already go to this
            // request's callback.
            adWorker.load();
        });
    }

    /**
     * 显示广告位
     */
    public void showAdView(JSONObject jsonObject) {
        // x and y are read as dp values. Missing keys give 0, which selects the bottom-anchored
        // branch below.
        NullCheck.of(jsonObject).ifPresent(js -> {
            int x = jsonObject.optInt("x");
            int y = jsonObject.optInt("y");
            String position = jsonObject.optString("position");
            // The loaded map is not consulted, so the container can be revealed as soon as a
            // worker exists for the position.
            AdWorker adWorker = mAdWorkersForNative.get(position);
            if (adWorker != null) {
                // The view changes are handed to MainThreadRunner.post rather than done in the
                // caller's thread.
                MainThreadRunner.post(() -> {
                    ViewGroup bannerContainer = adWorker.getParams().getBannerContainer();
                    NullCheck.of(bannerContainer).ifPresent(v -> {
                        // A positive y places the container at the given dp coordinates. A
                        // zero-duration animation makes the move take effect at once.
                        if (y > 0) {
                            if (bannerContainer != null) {
                                // 位移动画
                                bannerContainer.animate().setDuration(0L)
                                        .x(DisplayUtils.dp2px(mCurrentActivity, x))
                                        .y(DisplayUtils.dp2px(mCurrentActivity, y))
                                        .start();
                                // 显示
                                bannerContainer.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (bannerContainer != null) {
                                // With y of 0 or less, the container's top goes to screen height
                                // minus 45 dp. For example, if 45 dp converts to 135 px on a 2000
                                // px screen, the top lands at 1865.
                                int height = DisplayUtils.dp2px(mCurrentActivity, 45);
                                // 位移动画
                                bannerContainer.animate().setDuration(0L).
                                        x(DisplayUtils.dp2px(mCurrentActivity, x))
                                        .y(DisplayUtils.getScreenSize(mCurrentActivity)[1] - height)
                                        .start();
                                // 显示
                                bannerContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }, false);
            }
        });

    }

    /**
     * 隐藏广告位
     */
    public void hideAdView(JSONObject jsonObject) {
        MainThreadRunner.post(() -> {
            // Checked inside the posted block, so a hide queued before destroy does nothing once
            // it runs.
            if (isDestory) {
                return;
            }
            String position = jsonObject.optString("position");
            AdWorker adWorker = mAdWorkersForNative.get(position);
            if (adWorker != null) {
                ViewGroup bannerContainer = adWorker.getParams().getBannerContainer();
                if (bannerContainer != null) {
                    // GONE takes the container out of layout as well as hiding it.
                    bannerContainer.setVisibility(View.GONE);
                }
            }
        }, false);
    }

    /**
     * Removes every child of the root view, not only ad containers, and forgets all workers. After
     * this, show and hide find no worker. The loaded map is left as it is.
     */
    public void destroy() {
        isDestory = true;
        if (mRootView != null) {
            mRootView.removeAllViews();
        }
        mAdWorkersForNative.clear();
    }
}

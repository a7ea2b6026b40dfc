/*
 * Loads native feed ads, one AdWorker per "position" string, and draws them itself with
 * layout_ad_view inside a container added to mAdsContainer. When an ad loads, it reports status 1
 * with eCPM if available. It then fills in image, title and tag, registers the container with the
 * ad data, parks the container off-screen and invisible, and reports status 9 with its size. Other
 * callbacks report 2 failed, 3 clicked, 4 showed and 6 closed through one shared result object.
 * showAdView only moves and reveals a container whose load flag is true, and it uses raw pixel
 * coordinates. hideAdView sets the container GONE, and destroy flags the instance, empties and
 * drops the container, and forgets the workers.
 */
package org.cocos2dx.feed_display_support;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xmiles.sceneadsdk.adcore.ad.listener.AdListener;
import com.xmiles.sceneadsdk.adcore.core.AdWorker;
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams;
import com.xmiles.sceneadsdk.base.common.ad.SceneAdRequest;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;

import java.util.HashMap;

import org.cocos2dx.R;
import org.cocos2dx.event.CocosEvent;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ImageLoaderHolder;
import unnamed.MainThreadRunner;

/**
 * FeedAdDisplaySupport
 *
 */
public class FeedAdDisplaySupport {
    private static final String TAG = "FeedAdDisplaySupport";

    /**
     * feed广告使用的广告woker
     */
    private HashMap<String, AdWorker> mAdWorkersForNative = new HashMap<>();

    /**
     * feed广告加载状态
     */
    private HashMap<String, Boolean> mAdLoadedForNative = new HashMap<>();

    /**
     * 加载广告的容器
     */
    private ViewGroup mAdsContainer;
    /**
     * 是否已销毁
     */
    private boolean isDestory;
    /**
     * 当前activity
     */
    private Activity mContext;

    /**
     * mAdsContainer is where ad containers are attached; destroy sets it to null. The activity is
     * used to build workers and to inflate layouts.
     */
    public FeedAdDisplaySupport(ViewGroup mAdsContainer, Activity context) {
        this.mAdsContainer = mAdsContainer;
        this.mContext = context;
    }

    /**
     * 加载一个feed广告
     *
     * @param jsonObject obj
     * @param callBack
     */
    public void loadAdView(JSONObject jsonObject, IFeedAdCallBack callBack) throws JSONException {
        // A null request or context does nothing. The only checked exception that can escape is
        // from result.put below.
        if (jsonObject == null || mContext == null)
            return;
        String position = jsonObject.optString("position");
        // Unlike the banner class, width is in pixels and is used directly as the layout width; a
        // missing width gives 0.
        int width = jsonObject.optInt("width");
        JSONObject result = new JSONObject();
        result.put("position", position);
        AdWorker adWorker = mAdWorkersForNative.get(position);
        // A map entry is written before a worker can exist, so any position in the worker map also
        // has a loaded flag. showAdView relies on this when it unboxes the flag.
        mAdLoadedForNative.put(position, false);
        // 广告加载
        if (adWorker == null) {
            FrameLayout container = new FrameLayout(mContext);
            // Initial bounds are set only for a positive width; otherwise the container keeps its
            // default bounds.
            if (width > 0) {
                container.setLeft(0);
                container.setRight(width);
            }
            AdWorkerParams params = new AdWorkerParams();

            params.setBannerContainer(container);
            adWorker = new AdWorker(
                    mContext,
                    new SceneAdRequest(position),
                    params);
            mAdWorkersForNative.put(position, adWorker);
        }
        // Replaces any earlier listener on a reused worker, so only the newest callback and width
        // are used.
        adWorker.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (isDestory) {
                    return;
                }
                // Looks the worker up again from the map and shadows the outer variable.
                AdWorker adWorker = mAdWorkersForNative.get(position);
                mAdLoadedForNative.put(position, true);
                try {
                    result.put("status", 1);
                    // eCPM is added only when the worker has eCPM info.
                    if (adWorker != null && adWorker.getEcpmInfo() != null) {
                        result.put("ecpm", adWorker.getEcpmInfo().getEcpm());
                    }
                } catch (JSONException ignore) {
                }
                // Status 1 is sent before the custom view is built, so the callback can run before
                // the container exists.
                if (callBack != null) {
                    callBack.call(result.toString());
                }

                // 包含广告
                if (adWorker != null) {
                    AdWorkerParams params = adWorker.getParams();
                    ViewGroup adsContainer = mAdsContainer;
                    // Stops here after destroy has set the container to null.
                    if (adsContainer == null) {
                        return;
                    }
                    if (params != null) {

                        ViewGroup bannerContainer = params.getBannerContainer();

                        if (bannerContainer != null) {

                            // Attached only once. A width of 0 is passed here, but the layout
                            // width below replaces it.
                            if (bannerContainer.getParent() == null) {
                                // 添加到广告容器上
                                adsContainer.addView(bannerContainer, width, -2);
                            }
                            // Clears the previous inflated layout so that reloading a position
                            // does not stack copies.
                            bannerContainer.removeAllViews();

                            ViewGroup.LayoutParams layoutParams = bannerContainer.getLayoutParams();
                            // A positive width is used as exact pixels, for example 600 gives 600
                            // px. A width of 0 or less becomes -1 (MATCH_PARENT).
                            layoutParams.width = width > 0 ? width : -1;
                            bannerContainer.setLayoutParams(layoutParams);
                            // 自己填充布局
                            LayoutInflater.from(mContext).inflate(R.layout.layout_ad_view, bannerContainer);
                            ImageView iv_ad_image = bannerContainer.findViewById(R.id.iv_ad_image);
                            TextView tv_ad_title = bannerContainer.findViewById(R.id.tv_ad_title);
                            ImageView iv_ad_tag = bannerContainer.findViewById(R.id.iv_ad_tag);

                            ImageView iv_ad_close = bannerContainer.findViewById(R.id.iv_ad_close);
                            // 注册关闭
                            iv_ad_close.setOnClickListener(v -> {
                                if (bannerContainer != null) {
                                    bannerContainer.setVisibility(View.GONE);
                                }
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            });

                            // The view is filled in and registered only when at least one image
                            // URL exists. Otherwise the inflated layout stays empty and
                            // registerView is not called.
                            if (adWorker.getAdData() != null
                                    && adWorker.getAdData().getImageUrlList() != null
                                    && adWorker.getAdData().getImageUrlList().size() > 0) {
                                String title = adWorker.getAdData().getDescription();
                                String url = adWorker.getAdData().getImageUrlList().get(0);
                                // The tag is treated as a drawable resource id and is applied only
                                // when it is greater than 0.
                                int icon = adWorker.getAdData().getAdTag();
                                ImageLoaderHolder.loader.loadImage(mContext, url, iv_ad_image, 0);
                                tv_ad_title.setText(TextUtils.isEmpty(title) ? "" : title);
                                if (icon > 0) {
                                    iv_ad_tag.setImageResource(icon);
                                }
                                adWorker.getAdData().registerView(bannerContainer, bannerContainer);
                            }
                            // Kept invisible and shifted right by screen width plus 100 px, so it
                            // stays out of sight while it is measured. showAdView's x() later sets
                            // the translation to an absolute position.
                            bannerContainer.setVisibility(View.INVISIBLE);
                            bannerContainer.animate().translationX(ScreenUtils.getScreenWidth() + 100).setDuration(0).start();
                            // After layout, reports status 9 with the requested width (0 if none
                            // was given) and the measured height, both in px.
                            bannerContainer.post(() -> {
                                try {
                                    result.put("status", 9);
                                    result.put("width", width);
                                    result.put("height", bannerContainer.getHeight());
                                    if (callBack != null) {
                                        callBack.call(result.toString());
                                    }
                                } catch (JSONException ignore) {
                                }
                            });

                        }
                    }

                }
            }

            @Override
            public void onAdFailed(String s) {
                // Unlike the banner class, failures after destroy are dropped.
                if (isDestory) {
                    return;
                }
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
                // Posts the click event so listeners elsewhere can skip the start-ad background.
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
        // Starts loading after the listener is attached; the results arrive through the callbacks
        // above.
        adWorker.load();
    }

    /**
     * 显示广告位
     */
    public void showAdView(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }
        // x and y are raw pixels and default to 0.
        int x = jsonObject.optInt("x");
        int y = jsonObject.optInt("y");
        String position = jsonObject.optString("position");
        AdWorker adWorker = mAdWorkersForNative.get(position);
        if (adWorker != null) {
            // Show requests that arrive before onAdLoaded, or during a reload, are ignored.
            if (mAdLoadedForNative.get(position)) {
                MainThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestory) {
                            return;
                        }
                        AdWorkerParams params = adWorker.getParams();
                        if (params != null) {
                            ViewGroup bannerContainer = params.getBannerContainer();
                            if (bannerContainer != null) {
                                // 位移动画
                                bannerContainer.animate().setDuration(0).x(x).y(y).start();
                                // 显示
                                bannerContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }, false);
            }
        }
    }

    /**
     * 隐藏广告位
     */
    public void hideAdView(JSONObject jsonObject) throws JSONException {
        // The request object is read inside the posted block, so it is read when the block runs,
        // not when hideAdView is called.
        MainThreadRunner.post(new Runnable() {
            @Override
            public void run() {
                if (isDestory) {
                    return;
                }
                if (mAdWorkersForNative == null) return;
                String position = jsonObject.optString("position");
                AdWorker adWorker = mAdWorkersForNative.get(position);
                if (adWorker != null) {
                    ViewGroup bannerContainer = adWorker.getParams().getBannerContainer();
                    if (bannerContainer != null) {
                        bannerContainer.setVisibility(View.GONE);
                    }
                }
            }
        }, false);
    }

    /**
     * Empties and drops the ad container, so a later onAdLoaded returns before touching views, and
     * forgets all workers. The loaded map is left as it is.
     */
    public void destroy() {
        isDestory = true;
        if (mAdsContainer != null) {
            mAdsContainer.removeAllViews();
        }
        mAdsContainer = null;
        if (mAdWorkersForNative != null) {
            mAdWorkersForNative.clear();
        }
    }
}

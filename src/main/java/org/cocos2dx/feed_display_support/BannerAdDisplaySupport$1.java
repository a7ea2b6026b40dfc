package org.cocos2dx.feed_display_support;

import android.view.View;

import com.xmiles.sceneadsdk.adcore.ad.listener.AdListener;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;
import com.tornetra.base.qmui.DisplayUtils;

import org.cocos2dx.event.CocosEvent;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NullCheck;

/**
 * Load listener for one banner position. Each stage goes to callBack as JSON with the position and
 * a status: 1 loaded, 2 failed, 3 clicked, 4 showed, 6 closed, 9 size measured. The same result
 * object is reused, so later messages keep keys put earlier.
 */
class BannerAdDisplaySupport$1 extends AdListener {
    final BannerAdDisplaySupport owner;
    final String position;
    final JSONObject result;
    final IFeedAdCallBack callBack;
    final int width;

    BannerAdDisplaySupport$1(BannerAdDisplaySupport owner, String position, JSONObject result, IFeedAdCallBack callBack, int width) {
        super();
        this.owner = owner;
        this.position = position;
        this.result = result;
        this.callBack = callBack;
        this.width = width;
    }

    @Override
    public void onAdLoaded() {
        // After destroy, a late load is dropped and nothing is added to the root view.
        if (owner.isDestory) {
            return;
        }
        owner.mAdLoadedForNative.put(position, true);
        try {
            result.put("status", 1);
        } catch (JSONException ignore) {
        }
        LogUtils.logi(owner.TAG, "onAdLoaded");

        if (callBack != null) {
            callBack.call(result.toString());
        }
        // 显示出来布局
        NullCheck.of(owner.mAdWorkersForNative.get(position)).ifPresent(adWorker1 ->
                NullCheck.of(adWorker1.getParams().getBannerContainer()).ifPresent(adContainer -> {
                    // The container is attached only once, at full width (-1) and wrap-content
                    // height (-2).
                    if (adContainer.getParent() == null) {
                        // 添加到内容布局上
                        owner.mRootView.addView(adContainer, -1, -2);
                    }
                    // INVISIBLE rather than GONE, so the container still gets laid out and
                    // measured. showAdView makes it visible.
                    adContainer.setVisibility(View.INVISIBLE);
                    // This runs after the layout pass, so getWidth/getHeight hold real sizes. They
                    // are converted from px to dp for the caller.
                    adContainer.post(() -> {
                        try {
                            result.put("status", 9);
                            result.put("width", DisplayUtils.px2dp(owner.mCurrentActivity, adContainer.getWidth()));
                            int width1 = width;
                            int height = adContainer.getHeight();
                            result.put("height", DisplayUtils.px2dp(owner.mCurrentActivity, adContainer.getHeight()));
                            LogUtils.logi(owner.TAG, "Banner宽高确认了, 广告位： " + position + ", 宽：" + width1 + ", 高：" + height);
                            if (callBack != null) {
                                callBack.call(result.toString());
                            }
                        } catch (JSONException ignore) {
                        }
                    });
                    // show() is called after the measuring task is queued, so the status 9 message
                    // follows this call.
                    adWorker1.show(owner.mCurrentActivity);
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
        LogUtils.logi(owner.TAG, "onAdFailed " + s);
    }

    @Override
    public void onAdClicked() {
        LogUtils.logi(owner.TAG, "onAdClicked");
        // A click posts WHAT_DO_NOT_SHOW_START_AD_BACKGROUND before status 3 is reported.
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
        LogUtils.logi(owner.TAG, "onAdShowed");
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
        LogUtils.logi(owner.TAG, "onAdClosed");
    }
}

/*
 * Wraps the SDK's rewarded video. loadAfterInit starts a request whose listener stores the loaded
 * ad, records its price and forwards click, exposure, close and reward events to adListener.
 * doShow plays the stored ad and sets showRequested, which decides how a later SDK error is
 * handled. Before a show, an error is a load failure that goes to loadNext; after it, the error is
 * a show failure. destroy releases the loader after the base cleanup.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.meishu.sdk.core.ad.reward.RewardVideoAd;
import com.meishu.sdk.core.ad.reward.RewardVideoAdListener;
import com.meishu.sdk.core.ad.reward.RewardVideoLoader;
import com.meishu.sdk.core.loader.AdPlatformError;
import com.meishu.sdk.core.loader.InteractionListener;
import com.xmiles.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.xmiles.sceneadsdk.adcore.ad.source.AdSource;
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams;
import com.xmiles.sceneadsdk.adcore.core.IAdListener;
import com.xmiles.sceneadsdk.adcore.global.AdSourceType;

/**
 * @Description 激励视频广告加载器
 */
public class RewardVideoAdSource extends BaseAdSource {
    private RewardVideoLoader rewardVideoLoader;
    private RewardVideoAd rewardVideoAd;
    /**
     * 定义标志来判断开发者是否调用了广告展示方法: 标志为true: 开发者已调用展示方法 标志为false: 表示开发者未进行广告展示动作
     * 标志为true时，广告错误回调按展示失败处理
     */
    private boolean showRequested = false;

    public RewardVideoAdSource(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem
            , IAdListener adListener, AdWorkerParams adWorkerParams, String sdkSupplier) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sdkSupplier);
    }

    @Override
    public void loadAfterInit() {
        if (!checkCanLoad()) {
            return;
        }

        RewardVideoAdListener rewardVideoAdListener = new RewardVideoAdListener() {

            @Override
            public void onReward() {
                if (adListener != null) {
                    // Both callbacks fire, in this order, each time the SDK reports a reward.
                    adListener.onRewardFinish();
                    adListener.onStimulateSuccess();
                }
            }

            @Override
            public void onVideoCached() {

            }

            public void handleAdLoaded(RewardVideoAd rewardVideoAd) {
                // Named through the outer instance because the parameter shadows the field; doShow
                // reads this field.
                RewardVideoAdSource.this.rewardVideoAd = rewardVideoAd;
                rewardVideoAd.setInteractionListener(new InteractionListener() {
                    @Override
                    public void onAdClicked() {
                        if (adListener != null) {
                            adListener.onAdClicked();
                        }
                    }
                });

                // Price scaling matches the other sources: an eCPM of 800 is recorded as 8.0, and
                // non-positive values are ignored.
                Double price = Double.valueOf(rewardVideoLoader.eCPM());
                if (price > 0) {
                    setCurADSourceEcpmPrice(price / 100);
                }

                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onAdLoaded(Object o) {
                handleAdLoaded((RewardVideoAd) o);
            }

            @Override
            public void onAdError() {
                // An error after doShow has reached showAd goes through reportShowFailure and does
                // not call loadNext. The same error during loading logs the stored code and
                // message and goes to loadNext.
                if(showRequested){
                    reportShowFailure(-1, "视屏展示失败");
                } else {
                    loadNext();
                    loadFailStat(errorCode, String.format("美数视屏广告回调错误, code = %d ， msg = %s", errorCode, errorMessage));
                }
            }

            @Override
            public void onAdClosed() {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onAdPlatformError(AdPlatformError adPlatformError) {
                errorCode = adPlatformError.getCode();
                errorMessage = adPlatformError.getMessage();
            }

            @Override
            public void onAdExposure() {
                if (adListener != null) {
                    adListener.onAdShowed();
                }
            }
        };
        rewardVideoLoader = new RewardVideoLoader(context, positionId, rewardVideoAdListener);
        rewardVideoLoader.loadAd();
    }

    @Override
    public void doShow(Activity activity) {
        if (rewardVideoAd != null) {
            // Set before showAd so that an error raised while showing is already classified as a
            // show failure.
            showRequested = true;
            rewardVideoAd.showAd();
        } else {
            // Calling doShow before a successful load reports a show failure with code -1 and
            // leaves showRequested false.
            reportShowFailure(-1, "视屏展示失败");
        }
    }

    /**
     * 销毁
     */
    @Override
    public void destroy() {
        super.destroy();
        if (rewardVideoLoader != null) {
            rewardVideoLoader.destroy();
        }
    }

    @Override
    public AdSourceType getAdSourceType() {
        return AdSourceType.REWARD_VIDEO;
    }
}

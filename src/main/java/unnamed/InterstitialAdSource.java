/*
 * Wraps the SDK's interstitial ad. loadAfterInit starts a request whose listener stores the loaded
 * ad, records its price and relays events to adListener. doShow later displays the stored ad on
 * the given Activity. Showing is deferred by 500 ms, so whether the ad has loaded is checked when
 * the delayed task runs, not when doShow is called. destroy releases the loader after the base
 * cleanup.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.meishu.sdk.core.ad.interstitial.InterstitialAd;
import com.meishu.sdk.core.ad.interstitial.InterstitialAdListener;
import com.meishu.sdk.core.ad.interstitial.InterstitialAdLoader;
import com.meishu.sdk.core.loader.AdPlatformError;
import com.meishu.sdk.core.loader.InteractionListener;
import com.xmiles.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.xmiles.sceneadsdk.adcore.ad.source.AdSource;
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams;
import com.xmiles.sceneadsdk.adcore.core.IAdListener;
import com.xmiles.sceneadsdk.adcore.global.AdSourceType;

public class InterstitialAdSource extends BaseAdSource {

    private InterstitialAdLoader interstitialLoader;
    private InterstitialAd interstitialAd;

    public InterstitialAdSource(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem
            , IAdListener adListener, AdWorkerParams adWorkerParams, String sdkSupplier) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sdkSupplier);
    }

    @Override
    public void loadAfterInit() {
        if (!checkCanLoad()) {
            return;
        }
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {

            public void handleAdLoaded(InterstitialAd interstitialAd) {
                // The parameter has the same name as the field, so the outer instance is named
                // explicitly. Without it the field would stay null and every show would report a
                // failure.
                InterstitialAdSource.this.interstitialAd = interstitialAd;
                interstitialAd.setInteractionListener(new InteractionListener() {
                    @Override
                    public void onAdClicked() {
                        if (adListener != null) {
                            adListener.onAdClicked();
                        }
                    }
                });

                // eCPM is divided by 100 before being set, so 500 becomes 5.0. Zero or negative
                // prices are skipped.
                Double price = Double.valueOf(interstitialLoader.eCPM());
                if (price > 0) {
                    setCurADSourceEcpmPrice(price / 100);
                }

                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onAdLoaded(Object o) {
                handleAdLoaded((InterstitialAd) o);
            }

            @Override
            public void onAdError() {
                // Load failures call loadNext first and then log, using the code and message
                // stored by onAdPlatformError.
                loadNext();
                loadFailStat(errorCode, String.format("美数插屏广告回调错误, code = %d ， msg = %s", errorCode, errorMessage));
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
        interstitialLoader = new InterstitialAdLoader(context, positionId, interstitialAdListener);
        interstitialLoader.loadAd();
    }

    @Override
    public void doShow(Activity activity) {
        // 延时500毫秒后展示插屏
        MainThreadRunner.runDelayed(()-> showInterstitial(activity),500L);
    }

    private void showInterstitial(Activity activity){
        // A null ad here means no load has succeeded by the time the delay ends, which is reported
        // as a show failure with code -1.
        if (interstitialAd != null) {
            interstitialAd.showAd(activity);
        } else {
            reportShowFailure(-1, "插屏展示失败");
        }
    }

    /**
     * 销毁
     */
    @Override
    public void destroy() {
        super.destroy();
        if (interstitialLoader != null) {
            interstitialLoader.destroy();
        }
    }

    @Override
    public AdSourceType getAdSourceType() {
        return AdSourceType.INTERACTION;
    }
}

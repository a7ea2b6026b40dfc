/*
 * Loads a GDT unified banner into the host Activity and relays the SDK's callbacks to the shared
 * IAdListener. The banner is built plainly, or with the S2S ad markup the base class stored, when
 * loadAd is called from the base loader's bidding flow. A failed load reports a waterfall loss,
 * moves on with loadNext and records the failure, all at most once. A received ad first reports
 * its ecpm and then signals onAdLoaded. doShow puts the banner into the container from params, and
 * once the view is detached from its window the whole loader is destroyed.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.xmiles.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.xmiles.sceneadsdk.adcore.ad.source.AdSource;
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams;
import com.xmiles.sceneadsdk.adcore.core.IAdListener;
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * 广点通 Banner 广告加载
 */
public class GdtBannerLoader extends GdtS2sBaseLoader {

    /**
     * 横幅
     */
    private UnifiedBannerView bannerView;

    /**
     * Set after the first onNoAD is handled, so a repeated onNoAD cannot report the loss, call
     * loadNext or record the failure a second time.
     */
    private boolean lossReported;

    @Override
    protected Object getAdvertisersInformation() throws Throwable {
        // The base setAdvertisersEvent casts this result to JSONObject and catches any Throwable
        // thrown by the reflection, so a failed lookup only leaves the statistics fields unset.
        return getAdInfoByReflection();
    }

    public GdtBannerLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener,
                           AdWorkerParams adWorkerParams, String requestId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, requestId);
    }

    @Override
    protected void loadAd() {
        // The base constructor resolves activity from the context and falls back to the top
        // Activity, so this is null only when neither gives one; the banner needs an Activity, so
        // the slot passes straight to the next loader.
        if (activity == null) {
            LogUtils.logi(AD_LOG_TAG, "GDT Banner 不支持使用非Activity类型的context！");
            loadNext();
            loadFailStat("GDT Banner 不支持使用非Activity类型的context！");
            if (SceneAdSdk.getParams().isDebug()) {
                Toast.makeText(context, "广告位 " + sceneAdId + " GDT Banner 不支持使用非Activity类型的context！", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        UnifiedBannerADListener unifiedBannerADListener = new UnifiedBannerADListener() {

            @Override
            public void onNoAD(AdError adError) {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader onNoAD: " + adError.getErrorCode());
                if (!lossReported) {
                    reportBiddingLoss("", 0, BidConstants.TYPE_WATERFALL);
                    loadNext();
                    loadFailStat(adError.getErrorCode() + "-" + adError.getErrorMsg());
                    lossReported = true;
                }


            }

            @Override
            public void onADReceive() {
                // bannerView is assigned before loadAD is called, so it is non-null here; the
                // price is stored through reportEcpm before the listener hears of the load.
                reportEcpm(bannerView.getECPM(), bannerView.getECPMLevel());
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onADExposure() {
                // biddingWon is set only by biddingECPMWin for S2S loaders, so the win notice goes
                // out on exposure and carries adjustedEcpm, the second price after offset,
                // flooring and multiplying by 100.
                if (biddingWon && bannerView != null) {
                    LogUtils.logd(AD_LOG_TAG,
                            "平台：" + getSource().getSourceType() + "，代码位：" + positionId + " 回传媒体竞价成功，二价的ecpm：" + adjustedEcpm);
                    bannerView.sendWinNotification(adjustedEcpm);
                    // 媒体上报竞价成功
                    reportBiddingWin(adjustedEcpm);
                }
                if (adListener != null) {
                    adListener.onAdShowed();
                }
            }

            @Override
            public void onADClosed() {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onADClicked() {
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onADOpenOverlay() {
            }

            @Override
            public void onADCloseOverlay() {

            }
        };
        // An empty markup means a non-S2S load, a bidding mode other than 1, or fallbackLoad
        // cleared it; otherwise the stored markup is passed so the SDK shows the bid's ad.
        if (TextUtils.isEmpty(adMarkup)) {
            bannerView = new UnifiedBannerView(activity, positionId, unifiedBannerADListener);
        } else {
            bannerView = new UnifiedBannerView(activity, positionId, unifiedBannerADListener, null, adMarkup);
        }
        bannerView.setRefresh(0);
        bannerView.loadAD();

    }


    @Override
    protected void doShow(Activity activity) {
        //把广告添加到广告容器中展示
        if (bannerView != null && params != null && params.getBannerContainer() != null && bannerView.getParent() == null) {
            params.getBannerContainer().addView(bannerView);
            bannerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {

                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // The listener removes itself before destroy, so removing the banner from its
                    // container ends this loader exactly once per attached listener.
                    bannerView.removeOnAttachStateChangeListener(this);
                    destroy();
                }
            });
        }
    }

    @Override
    protected void notifyLoss(String sourceChannel, int price) {
        // Called from the base biddingECPMLoss with the winner's channel and a price already
        // adjusted to hundredths; before a banner exists nothing is sent.
        if (bannerView != null) {
            LogUtils.logd(AD_LOG_TAG,
                    "平台：" + getSource().getSourceType() + "，代码位：" + positionId + " 回传媒体竞价失败，sourceChannel：" + sourceChannel + "，输给的ecpm：" + price);
            bannerView.sendLossNotification(price, 1, sourceChannel);
        }
    }

    @Override
    public void destroy() {
        // Base cleanup runs first, then the SDK banner view is released if one was created.
        super.destroy();
        LogUtils.logi(null, "GDTLoader10 destroy");
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    /**
     * 反射广点通SDK内部对象获取广告信息
     */
    protected JSONObject getAdInfoByReflection() throws Throwable {
        // Walks a fixed chain of private fields in the banner and its internal objects, looking
        // some up two superclasses up, and ends by invoking the no-argument method F; any missing
        // field or a null bannerView throws and is caught by the caller.
        Field f = bannerView.getClass().getDeclaredField("a");
        f.setAccessible(true);
        Object a = f.get(bannerView);
        f = a.getClass().getSuperclass().getSuperclass()
                .getDeclaredField("a");
        f.setAccessible(true);
        a = f.get(a);
        f = a.getClass().getDeclaredField("b");
        f.setAccessible(true);
        a = f.get(a);
        f = a.getClass().getDeclaredField("d");
        f.setAccessible(true);
        a = f.get(a);
        // A null value at this link yields null, which setAdvertisersEvent treats as no data and
        // returns without touching the statistics.
        if (a == null) {
            return null;
        }
        f = a.getClass().getDeclaredField("c");
        f.setAccessible(true);
        a = f.get(a);
        f = a.getClass().getSuperclass().getSuperclass()
                .getDeclaredField("a");
        f.setAccessible(true);
        a = f.get(a);
        f = a.getClass().getDeclaredField("c");
        f.setAccessible(true);
        a = f.get(a);
        Method m = a.getClass().getDeclaredMethod("F");
        JSONObject jsonObject = (JSONObject) m.invoke(a);
        return jsonObject;
    }

    @Override
    public boolean isSupportCalculateECPM() {
        return true;
    }
}

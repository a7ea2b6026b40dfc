/*
 * Picks a concrete ad loader for one ad slot from two inputs: the source type string of the
 * AdSource and the numeric ad type in the slot's position config. Only the "bingomobi" source type
 * is recognised. Within it, each supported ad type maps to one loader class, and every loader
 * receives the same six arguments unchanged. Any other combination yields null, which callers must
 * treat as no loader being available.
 */
package unnamed;

import android.content.Context;

import com.xmiles.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.xmiles.sceneadsdk.adcore.ad.loader.AdLoader;
import com.xmiles.sceneadsdk.adcore.ad.source.AdSource;
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams;
import com.xmiles.sceneadsdk.adcore.core.IAdListener;

/**
 * 广告加载器工厂
 */
public class AdLoaderFactory {

    /**
     * 工厂方法
     *
     * @param adSource     AdSource
     * @param adExtra      该广告位的额外信息
     * @param adListener   IAdListener
     * @param adWorkerParams 广告加载参数
     * @param sdkSupplier  sdk供应商
     * @return AdLoader 返回null表示广告加载器创建失败
     */
    public static AdLoader createAdLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem adExtra,
                                          IAdListener adListener, AdWorkerParams adWorkerParams, String sdkSupplier) {
        AdLoader adLoader = null;
        // A null adSource becomes the empty string, which falls to the default branch, so the
        // method returns null instead of throwing.
        String sourceType = adSource != null ? adSource.getSourceType() : "";
        // A null adExtra becomes -1, which matches none of the branches below. Likewise, source
        // "bingomobi" with adType 3 leaves adLoader null and returns null.
        int adType = adExtra != null ? adExtra.getAdType() : -1;
        switch (sourceType) {
            case "bingomobi": {
                if (adType == 1) {
                    adLoader = new SplashAdSource(context, adSource, adExtra, adListener, adWorkerParams, sdkSupplier);
                } else if (adType == 2) {
                    adLoader = new RewardVideoAdSource(context, adSource, adExtra, adListener, adWorkerParams, sdkSupplier);
                } else if (adType == 5) {
                    adLoader = new BannerAdSource(context, adSource, adExtra, adListener, adWorkerParams, sdkSupplier);
                } else if (adType == 8) {
                    adLoader = new FeedAdSource(context, adSource, adExtra, adListener, adWorkerParams, sdkSupplier);
                } else if (adType == 9) {
                    adLoader = new FeedAdSourceVariant(context, adSource, adExtra, adListener, adWorkerParams, sdkSupplier);
                } else if (adType == 12) {
                    adLoader = new NativeAdSource(context, adSource, adExtra, adListener, adWorkerParams, sdkSupplier);
                } else if (adType == 4) {
                    adLoader = new InterstitialAdSource(context, adSource, adExtra, adListener, adWorkerParams, sdkSupplier);
                }
                break;
            }
            default: {
                break;
            }
        }
        return adLoader;
    }
}

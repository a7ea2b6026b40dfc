/*
 * Wraps the SDK's banner ad behind the BaseAdSource contract. loadAfterInit starts a banner
 * request, and the SDK listener stores the delivered ad and relays its events to adListener.
 * doShow later inserts the ad view into the container taken from the worker params. Loading must
 * complete before doShow, because doShow needs the stored bannerAd; showing earlier reports a show
 * failure. destroy releases the loader after the base cleanup.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.meishu.sdk.core.ad.banner.BannerAdListener;
import com.meishu.sdk.core.ad.banner.BannerAdLoader;
import com.meishu.sdk.core.ad.banner.IBannerAd;
import com.meishu.sdk.core.loader.AdPlatformError;
import com.meishu.sdk.core.loader.InteractionListener;
import com.xmiles.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.xmiles.sceneadsdk.adcore.ad.source.AdSource;
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams;
import com.xmiles.sceneadsdk.adcore.core.IAdListener;
import com.xmiles.sceneadsdk.adcore.global.AdSourceType;

public class BannerAdSource extends BaseAdSource {
    private BannerAdLoader bannerLoader;
    private IBannerAd bannerAd;

    public BannerAdSource(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem,
                          IAdListener adListener, AdWorkerParams adWorkerParams, String sdkSupplier) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sdkSupplier);
    }

    @Override
    public void loadAfterInit() {
        // When the base class refuses the load, the method returns without creating a loader, so
        // no listener callback will arrive for this attempt.
        if(!checkCanLoad()) {
            return;
        }
      BannerAdListener bannerAdListener = new BannerAdListener() {
          /**
           * 广告请求成功
           *
           * @param iBannerAd
           */
          public void handleAdLoaded(IBannerAd iBannerAd) {
              // Stored on the outer instance so doShow can reach it later. Clicks are wired here
              // because the ad object exists only after loading.
              BannerAdSource.this.bannerAd = iBannerAd;
              bannerAd.setInteractionListener(new InteractionListener() {
                  @Override
                  public void onAdClicked() {
                      if (adListener != null) {
                          adListener.onAdClicked();
                      }
                  }
              });

              // The loader's eCPM is divided by 100 before being recorded, so 350 becomes 3.5. A
              // value of zero or below leaves the current price untouched.
              Double price = Double.valueOf(bannerLoader.eCPM());
              if (price > 0) {
                  setCurADSourceEcpmPrice(price / 100);
              }
              if(adListener != null) {
                  adListener.onAdLoaded();
              }
          }

          @Override
          public void onAdLoaded(Object o) {
              // The SDK passes an untyped object, and the cast assumes it is an IBannerAd; any
              // other type throws ClassCastException here.
              handleAdLoaded((IBannerAd) o);
          }

          @Override
          public void onAdError() {
              loadNext();
              // Reads errorCode and errorMessage as last set by onAdPlatformError. If the SDK
              // reports onAdError without that call first, the message shows whatever those fields
              // already held.
              loadFailStat(errorCode,String.format("美数Banner广告回调错误, code = %d ， msg = %s", errorCode, errorMessage));
          }

          @Override
          public void onAdPlatformError(AdPlatformError adPlatformError) {
              errorCode = adPlatformError.getCode();
              errorMessage = adPlatformError.getMessage();
          }

          /**
           * 关闭广告
           */
          @Override
          public void onAdClosed() {
              if(adListener != null) {
                  adListener.onAdClosed();
              }
          }

          /**
           * 开始展示广告
           */
          @Override
          public void onAdExposure() {
              if(adListener != null) {
                  adListener.onAdShowed();
              }
          }
      };
        bannerLoader = new BannerAdLoader(context, positionId, bannerAdListener);
        bannerLoader.loadAd();
    }

    @Override
    public void doShow(Activity activity) {
        // Any missing piece, including a load that has not finished, ends in a show failure with
        // code -1 rather than an exception.
        if(bannerAd == null || params == null || params.getBannerContainer() == null) {
            reportShowFailure(-1, "美数Banner展示失败");
            return;
        }

        ViewGroup container = params.getBannerContainer();
        bannerAd.setCloseButtonVisible(true);
        // Measured sizes stay zero until the container has been through a layout pass, so the
        // container should be laid out before doShow is called.
        bannerAd.setWidthAndHeight(container.getMeasuredWidth(),container.getMeasuredHeight());
        container.addView(bannerAd.getAdView());
    }

    @Override
    public void destroy() {
        super.destroy();

        if(bannerLoader != null) {
            bannerLoader.destroy();
        }
    }

    @Override
    public AdSourceType getAdSourceType() {
        return AdSourceType.BANNER;
    }
}

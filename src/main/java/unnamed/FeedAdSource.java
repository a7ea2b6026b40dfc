/*
 * Loads a native-style feed ad through the SDK's recycler loader and hands it to the base class as
 * nativeAdData, wrapped in a RecyclerNativeAd together with adListener. loadAfterInit starts the
 * request. The listener keeps only the first delivered item and relays SDK events to adListener.
 * doShow leaves rendering to the base class's renderNativeView, and destroy frees both the loader
 * and the kept data item.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.meishu.sdk.core.ad.recycler.RecyclerAdData;
import com.meishu.sdk.core.ad.recycler.RecyclerAdListener;
import com.meishu.sdk.core.ad.recycler.RecyclerAdLoader;
import com.meishu.sdk.core.loader.AdPlatformError;
import com.xmiles.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.xmiles.sceneadsdk.adcore.ad.source.AdSource;
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams;
import com.xmiles.sceneadsdk.adcore.core.IAdListener;
import com.xmiles.sceneadsdk.adcore.global.AdSourceType;

import java.util.List;

public class FeedAdSource extends BaseAdSource {
    private RecyclerAdLoader recyclerLoader;
    private RecyclerAdData recyclerAdData;

    public FeedAdSource(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem
            , IAdListener adListener, AdWorkerParams adWorkerParams, String sdkSupplier) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sdkSupplier);
    }

    @Override
    public void loadAfterInit() {
        if (!checkCanLoad()) {
            return;
        }
        RecyclerAdListener recyclerAdListener = new RecyclerAdListener() {
            public void handleAdLoaded(List<RecyclerAdData> recyclerAdDataList) {
                // A null or empty list counts as a load failure: control passes to loadNext, and
                // onAdLoaded is never sent to adListener.
                if ((recyclerAdDataList == null || recyclerAdDataList.isEmpty())) {
                    loadNext();
                    loadFailStat("美数加载广告数据为null");

                } else {
                    // Only the first entry is used, both for the wrapper and for isVideo and
                    // destroy.
                    recyclerAdData = recyclerAdDataList.get(0);
                    nativeAdData = new RecyclerNativeAd(recyclerAdData, adListener);
                    // Uses the same scaling as the other sources: an eCPM of 120 is stored as 1.2,
                    // and non-positive values are not recorded.
                    Double price = Double.valueOf(recyclerLoader.eCPM());
                    if (price > 0) {
                        setCurADSourceEcpmPrice(price / 100);
                    }

                    if (adListener != null) {
                        adListener.onAdLoaded();
                    }
                }
            }

            @Override
            public void onAdLoaded(Object o) {
                handleAdLoaded((List<RecyclerAdData>) o);
            }

            @Override
            public void onAdError() {
                loadNext();
                // The code and message come from an earlier onAdPlatformError call, which must
                // arrive first for the text to describe this error.
                loadFailStat(errorCode, String.format("美数信息流广告回调错误, code = %d ， msg = %s", errorCode, errorMessage));
            }

            @Override
            public void onAdPlatformError(AdPlatformError adPlatformError) {
                errorCode = adPlatformError.getCode();
                errorMessage = adPlatformError.getMessage();
            }

            @Override
            public void onAdClosed() {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onAdExposure() {
                if (adListener != null) {
                    adListener.onAdShowed();
                }
            }
        };
        // Uses the slot's positionId from the base class. The listener is bound here at
        // construction, so it must be built before this line.
        recyclerLoader = new RecyclerAdLoader(context, positionId, 1, recyclerAdListener);
        recyclerLoader.loadAd();
    }

    @Override
    public void doShow(Activity activity) {
        renderNativeView();
    }

    @Override
    public void destroy() {
        super.destroy();

        if (recyclerLoader != null) {
            recyclerLoader.destroy();
        }
        if (recyclerAdData != null) {
            recyclerAdData.destroy();
        }
    }

    @Override
    public AdSourceType getAdSourceType() {
        return AdSourceType.FEED;
    }

    @Override
    public boolean isVideo() {
        // Returns false before a load has completed; afterwards it is true only when the item's
        // pattern type equals 2.
        return recyclerAdData != null && recyclerAdData.getAdPatternType() == 2;
    }
}

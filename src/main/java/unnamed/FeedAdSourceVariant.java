/*
 * Adds no behaviour of its own and only forwards the constructor, so ad type 9 in the factory gets
 * exactly the same loading, showing and cleanup as FeedAdSource.
 */
package unnamed;

import android.content.Context;

import com.xmiles.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.xmiles.sceneadsdk.adcore.ad.source.AdSource;
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams;
import com.xmiles.sceneadsdk.adcore.core.IAdListener;

/**
 * @Description 信息流广告加载器
 * 复用 FeedAdSource
 */
public class FeedAdSourceVariant extends FeedAdSource {
    public FeedAdSourceVariant(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams adWorkerParams, String sdkSupplier) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sdkSupplier);
    }
}

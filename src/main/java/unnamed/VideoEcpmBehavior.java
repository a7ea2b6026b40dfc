/*
 * Reports the eCPM of each ad with position type 6 or 4, as returned by AdEcpmBehavior.fetchEcpm.
 * It keeps no state and does nothing at launch.
 */
package unnamed;

import com.xmiles.sceneadsdk.adcore.ad.loader.AdLoader;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;

import java.math.BigDecimal;

public class VideoEcpmBehavior implements AdBehavior {

    private static final String LOG_TAG = "VIDEO_ECPM_BEHAVIOR";

    @Override
    public int getId() {
        return 7;
    }

    @Override
    public void reportOnLaunch(Callback callback) {
        // ignore
    }

    @Override
    public void onAdShown(AdLoader loader, Callback callback) {
        if (loader == null) {
            return;
        }

        // 仅处理位置类型为 6 或 4 的广告
        if (loader.getPositionType() != 6 && loader.getPositionType() != 4) {
            return;
        }

        // The callback captures the loader and reads its position id again when the eCPM arrives.
        AdEcpmBehavior.getInstance().fetchEcpm(loader.getPositionType(), loader.getSource().getSourceType(), loader.getPositionId(), loader.getEcpm(),
                (ecpm) -> {
                    logEcpm(loader, callback, ecpm);
                });
    }

    private static void logEcpm(AdLoader loader, Callback callback, BigDecimal ecpm) {
        LogUtils.logd(LOG_TAG, "此次广告展示的代码位：" + loader.getPositionId());
        LogUtils.logd(LOG_TAG, "视频ECPM行为，当前ecpm：" + ecpm.toString());
        // The callback is invoked without a null check, so callers must pass one, as
        // BehaviorManager does.
        callback.onValue(ecpm.toString());
    }
}

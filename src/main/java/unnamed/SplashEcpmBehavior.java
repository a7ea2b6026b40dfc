/*
 * Reports the eCPM of each ad with position type 5, as supplied by AdEcpmBehavior.fetchEcpm, under
 * SPLASH_ECPM_ID; nothing happens at launch.
 */
package unnamed;

import com.xmiles.sceneadsdk.adcore.ad.loader.AdLoader;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;

import java.math.BigDecimal;

public class SplashEcpmBehavior implements AdBehavior {
    private static final String LOG_TAG = "SPLASH_ECPM_BEHAVIOR";

    @Override
    public int getId() {
        return BehaviorIds.SPLASH_ECPM_ID;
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

        // 只处理开屏广告
        if (loader.getPositionType() != 5) {
            return;
        }

        // The position id is captured only for logging. The reported value is the BigDecimal
        // returned through fetchEcpm, not loader.getEcpm() directly.
        String code = loader.getPositionId();
        AdEcpmBehavior.getInstance().fetchEcpm(loader.getPositionType(), loader.getSource().getSourceType(), code, loader.getEcpm(),
                (ecpm) -> {
                    logEcpm(code, callback, ecpm);
                });
    }

    private static void logEcpm(String code, Callback callback, BigDecimal ecpm) {
        LogUtils.logd(LOG_TAG, "此次广告展示的代码位：" + code);
        LogUtils.logd(LOG_TAG, "开屏ECPM行为，当前ecpm：" + ecpm.toString());
        // The BigDecimal's toString is sent, so the reported text keeps whatever scale fetchEcpm
        // produced.
        callback.onValue(ecpm.toString());
    }
}

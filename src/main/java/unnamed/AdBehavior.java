/*
 * Contract for a tracker that reports string values through Callback, tagged by getId, either at
 * launch or on each ad shown.
 */
package unnamed;

import com.xmiles.sceneadsdk.adcore.ad.loader.AdLoader;

public interface AdBehavior {

    interface Callback {
        void onValue(String value);
    }

    /**
     * 行为的对应id
     */
    int getId();


    /**
     * 启动时触发的上报
     */
    void reportOnLaunch(Callback callback);


    /**
     * 广告展示回调时，执行的操作
     */
    void onAdShown(AdLoader loader, Callback callback);
}

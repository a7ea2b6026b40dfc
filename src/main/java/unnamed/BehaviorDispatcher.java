/*
 * Entry points that callers use to fan an ad show, or an app launch, out to every registered
 * tracker.
 */
package unnamed;

import com.xmiles.sceneadsdk.adcore.ad.loader.AdLoader;

public interface BehaviorDispatcher {

    /**
     * 广告展示时，需要调用此方法，而各种行为追踪将在方法内部执行。
     *
     * @param loader 展示的具体广告
     */
    void dispatchAdShow(AdLoader loader);


    /**
     * 启动时调用上报
     */
    void reportOnLaunch();
}

/*
 * Singleton that owns the fixed list of trackers and fans each ad show and each launch out to
 * them, running every tracker call as its own TaskExecutor task. Any value a tracker produces goes
 * to DeviceActivateManager.reportBehavior, tagged with that tracker's getId.
 */
package unnamed;

import com.xmiles.sceneadsdk.adcore.ad.loader.AdLoader;
import com.xmiles.sceneadsdk.deviceActivate.DeviceActivateManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户关联行为的管理器，管理各种用户行为的埋点汇报。
 */
public class BehaviorManager implements BehaviorDispatcher {

    private final List<AdBehavior> behaviors = new ArrayList<>();


    /**
     * The list is filled once here and never changed afterwards, so the dispatch loops read it
     * without locking. AdEcpmBehavior is a shared instance that other trackers also call for eCPM.
     */
    private BehaviorManager() {
        behaviors.add(AdEcpmBehavior.getInstance());
        behaviors.add(new ArpuBehavior());
        behaviors.add(new SplashEcpmBehavior());
        behaviors.add(new VideoEcpmBehavior());
        behaviors.add(new VideoCountBehavior());
        behaviors.add(new HeartbeatBehavior());
    }


    public static BehaviorManager getInstance() {
        return InstanceHolder.INSTANCE;
    }


    @Override
    public void dispatchAdShow(AdLoader loader) {
        if (loader == null) {
            return;
        }

        for (final AdBehavior behavior : behaviors) {
            // The loop only schedules tasks and returns without waiting for any tracker to finish.
            TaskExecutor.execute(() -> runBehavior(behavior, loader));
        }
    }

    private void runBehavior(final AdBehavior behavior, AdLoader loader) {
        behavior.onAdShown(loader, new AdBehavior.Callback() {
            @Override
            public void onValue(String value) {
                DeviceActivateManager.getInstance().reportBehavior(behavior.getId(), value);
            }
        });
    }


    @Override
    public void reportOnLaunch() {
        for (final AdBehavior behavior : behaviors) {
            TaskExecutor.execute(() -> runLaunchBehavior(behavior));
        }
    }

    private void runLaunchBehavior(final AdBehavior behavior) {
        behavior.reportOnLaunch(new AdBehavior.Callback() {
            @Override
            public void onValue(String value) {
                DeviceActivateManager.getInstance().reportBehavior(behavior.getId(), value);
            }
        });
    }

    /**
     * Holder idiom: the manager, and with it every tracker and its MMKV state, is created on the
     * first getInstance call.
     */
    private static class InstanceHolder {
        private static final BehaviorManager INSTANCE = new BehaviorManager();
    }
}

/*
 * Counts launches made within 24 hours of the user's creation time and reports the running count
 * on each such launch. The count is kept in MMKV so it carries across restarts, and ad shows are
 * ignored.
 */
package unnamed;

import com.tencent.mmkv.MMKV;
import com.xmiles.sceneadsdk.adcore.ad.loader.AdLoader;
import com.xmiles.sceneadsdk.base.services.IUserService;
import com.xmiles.sceneadsdk.base.services.ServiceManager;
import com.xmiles.sceneadsdk.base.utils.MmkvUtils;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 自定义心跳次数汇报
 */
public class HeartbeatBehavior implements AdBehavior {
    private static final String LOG_TAG = "HEARTBEAT_COUNT_BEHAVIOR";

    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    private static final String CACHE_NAME = LOG_TAG + "_CACHE";
    private static final String COUNT_KEY = "HEARTBEAT_COUNT";
    /** 缓存 */
    private final MMKV cache = MmkvUtils.getMmkv(CACHE_NAME);
    /** 心跳上报次数 */
    private int count = 0;


    public HeartbeatBehavior() {
        // Resumes from the stored count, or starts at 0 when nothing is stored yet.
        count = cache.getInt(COUNT_KEY, 0);
    }

    @Override
    public int getId() {
        return 10030;
    }

    @Override
    public void reportOnLaunch(Callback callback) {
        // 仅 24h 内新用户才统计
        IUserService userService = ServiceManager.getService(IUserService.class);
        // Without an IUserService the age check is skipped and the launch is counted.
        if (userService != null) {
            long ctime = userService.getUserInfoCTime();
            if (System.currentTimeMillis() - ctime > 24 * 60 * 60 * 1000L) {
                LogUtils.logd(LOG_TAG, "自定义心跳行为，非24h内访问，不做记录");
                return;
            }
        }

        lock.writeLock().lock();
        try {
            // Example: a stored count of 2 becomes 3, that 3 is reported, and 3 is written back
            // before the lock lets another launch increment.
            count += 1;
            LogUtils.logd(LOG_TAG, "自定义心跳行为，当前次数：" + count);
            callback.onValue(String.valueOf(count));

            // 缓存变更后的值
            cache.encode(COUNT_KEY, count);
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public void onAdShown(AdLoader loader, Callback callback) {

    }
}

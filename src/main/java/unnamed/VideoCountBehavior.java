/*
 * Counts shows of ads with position type 6 or 4 and reports the running total on every such show.
 * The total is persisted in MMKV so it carries across restarts. Unlike ArpuBehavior, it applies no
 * 24-hour window and does no eCPM lookup.
 */
package unnamed;

import com.tencent.mmkv.MMKV;
import com.xmiles.sceneadsdk.adcore.ad.loader.AdLoader;
import com.xmiles.sceneadsdk.base.utils.MmkvUtils;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 视频广告曝光次数汇报
 */
public class VideoCountBehavior implements AdBehavior {

    private static final String LOG_TAG = "VIDEO_COUNT_BEHAVIOR";

    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    private static final String CACHE_NAME = LOG_TAG + "_CACHE";
    private static final String COUNT_KEY = "VIDEO_COUNT";
    /** 缓存 */
    private final MMKV cache = MmkvUtils.getMmkv(CACHE_NAME);
    /** 广告的展示次数 */
    private int count = 0;


    public VideoCountBehavior() {
        // Starts from the stored count, or from 0 on first run.
        count = cache.getInt(COUNT_KEY, 0);
    }

    @Override
    public int getId() {
        return 5;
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

        lock.writeLock().lock();
        try {
            // Increment, report and save share one write lock, so concurrent shows each report a
            // distinct number. For example, a stored 4 yields reports of 5 and 6 for two shows.
            count += 1;

            LogUtils.logd(LOG_TAG, "此次广告展示的代码位：" + loader.getPositionId());
            LogUtils.logd(LOG_TAG, "视频曝光次数行为，当前次数：" + count);
            callback.onValue(String.valueOf(count));

            // 缓存变更后的值
            cache.encode(COUNT_KEY, count);
        } finally {
            lock.writeLock().unlock();
        }
    }
}

/*
 * Keeps a running eCPM total for users created within the last 24 hours and derives an ARPU figure
 * from it, reporting the figure whenever it changes. onAdShown extracts the position data from the
 * loader, and collectArpu asks AdEcpmBehavior for the eCPM to use. The callback it receives
 * updates the count, sum and ARPU under a write lock and persists them as one JSON record in MMKV.
 * The constructor restores those values from the same record, so totals carry across restarts.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.tencent.mmkv.MMKV;
import com.xmiles.sceneadsdk.adcore.ad.loader.AdLoader;
import com.xmiles.sceneadsdk.base.services.IUserService;
import com.xmiles.sceneadsdk.base.services.ServiceManager;
import com.xmiles.sceneadsdk.base.utils.MmkvUtils;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 根据广告展示的ECPM累计计算ARPU值，并在24h内ARPU值变化时上报。
 */
public class ArpuBehavior implements AdBehavior {
    private static final String LOG_TAG = "ARPU_CENTER_24H_BEHAVIOR";


    /**
     * Guards adShowCount, accumulatedEcpm and arpu against interleaved read-modify-write; only the
     * write side is used.
     */
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Serves both as the MMKV instance id and as the key of the single stored record.
     */
    private static final String CACHE_KEY = "ARPU_24H_CACHE";
    /** 缓存 */
    private final MMKV cache = MmkvUtils.getMmkv(CACHE_KEY);
    /** 广告的展示次数 */
    private int adShowCount = 0;
    /** 截止目前为止，广告的累计ECPM */
    private BigDecimal accumulatedEcpm;
    /** 截止目前为止，ARPU的值 */
    private BigDecimal arpu;


    /**
     * A missing or empty entry, or JSON that parses to null, leaves the count at 0 and both
     * BigDecimals at zero.
     */
    public ArpuBehavior() {
        String cache = this.cache.decodeString(CACHE_KEY, null);
        if (!TextUtils.isEmpty(cache)) {
            ArpuRecord record = JSON.parseObject(cache, ArpuRecord.class);
            if (record != null) {
                adShowCount = record.adShowCount;
                accumulatedEcpm = new BigDecimal(record.accumulativeEcpm);
                arpu = new BigDecimal(record.accumulativeArpu);
            }
        }
        if (accumulatedEcpm == null) {
            accumulatedEcpm = new BigDecimal(0);
        }
        if (arpu == null) {
            arpu = new BigDecimal(0);
        }
    }

    @Override
    public int getId() {
        return BehaviorIds.SPLASH_ID;
    }

    /**
     * Nothing is reported at launch; ARPU goes out only from ad shows.
     */
    @Override
    public void reportOnLaunch(Callback callback) {
        // do nothing
    }

    @Override
    public void onAdShown(AdLoader loader, Callback callback) {
        // The position type, source type, position id and raw eCPM are passed on; AdEcpmBehavior
        // turns them into the BigDecimal that is actually accumulated.
        int positionType = loader.getPositionType();
        String source = loader.getSource().getSourceType();
        String code = loader.getPositionId();
        double ecpm = loader.getEcpm();

        collectArpu(positionType, source, code, ecpm, callback);
    }

    private void collectArpu(int positionType, String source, final String code, double ecpm, Callback callback) {
        // 仅 24h 内新用户才统计
        IUserService userService = ServiceManager.getService(IUserService.class);
        if (userService != null) {
            long ctime = userService.getUserInfoCTime();
            // The window is 86,400,000 ms after the user's creation time. When no IUserService is
            // registered, the check is skipped and every show counts.
            if (System.currentTimeMillis() - ctime > 24 * 60 * 60 * 1000L) {
                LogUtils.logd(LOG_TAG, "非24h内访问，不做记录");
                return;
            }
        }
        // All state changes happen inside the callback that fetchEcpm invokes, not in
        // collectArpu's own body.
        AdEcpmBehavior.getInstance().fetchEcpm(positionType, source, code, ecpm, adEcpm -> {
            lock.writeLock().lock();
            try {
                LogUtils.logd(LOG_TAG, "此次广告展示的代码位：" + code);
                LogUtils.logd(LOG_TAG, "此次广告展示的ECPM：" + adEcpm);
                LogUtils.logd(LOG_TAG, "当前累计的广告展示次数：" + adShowCount);
                LogUtils.logd(LOG_TAG, "当前累计的ECPM：" + accumulatedEcpm.toString());
                LogUtils.logd(LOG_TAG, "当前ARPU值：" + arpu.toString());

                // Example: a prior sum of 10 and a fetched 2.5 give a sum of 12.5 and an ARPU of
                // 12.5×100÷1000 = 1.250. A sum of 0.0015 gives 0.00015, which RoundingMode.UP at
                // scale 3 turns into 0.001.
                adShowCount += 1;
                accumulatedEcpm = accumulatedEcpm.add(adEcpm);
                LogUtils.logd(LOG_TAG, "操作后累计的广告展示次数：" + adShowCount);
                LogUtils.logd(LOG_TAG, "操作后累计的ECPM：" + accumulatedEcpm.toString());

                // 计算ARPU：累计ECPM × 100 ÷ 1000，保留3位小数
                // ROUND_UP只要超过舍入位上有非零值就向前进一位
                BigDecimal newArpu = accumulatedEcpm.multiply(BigDecimal.valueOf(100))
                        .divide(BigDecimal.valueOf(1000), 3, RoundingMode.UP);
                LogUtils.logd(LOG_TAG, "操作后累计的ARPU值：" + newArpu.toString());

                // 仅 24h 内ARPU值变化时才上报
                if (userService != null) {
                    long ctime = userService.getUserInfoCTime();
                    // The age is checked again because time has passed since the first check. A
                    // late callback still updates the totals but reports nothing.
                    if (System.currentTimeMillis() - ctime <= 24 * 60 * 60 * 1000L) {
                        // compareTo ignores scale, so the initial 0 and a computed 0.000 count as
                        // equal. A first show with zero eCPM therefore sends no report.
                        if (newArpu.compareTo(arpu) != 0) {
                            LogUtils.logd(LOG_TAG, "24h内ARPU值发生改变，上传");
                            if (callback != null) {
                                callback.onValue(newArpu.toString());
                            }
                        }
                    } else {
                        LogUtils.logd(LOG_TAG, "非24h内访问");
                    }
                }
                LogUtils.logd(LOG_TAG, "-----分隔线-----");


                // 更新上面的缓存变量
                arpu = newArpu;
                // 缓存变更后的值
                String cache = ArpuRecord.toJson(
                        adShowCount,
                        accumulatedEcpm.toString(),
                        arpu.toString()
                );
                // arpu is stored even when nothing was reported, and the whole record is rewritten
                // so that a restart resumes from exactly this state.
                this.cache.encode(CACHE_KEY, cache);
            } finally {
                lock.writeLock().unlock();
            }
        });
    }




    /**
     * 用于序列化的对象
     */
    private static class ArpuRecord {
        /**
         * These JSON names, not the field names, are what the constructor parses and toJson
         * writes, so changing them orphans existing stored records.
         */
        @JSONField(name = "currentAdShowCount")
        public int adShowCount;
        @JSONField(name = "accumulativeEcpm")
        public String accumulativeEcpm;
        @JSONField(name = "accumulativeARPU")
        public String accumulativeArpu;


        /**
         * The BigDecimals arrive as strings so that new BigDecimal in the constructor restores
         * their exact digits and scale.
         */
        public static String toJson(int adShowCount, String accumulativeEcpm, String accumulativeArpu) {
            ArpuRecord record = new ArpuRecord();
            record.adShowCount = adShowCount;
            record.accumulativeEcpm = accumulativeEcpm;
            record.accumulativeArpu = accumulativeArpu;

            return JSON.toJSONString(record);
        }
    }


}

/*
 * Keeps one cache of loaded ads for the whole process. Ads are held in ordered sets, one set per
 * ad group, and high-value ads sit in the same map under the group ID with "AD_POOL_HIGH_ECPM_" in
 * front. Adding goes through addToPool, which stores a cache copy of the loader and renumbers the
 * impression order of every entry in that group. Reading goes through acquireAdInternal, which
 * first drops expired or transfer-shown entries and then returns the head of the set without
 * taking it out. The unprefixed interface methods (get2, put2, remove2, contains2, replace,
 * release) act on the normal pool, and the others act on the prefixed pool.
 */
package unnamed;

import com.xmiles.sceneadsdk.adcore.ad.loader.AdLoader;
import com.xmiles.sceneadsdk.adcore.core.AdWorker;
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * 广告缓存池
 */
public class StratifyAdCachePool implements AdLoaderPool, HighEcpmAdPool {

    /**
     * Tag for every log line here. Most log calls run only when SceneAdSdk.isDebug() is true, but
     * the removal and clear messages are written in every mode.
     */
    private static final String LOG_TAG = "xmscenesdk_StratifyGroup_AdCachePool";

    /**
     * Holder idiom: the JVM initializes Holder, and so creates the single instance, on the first
     * call to getInstance. Class initialization runs once even when several threads make that
     * first call at the same time.
     */
    private static class Holder {
        private static final StratifyAdCachePool INSTANCE = new StratifyAdCachePool();
    }

    private StratifyAdCachePool() {
    }

    public static StratifyAdCachePool getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 缓存池，key为广告组ID（高价值广告带前缀）
     */
    private final Map<String, ConcurrentSkipListSet<CachedAdLoader>> mCachePools = new ConcurrentHashMap<>();

    /**
     * 普通广告
     */
    public static final int TYPE_NORMAL = 0;
    /**
     * 高价值广告
     */
    public static final int TYPE_HIGH_ECPM = 1;

    /**
     * 移除失效的缓存
     * @param cache 待操作的缓存集合
     */
    private void removeInvalid(ConcurrentSkipListSet<CachedAdLoader> cache) {
        // Accepts null, so callers can pass the result of mCachePools.get directly.
        if (cache == null) {
            return;
        }
        // The skip-list set's iterator is weakly consistent, so removing entries during this loop
        // does not throw ConcurrentModificationException. An entry is dropped when it has expired
        // or its loader has already been shown by transfer.
        for (CachedAdLoader cachedAdLoader : cache) {
            if (cachedAdLoader.isExpired()) {
                cache.remove(cachedAdLoader);
            } else if (cachedAdLoader.loader.isHasTransferShow()) {
                // 已经被转移展示的广告
                cache.remove(cachedAdLoader);
            }
        }
    }

    /**
     * Scans one group in set order for the first live, not transfer-shown loader whose session ID
     * equals sessionId. Unlike acquireAdInternal, it removes nothing and leaves the loader's cache
     * quote count unchanged. Returns null for a null sessionId, an unknown group or no match.
     */
    public AdLoader findBySessionId(String groupId, String sessionId, int type) {
        if (sessionId == null) {
            return null;
        }
        // Only TYPE_HIGH_ECPM maps to the prefixed key; any other type value, not just
        // TYPE_NORMAL, searches the raw group ID.
        String groupKey = groupId;
        if (type == TYPE_HIGH_ECPM) {
            groupKey = "AD_POOL_HIGH_ECPM_" + groupId;
        }
        if (!mCachePools.containsKey(groupKey)) {
            return null;
        }
        ConcurrentSkipListSet<CachedAdLoader> cache = mCachePools.get(groupKey);
        if (cache == null) {
            return null;
        }
        for (CachedAdLoader cachedAdLoader : cache) {
            if (!cachedAdLoader.isExpired()) {
                AdLoader adLoader = cachedAdLoader.loader;
                if (adLoader != null && !adLoader.isHasTransferShow() && sessionId.equals(adLoader.getSessionId())) {
                    return adLoader;
                }
            }
        }
        return null;
    }

    /**
     * 从广告组中取出第一个广告，不弹出
     * @param groupId 广告组ID
     * @return 广告
     */
    private AdLoader acquireAd(String groupId) {
        // Used by get2 and get; passing false means the returned loader's cache quote count is
        // raised.
        return acquireAdInternal(groupId, false);
    }

    /**
     * 从广告组中取出第一个广告
     * @param groupKey 广告组ID
     * @param remove 为true时不增加广告的引用计数
     * @return 广告
     */
    private AdLoader acquireAdInternal(String groupKey, boolean remove) {
        if (!mCachePools.containsKey(groupKey)) {
            return null;
        }
        ConcurrentSkipListSet<CachedAdLoader> cache = mCachePools.get(groupKey);
        if (cache == null || cache.isEmpty()) {
            return null;
        }
        // 移除已失效的缓存
        removeInvalid(cache);
        // 若removeInvalid后集合为空了，则返回null
        if (cache.isEmpty()) {
            return null;
        }
        // 已排序，取出头部元素为优先考虑的
        CachedAdLoader cached = cache.first();
        // The head is checked again even after removeInvalid, because the set is shared with other
        // threads and can change between the two steps. An expired or transfer-shown head is
        // removed and the lookup is retried with the same key and flag.
        AdLoader adLoader = cached.loader;
        // 移除过期的缓存，接着取下一个
        if (cached.isExpired()) {
            if (SceneAdSdk.isDebug()) {
                if (groupKey.startsWith("AD_POOL_HIGH_ECPM_")) {
                    LogUtils.logi(LOG_TAG, "[高价值广告位缓存池]，广告组[" + groupKey + "]，从缓存池获取，缓存已过期，" + adLoader.getPositionId());
                } else {
                    LogUtils.logi(LOG_TAG, "[缓存池]，广告组[" + groupKey + "]，从缓存池获取，缓存已过期，" + adLoader.getPositionId());
                }
            }
            cache.remove(cached);
            // After dropping an expired head, this retries on the same key with the same remove
            // flag. Each retry removes one entry, so recursion depth is bounded by the set size.
            return acquireAdInternal(groupKey, remove);
        }
        // 移除已展示的广告，接着取下一个
        if (adLoader.isHasTransferShow()) {
            if (SceneAdSdk.isDebug()) {
                if (groupKey.startsWith("AD_POOL_HIGH_ECPM_")) {
                    LogUtils.logi(LOG_TAG, "[高价值广告位缓存池]，广告组[" + groupKey + "]，从缓存池获取，该广告已经展示，" + adLoader.getPositionId());
                } else {
                    LogUtils.logi(LOG_TAG, "[缓存池]，广告组[" + groupKey + "]，从缓存池获取，该广告已经展示，" + adLoader.getPositionId());
                }
            }
            cache.remove(cached);
            return acquireAdInternal(groupKey, remove);
        }
        if (SceneAdSdk.isDebug()) {
            if (groupKey.startsWith("AD_POOL_HIGH_ECPM_")) {
                LogUtils.logi(LOG_TAG, "[高价值广告位缓存池]，广告组[" + groupKey + "]，从缓存池获取，" + adLoader.getPositionId());
            } else {
                LogUtils.logi(LOG_TAG, "[缓存池]，广告组[" + groupKey + "]，从缓存池获取，" + adLoader.getPositionId());
            }
        }
        if (SceneAdSdk.isDebug()) {
            if (groupKey.startsWith("AD_POOL_HIGH_ECPM_")) {
                LogUtils.logi(LOG_TAG, "[高价值广告位缓存池]，广告组[" + groupKey + "]，" + cache.toString());
            } else {
                LogUtils.logi(LOG_TAG, "[缓存池]，广告组[" + groupKey + "]，" + cache.toString());
            }
        }

        // The head is returned but never taken out of the set, whatever the flag. The flag only
        // decides whether addCacheQuoteCount runs, so peek and remove2 leave the count alone while
        // get and get2 raise it.
        if (!remove) {
            // 添加引用数量
            adLoader.addCacheQuoteCount();
        }

        // Every ad handed out from either pool has its pool placement eCPM in the statistics bean
        // set to -1.0.
        adLoader.getStatisticsAdBean().setAdPoolCachePlacementEcpm(-1.0);
        return adLoader;
    }

    /**
     * 从广告缓存池将该广告移除
     * @param loader 广告
     */
    private void removeFromPool(String groupId, AdLoader loader) {
        // ConcurrentSkipListSet.remove finds elements by the set's ordering, so the ad is removed
        // only if a wrapper newly created from loader compares equal to the stored entry. The
        // message is logged only when something was removed, and the group key stays mapped even
        // if its set becomes empty.
        if (groupId == null) {
            return;
        }
        if (mCachePools.containsKey(groupId)) {
            ConcurrentSkipListSet<CachedAdLoader> cache = mCachePools.get(groupId);
            if (!cache.isEmpty()) {
                boolean removed = cache.remove(CachedAdLoader.create(loader));
                if (removed) {
                    if (groupId.startsWith("AD_POOL_HIGH_ECPM_")) {
                        LogUtils.logi(LOG_TAG, "[高价值广告位缓存池]，广告组[" + groupId + "]，从缓存池移除，" + loader.getPositionId());
                    } else {
                        LogUtils.logi(LOG_TAG, "[缓存池]，广告组[" + groupId + "]，从缓存池移除，" + loader.getPositionId());
                    }
                }

                if (SceneAdSdk.isDebug()) {
                    if (groupId.startsWith("AD_POOL_HIGH_ECPM_")) {
                        LogUtils.logi(LOG_TAG, "[高价值广告位缓存池]，广告组[" + groupId + "]，" + cache.toString());
                    } else {
                        LogUtils.logi(LOG_TAG, "[缓存池]，广告组[" + groupId + "]，" + cache.toString());
                    }
                }
            }
        }
    }

    /**
     * 检测该广告组里是否有广告
     * @param groupId 广告组ID
     * @return 如果有广告则返回true，否则返回false
     */
    private boolean hasAd(String groupId) {
        // Drops expired and transfer-shown ads before checking, so a group holding only stale
        // entries reports false and is emptied as a side effect.
        if (groupId == null) {
            return false;
        }
        if (mCachePools.containsKey(groupId)) {
            ConcurrentSkipListSet<CachedAdLoader> cache = mCachePools.get(groupId);
            removeInvalid(cache);
            return cache != null && !cache.isEmpty();
        }
        return false;
    }

    /**
     * 释放该池缓存
     */
    private void clearPool(String poolKey) {
        if (poolKey == null) {
            return;
        }
        // Logged in every mode, even when no pool exists under this key.
        if (poolKey.startsWith("AD_POOL_HIGH_ECPM_")) {
            LogUtils.logi(LOG_TAG, "[高价值广告位缓存池]，广告组[" + poolKey + "]，清除缓存池");
        } else {
            LogUtils.logi(LOG_TAG, "[缓存池]，广告组[" + poolKey + "]，清除缓存池");
        }
        if (mCachePools.containsKey(poolKey)) {
            ConcurrentSkipListSet<CachedAdLoader> cache = mCachePools.get(poolKey);
            if (cache != null) {
                // Empties the set but keeps the key mapped to it, so later adds reuse the same set
                // and the describe methods still list the group, now empty.
                cache.clear();

                if (SceneAdSdk.isDebug()) {
                    if (poolKey.startsWith("AD_POOL_HIGH_ECPM_")) {
                        LogUtils.logi(LOG_TAG, "[高价值广告位缓存池]，广告组[" + poolKey + "]，" + cache.toString());
                    } else {
                        LogUtils.logi(LOG_TAG, "[缓存池]，广告组[" + poolKey + "]，" + cache.toString());
                    }
                }
            }
        }
    }

    /**
     * 添加到缓存池
     * @param groupId    广告组ID
     * @param loader 待添加的广告
     */
    private void addToPool(String groupId, AdLoader loader) {
        // A null loader is ignored without a log; a loader whose isSupportCache is false is
        // ignored with a debug log.
        if (loader == null) {
            return;
        }
        if (loader.isSupportCache() == false) {
            if (SceneAdSdk.isDebug()) {
                if (groupId.startsWith("AD_POOL_HIGH_ECPM_")) {
                    LogUtils.logi(LOG_TAG, "[高价值广告位缓存池]，广告组[" + groupId + "]，此广告类型不支持缓存，" + loader.getPositionId());
                } else {
                    LogUtils.logi(LOG_TAG, "[缓存池]，广告组[" + groupId + "]，此广告类型不支持缓存，" + loader.getPositionId());
                }
            }
            return;
        }
        // The worker's request flags are copied onto the loader before toCache is called. Either
        // VAD position-ID check takes precedence, and the high-eCPM flag is set only when both VAD
        // checks are false.
        AdWorker worker = loader.getTargetWorker();
        if (worker != null) {
            if (worker.isVADPosIdRequest() || worker.isAltVADPosIdRequest()) {
                loader.setVADPosIdRequest();
            } else if (worker.isHighEcpmPoolCache()) {
                loader.setHighEcpmPoolCache();
            }
        }

        // The pool stores the result of toCache, not loader itself, and the later debug log
        // reports that copy's position ID.
        AdLoader cache = loader.toCache();

        // 缓存
        ConcurrentSkipListSet<CachedAdLoader> cachePool;
        // A group's set is created and mapped on its first add; later adds reuse the mapped set.
        if (mCachePools.containsKey(groupId)) {
            cachePool = mCachePools.get(groupId);
            if (cachePool == null) {
                cachePool = new ConcurrentSkipListSet<>();
            }
        } else {
            cachePool = new ConcurrentSkipListSet<>();
            mCachePools.put(groupId, cachePool);
        }
        // Insertion follows the set's ordering; an entry that compares equal to one already
        // present is not added.
        cachePool.add(CachedAdLoader.create(cache));
        // 更新展示顺序
        boolean firstIsShowed = worker != null
                && worker.reservesFirstImpression()
                && loader.getSucceedLoader() != null;
        // After every add the whole group is renumbered. Numbering starts at 1 when the worker
        // reserves the first impression and the loader has a succeeded loader, and at 0 otherwise.
        updateImpressionOrder(cachePool, firstIsShowed ? 1 : 0);

        if (SceneAdSdk.isDebug()) {
            if (groupId.startsWith("AD_POOL_HIGH_ECPM_")) {
                LogUtils.logi(LOG_TAG, "[高价值广告位缓存池]，广告组[" + groupId + "]，添加到缓存池，" + cache.getPositionId());
            } else {
                LogUtils.logi(LOG_TAG, "[缓存池]，广告组[" + groupId + "]，添加到缓存池，" + cache.getPositionId());
            }
        }

        mCachePools.put(groupId, cachePool);

        if (SceneAdSdk.isDebug()) {
            if (groupId.startsWith("AD_POOL_HIGH_ECPM_")) {
                LogUtils.logi(LOG_TAG, "[高价值广告位缓存池]，广告组[" + groupId + "]，" + cachePool.toString());
            } else {
                LogUtils.logi(LOG_TAG, "[缓存池]，广告组[" + groupId + "]，" + cachePool.toString());
            }
        }
    }

    /**
     * 更新缓存广告的展示顺序
     *
     * @param cache 缓存集合
     * @param firstImpressionOrder 第一个的展示顺序
     */
    private void updateImpressionOrder(ConcurrentSkipListSet<CachedAdLoader> cache, int firstImpressionOrder) {
        if (cache == null) {
            return;
        }
        // Numbers follow the set's iteration order. For a group of three ads, a start of 0 gives
        // orders 0, 1, 2 and a start of 1 gives 1, 2, 3.
        int impressionOrder = firstImpressionOrder;
        for (CachedAdLoader cachedAdLoader : cache) {
            cachedAdLoader.loader.setImpressionOrder(impressionOrder);
            impressionOrder++;
        }
    }

    /**
     * 添加广告到缓存池
     * @param groupId    广告组ID
     * @param type 类型
     * @param loader 待添加的广告
     */
    public void addAdByType(String groupId, int type, AdLoader loader) {
        // Any type other than TYPE_HIGH_ECPM, not only TYPE_NORMAL, goes to the normal pool.
        if (type == TYPE_HIGH_ECPM) {
            put(groupId, loader);
        } else {
            put2(groupId, loader);
        }
    }

    @Override
    public AdLoader get2(String groupId) {
        // The normal-pool methods use the group ID unchanged as the map key.
        return acquireAd(groupId);
    }

    @Override
    public AdLoader remove2(String groupId) {
        // Returns the head of the normal pool without taking it out of the set; the true flag only
        // skips the quote-count increment.
        return acquireAdInternal(groupId, true);
    }

    @Override
    public void put2(String groupId, AdLoader loader) {
        addToPool(groupId, loader);
    }

    @Override
    public void replace(String groupId, AdLoader loader) {
        // Removes this loader from the normal pool; nothing is inserted.
        removeFromPool(groupId, loader);
    }

    @Override
    public boolean contains2(String groupId) {
        return hasAd(groupId);
    }

    @Override
    public void release(String groupId) {
        clearPool(groupId);
    }

    @Override
    public AdLoader peek(String groupId) {
        // The high-value methods put the prefix in front of the group ID. peek returns the head
        // without raising its quote count.
        return acquireAdInternal("AD_POOL_HIGH_ECPM_" + groupId, true);
    }

    @Override
    public AdLoader get(String groupId) {
        // Same lookup as peek, but the returned ad's cache quote count is raised.
        return acquireAd("AD_POOL_HIGH_ECPM_" + groupId);
    }

    @Override
    public void put(String groupId, AdLoader loader) {
        addToPool("AD_POOL_HIGH_ECPM_" + groupId, loader);
    }

    @Override
    public void add(String groupId, AdLoader loader) {
        // Removes this loader from the high-value pool; nothing is added.
        removeFromPool("AD_POOL_HIGH_ECPM_" + groupId, loader);
    }

    @Override
    public boolean contains(String groupId) {
        // Drops stale entries from the high-value group before reporting whether anything is left.
        return hasAd("AD_POOL_HIGH_ECPM_" + groupId);
    }

    @Override
    public void remove(String groupId) {
        // Clears the high-value group's set, while its key stays in the map.
        clearPool("AD_POOL_HIGH_ECPM_" + groupId);
    }

    /**
     * 描述普通广告缓存池
     */
    public String describeNormalPool() {
        // Writes each normal group as its key, a full-width colon and the set's toString, then a
        // blank line. Iterating a concurrent map's key set is weakly consistent, so groups added
        // during the call may or may not appear.
        StringBuffer result = new StringBuffer("普通广告池\n");
        Set<String> poolNames = mCachePools.keySet();
        for (String poolName : poolNames) {
            if (poolName.startsWith("AD_POOL_HIGH_ECPM_")) {
                continue;
            }
            ConcurrentSkipListSet<CachedAdLoader> cache = mCachePools.get(poolName);
            if (cache != null) {
                result.append(poolName);
                result.append("：");
                result.append(cache.toString());
                result.append("\n");
                result.append("\n");
            }
        }
        return result.toString();
    }

    /**
     * 描述高价值广告缓存池
     */
    public String describeHighEcpmPool() {
        // Same layout as describeNormalPool, but only for keys that carry the high-value prefix,
        // which is printed as part of each key.
        StringBuffer result = new StringBuffer("高价值广告池\n");
        Set<String> poolNames = mCachePools.keySet();
        for (String poolName : poolNames) {
            if (poolName.startsWith("AD_POOL_HIGH_ECPM_")) {
                ConcurrentSkipListSet<CachedAdLoader> cache = mCachePools.get(poolName);
                if (cache != null) {
                    result.append(poolName);
                    result.append("：");
                    result.append(cache.toString());
                    result.append("\n");
                    result.append("\n");
                }
            }
        }
        return result.toString();
    }
}

package kd.ssc.cache;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;

/**
 * The shared-service-centre values kept in the cache that all servers share (e.g. "sscNumber", the number of the
 * centre being worked in).
 */
public class SscDistributeCache {

    /**
     * One distributed region named "ssc", fetched once when the class loads and shared by every
     * call.
     */
    private static final DistributeSessionlessCache CACHE = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("ssc");

    public static String get(String key) {
        // Reads the shared value for the key, so every server sees what any server stored there.
        return CACHE.get(key);
    }
}

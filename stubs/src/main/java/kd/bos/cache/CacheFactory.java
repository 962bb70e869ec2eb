// Stand-in for the host platform: the factory of the platform's caches.
package kd.bos.cache;

public class CacheFactory {
    private static final CacheFactory COMMON = new CacheFactory();
    private final TempFileCache tempFileCache = new TempFileCache();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public DistributeSessionlessCache getDistributeSessionlessCache(String region) {
        return new DistributeSessionlessCache(region);
    }

    public TempFileCache getTempFileCache() {
        return tempFileCache;
    }
}

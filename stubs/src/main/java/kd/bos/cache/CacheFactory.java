// Stand-in for the host platform: the factory of the caches shared by the servers.
package kd.bos.cache;

public class CacheFactory {
    private static final CacheFactory COMMON = new CacheFactory();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public DistributeSessionlessCache getDistributeSessionlessCache(String region) {
        return new DistributeSessionlessCache(region);
    }
}

// Stand-in for the platform's kd.bos.cache.CacheFactory: the caches of this process.
package kd.bos.cache;

public class CacheFactory {
    private static final CacheFactory COMMON = new CacheFactory();
    private final TempFileCache tempFileCache = new TempFileCache();

    protected CacheFactory() {
    }

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public TempFileCache getTempFileCache() {
        return tempFileCache;
    }
}

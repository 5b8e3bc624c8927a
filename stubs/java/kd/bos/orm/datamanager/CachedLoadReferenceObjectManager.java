// Stand-in for the platform's kd.bos.orm.datamanager.CachedLoadReferenceObjectManager: switches the cache of referenced
// base data for this thread. The stand-in keeps no such cache (references are always read from the store), so the
// switch is only recorded.
package kd.bos.orm.datamanager;

public final class CachedLoadReferenceObjectManager {
    private static final ThreadLocal<Boolean> DISABLED = ThreadLocal.withInitial(() -> Boolean.FALSE);

    private CachedLoadReferenceObjectManager() {
    }

    public static void disableRefBasedataCache(boolean disable) {
        DISABLED.set(disable);
    }

    public static boolean isRefBasedataCacheDisabled() {
        return DISABLED.get();
    }
}

// Stand-in for the platform's kd.bos.db.tx.TX: transactions on the H2 database; required joins an open one, requiresNew opens its own.
package kd.bos.db.tx;

import kd.bos.db.H2Store;

public final class TX {
    private TX() {
    }

    public static TXHandle required() {
        return H2Store.beginHandle(false);
    }

    public static TXHandle required(String name) {
        return H2Store.beginHandle(false);
    }

    public static TXHandle requiresNew() {
        return H2Store.beginHandle(true);
    }

    public static TXHandle requiresNew(String name) {
        return H2Store.beginHandle(true);
    }

    /**
     * Opens a transaction of its own, like requiresNew, unlike the platform, where this scope runs
     * with no transaction at all.
     */
    public static TXHandle notSupported() {
        return H2Store.beginHandle(true);
    }
}

// Stand-in for the platform's kd.bos.dlock.DLock: a lock by key, held by one holder at a time within this process.
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

public final class DLock implements AutoCloseable {
    private static final Map<String, Semaphore> LOCKS = new ConcurrentHashMap<>();

    private final Semaphore semaphore;
    private boolean held;

    private DLock(String key) {
        this.semaphore = LOCKS.computeIfAbsent(key, k -> new Semaphore(1));
    }

    public static DLock create(String key) {
        return new DLock(key);
    }

    /** Waits until no other holder has the key, then holds it. */
    public synchronized void lock() {
        if (held) {
            return;
        }
        semaphore.acquireUninterruptibly();
        held = true;
    }

    /** Holds the key if no other holder has it; otherwise refuses. */
    public synchronized boolean tryLock() {
        if (!held) {
            held = semaphore.tryAcquire();
        }
        return held;
    }

    public synchronized void unlock() {
        if (held) {
            held = false;
            semaphore.release();
        }
    }

    @Override
    public void close() {
        unlock();
    }
}

// Stand-in for the platform's kd.bos.threads.ThreadPools: runs tasks on a real thread pool.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPools {
    private static final AtomicInteger COUNT = new AtomicInteger();
    private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "threadpools-" + COUNT.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private ThreadPools() {
    }

    /** Runs the task once on a pool thread named after the given name. */
    public static Future<?> executeOnce(final String name, final Runnable task) {
        return POOL.submit(new Runnable() {
            @Override
            public void run() {
                Thread current = Thread.currentThread();
                String old = current.getName();
                current.setName(name);
                try {
                    task.run();
                } finally {
                    current.setName(old);
                }
            }
        });
    }
}

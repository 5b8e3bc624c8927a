// Stand-in for the platform's kd.swc.hsbp.business.threadpool.SWCThreadPoolFactory: the salary cloud's shared thread pools.
package kd.swc.hsbp.business.threadpool;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;

/**
 * The salary cloud's shared thread pools; a task runs with a copy of the submitter's request context.
 */
public final class SWCThreadPoolFactory {
    private static final ExecutorService ASYNC_PUSH = new ContextExecutor(Executors.newFixedThreadPool(4, factory("swc-async-push")));
    private static final ExecutorService QUERY = new ContextExecutor(Executors.newFixedThreadPool(4, factory("swc-query")));

    private SWCThreadPoolFactory() {
    }

    /** The pool that pushes salary data to other applications in the background. */
    public static ExecutorService getAsyncPushThreadpool() {
        return ASYNC_PUSH;
    }

    /** The pool of the multithreaded queries. */
    public static ExecutorService getQueryThreadpool() {
        return QUERY;
    }

    private static ThreadFactory factory(String name) {
        AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }

    /** Runs each task with a copy of the request context of the thread that submitted it. */
    private static final class ContextExecutor extends AbstractExecutorService {
        private final ExecutorService delegate;

        ContextExecutor(ExecutorService delegate) {
            this.delegate = delegate;
        }

        @Override
        public void execute(Runnable command) {
            RequestContext context = RequestContext.get();
            RequestContext copy = context == null ? null : context.copy();
            delegate.execute(() -> {
                RequestContext previous = RequestContext.get();
                if (copy != null) {
                    RequestContext.set(copy);
                }
                try {
                    command.run();
                } finally {
                    RequestContext.set(previous);
                }
            });
        }

        @Override
        public void shutdown() {
            delegate.shutdown();
        }

        @Override
        public List<Runnable> shutdownNow() {
            return delegate.shutdownNow();
        }

        @Override
        public boolean isShutdown() {
            return delegate.isShutdown();
        }

        @Override
        public boolean isTerminated() {
            return delegate.isTerminated();
        }

        @Override
        public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
            return delegate.awaitTermination(timeout, unit);
        }
    }
}

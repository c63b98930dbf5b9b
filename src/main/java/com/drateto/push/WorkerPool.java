/*
 * Shared thread pool for quote requests, with 5 core threads and up to 50; threads beyond the core
 * are dropped after 5000 ms idle. When threads and queue are both full, the submitting thread
 * waits until the task can be queued, so the task is not dropped.
 */
package com.drateto.push;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class WorkerPool {

    private static int corePoolSize;
    private static int maxPoolSize;
    private static int keepAliveMillis;
    private static ThreadPoolExecutor pool;
    private static ThreadFactory threadFactory;

    static {
        WorkerPool.corePoolSize = 5;
        WorkerPool.maxPoolSize = 50;
        WorkerPool.keepAliveMillis = 5000;
        WorkerPool.threadFactory = new ThreadFactory() {
            private final AtomicInteger threadCount;

            {
                this.threadCount = new AtomicInteger();
            }

            @Override
            public final Thread newThread(final Runnable runnable) {
                // Threads are numbered from 0 in creation order.
                return new Thread(runnable, "myThreadPool thread:" + this.threadCount.getAndIncrement());
            }
        };
        // With queueType 1 the hand-off queue holds nothing, so a task either gets a thread at
        // once or, past 50 threads, waits in the reject policy. Otherwise up to 10 tasks queue,
        // and threads beyond 5 start only once the queue is full.
        if (com.drateto.sdk.AppConfig.queueType == 1) {
            WorkerPool.pool = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveMillis, TimeUnit.MILLISECONDS, new SynchronousQueue<Runnable>(), threadFactory, new BlockingRejectPolicy());
        } else {
            WorkerPool.pool = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveMillis, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(10), threadFactory, new BlockingRejectPolicy());
        }
    }

    public static void execute(final Runnable runnable) {
        WorkerPool.pool.execute(runnable);
    }

    public static void remove(final Runnable runnable) {
        // Only a task still waiting in the queue is removed; one already running is unaffected.
        WorkerPool.pool.remove(runnable);
    }

    // Rejected tasks block until the queue accepts them
    private static final class BlockingRejectPolicy implements RejectedExecutionHandler {

        @Override
        public final void rejectedExecution(final Runnable runnable, final ThreadPoolExecutor threadPoolExecutor) {
            try {
                // This runs on the thread that called execute, so that caller stalls here. If the
                // wait is interrupted, the task is never queued and execute throws.
                threadPoolExecutor.getQueue().put(runnable);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
                Thread.currentThread().interrupt();
                throw new RejectedExecutionException(ex);
            }
        }
    }
}

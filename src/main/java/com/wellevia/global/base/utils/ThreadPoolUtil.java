/*
 * Runs background tasks on a shared pool that hands each task straight to a thread, growing from 1
 * to 20 threads. When all 20 are busy, the rejection handler builds a second pool of 5 threads
 * with a 1024-slot queue on first need and passes the task there. Only when that pool is also full
 * is the task logged and dropped.
 */
package com.wellevia.global.base.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolUtil {
    /**
     * The SynchronousQueue holds nothing, so a task starts only if a thread is free or can be
     * added; threads above the one core thread end after 30 idle seconds.
     */
    private static final Executor executor = new ThreadPoolExecutor(1, 20,
            30L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(),
            new GlobalThreadFactory(),
            new FallbackRejectionHandler());

    public static Executor getExecutor() {
        return executor;
    }

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    private static class FallbackRejectionHandler implements RejectedExecutionHandler {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // Double-checked locking on the volatile field creates the backup pool only once, even
            // if rejections race.
            if (backupExecutor == null) {
                synchronized (FallbackRejectionHandler.class) {
                    if (backupExecutor == null) {
                        backupExecutor = new ThreadPoolExecutor(5, 5, 10L, TimeUnit.SECONDS,
                                new LinkedBlockingQueue<Runnable>(1024),
                                new GlobalBackupThreadFactory(),
                                new LoggingRejectionHandler());
                        // Lets even the five core threads exit after 10 idle seconds, so the
                        // backup pool keeps no threads once it is quiet.
                        backupExecutor.allowCoreThreadTimeOut(true);
                    }
                }
            }
            backupExecutor.execute(r);
        }
    }

    private static volatile ThreadPoolExecutor backupExecutor;

    private static class LoggingRejectionHandler implements RejectedExecutionHandler {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            LogUtils.log("ThreadPoolUtil--Task " + r.toString() +
                    " rejected from " +
                    executor.toString());
        }
    }

    private static class GlobalThreadFactory implements ThreadFactory {
        private AtomicInteger threadCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "GlobalThread_" + threadCount.getAndIncrement());
        }
    }

    private static class GlobalBackupThreadFactory implements ThreadFactory {
        private AtomicInteger threadCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "GlobalBackupThread_" + threadCount.getAndIncrement());
        }
    }
}

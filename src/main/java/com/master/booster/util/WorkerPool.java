package com.master.booster.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A thread pool whose threads run at the given priority.
 */
public class WorkerPool extends ThreadPoolExecutor {

    public WorkerPool(BlockingQueue<Runnable> queue, int coreSize, int maxSize, int keepAliveSeconds,
                      final int threadPriority) {
        super(coreSize, maxSize, keepAliveSeconds, TimeUnit.SECONDS, queue, new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "worker-" + count.incrementAndGet());
                thread.setPriority(threadPriority);
                return thread;
            }
        });
    }
}

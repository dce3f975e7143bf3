/*
 * Base for tasks with before, progress, result and cancel hooks, backed by shared executors.
 * Results and progress come back as messages to one static handler, which calls finish or
 * onProgressUpdate on the task carried in the message; finish picks onCancelled or onPostExecute
 * from the cancelled flag and then marks the task FINISHED.
 */
package com.master.booster.util;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BackgroundTask<Params, Progress, Result> {
    public enum Status {
        PENDING,
        RUNNING,
        FINISHED
    }

    /**
     * One counter serves all three executors below, so thread names are numbered across them.
     */
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + this.count.getAndIncrement());
        }
    };
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue(10);
    /**
     * Keeps 5 threads, adds threads up to 128 only once the 10-slot queue is full, and past that
     * drops the oldest queued task to make room.
     */
    public static final Executor threadPoolExecutor = new ThreadPoolExecutor(5, 128, 1, TimeUnit.SECONDS, workQueue, threadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());
    public static final Executor serialExecutor = Executors.newSingleThreadExecutor(threadFactory);
    public static final Executor fixedThreadExecutor = Executors.newFixedThreadPool(2, threadFactory);
    /**
     * The no-argument Handler binds to the Looper of the thread that first loads this class.
     */
    private static final TaskMessageHandler internalHandler = new TaskMessageHandler();
    /**
     * Starts as the single-thread executor; ThreadUtils.init replaces it with its background pool.
     */
    private static volatile Executor defaultExecutor = serialExecutor;
    private final AtomicBoolean cancelled = new AtomicBoolean();
    private volatile Status status;

    public static void setDefaultExecutor(Executor executor) {
        defaultExecutor = executor;
    }

    private void finish(Result result) {
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        this.status = Status.FINISHED;
    }

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled(Result result) {
    }

    public final boolean isCancelled() {
        return this.cancelled.get();
    }

    private static class TaskMessageHandler extends Handler {
        private TaskMessageHandler() {
        }

        public void handleMessage(Message msg) {
            TaskPayload<?> result = (TaskPayload) msg.obj;
            switch (msg.what) {
                // what 1 carries a result in data[0]; what 2 carries progress values; other codes
                // are ignored.
                case 1:
                    result.task.finish(result.data[0]);
                    return;
                case 2:
                    result.task.onProgressUpdate(result.data);
                    return;
                default:
                    return;
            }
        }
    }

    private static class TaskPayload<Data> {
        BackgroundTask task;
        Data[] data;

        private TaskPayload() {
        }
    }
}

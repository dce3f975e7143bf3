/*
 * Sets up shared thread pools and Handlers for main-thread and background work. init must run on
 * the main thread before any other method, since the pools and handlers stay null until then.
 */
package com.master.booster.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.master.booster.config.DebugFlags;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class ThreadUtils {
    private static ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
    private static WorkerPool backgroundPool;
    private static Handler mainHandler = null;
    private static WorkerPool trashPool;
    private static HandlerThread handlerThread = null;
    private static Handler workHandler = null;

    public static void init(Context context) {
        ThreadChecker.ensureUiThread();
        // Core size works out to 2.
        int coreSize = Math.max(2, 2);
        int maxSize;
        backgroundPool = new WorkerPool(new LinkedBlockingQueue(), coreSize, 10, 0, 2);
        // BackgroundTask's default executor becomes this pool.
        BackgroundTask.setDefaultExecutor(backgroundPool);
        coreSize = Math.max(2, 2);
        // Low-memory devices get 3 as the third argument instead of 4.
        if (MemInfo.isLowMemory(context)) {
            maxSize = 3;
        } else {
            maxSize = 4;
        }
        trashPool = new WorkerPool(new LinkedBlockingQueue(), coreSize, maxSize, 0, 4);
        // Created on the main thread, so it posts to the main Looper.
        mainHandler = new Handler();
        handlerThread = new HandlerThread("internal");
        // Priority 4 is one below Thread.NORM_PRIORITY.
        handlerThread.setPriority(4);
        handlerThread.start();
        // The thread must be started first so that its Looper exists.
        workHandler = new Handler(handlerThread.getLooper());
    }

    public static void execute(Runnable runnable) {
        if (DebugFlags.enabled) {
            // With debug flags on, the task is wrapped in GuardedRunnable first.
            backgroundPool.execute(new GuardedRunnable(runnable));
        } else {
            backgroundPool.execute(runnable);
        }
    }

    public static void postDelayed(Runnable runnable, int delay) {
        if (DebugFlags.enabled) {
            mainHandler.postDelayed(runnable, delay);
            return;
        }
        mainHandler.postDelayed(runnable, delay);
    }

    public static void runInBackgroundDelayed(Runnable runnable, int delay) {
        // Runs on the "internal" HandlerThread, one task at a time.
        workHandler.postDelayed(runnable, delay);
    }

    public static void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }
}

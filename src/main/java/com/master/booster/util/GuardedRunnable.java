package com.master.booster.util;

import android.util.Log;

/**
 * Runs a task and logs what it throws instead of letting it end the worker thread.
 */
public class GuardedRunnable implements Runnable {
    private final Runnable runnable;

    public GuardedRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        try {
            runnable.run();
        } catch (Throwable e) {
            Log.e("GuardedRunnable", "task failed", e);
        }
    }
}

/*
 * Tells whether the caller runs on the main thread by comparing Loopers, and throws
 * IllegalStateException when that is required but false.
 */
package com.master.booster.util;

import android.os.Looper;

public class ThreadChecker {
    public static void ensureUiThread() {
        if (!isUiThread()) {
            throw new IllegalStateException("ensureUiThread: thread check failed");
        }
    }

    public static boolean isUiThread() {
        return Looper.getMainLooper().equals(Looper.myLooper());
    }
}

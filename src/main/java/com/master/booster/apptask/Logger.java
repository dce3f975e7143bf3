package com.master.booster.apptask;

import android.util.Log;

import com.master.booster.config.DebugFlags;

public class Logger {

    public static void log(String tag, String msg) {
        if (DebugFlags.enabled) {
            Log.i(tag, msg);
        }
    }

    public static void log(String tag, String msg, Throwable t) {
        if (DebugFlags.enabled) {
            Log.i(tag, msg, t);
        }
    }

    public static void debug(String tag, String msg) {
        if (DebugFlags.enabled) {
            Log.d(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}

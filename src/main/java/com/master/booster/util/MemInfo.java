/*
 * Reads the device's total memory from /proc/meminfo and caches it in static fields, so after a
 * successful read the file is not parsed again; isLowMemory turns the cached kilobytes into
 * megabytes and compares them with 300.
 */
package com.master.booster.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class MemInfo {
    static Boolean cachedFlagE;
    static Boolean cachedFlagF;
    static Boolean cachedFlagG;
    static Boolean cachedFlagH;
    private static Boolean cachedFlagL;
    private static Boolean cachedFlagM;
    static String cachedName;
    static String cachedPath;
    static String cachedString;
    static String cachedValue;
    static long totalMemoryKb = 0;
    static int cachedMemoryMb = -1;
    static int cachedInt = -1;

    /**
     * Close failures are swallowed so cleanup never throws.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable e) {
            }
        }
    }

    // Total memory below 300 MB counts as a low-memory device.
    public static boolean isLowMemory(Context context) {
        if (cachedMemoryMb == -1) {
            // A failed read gives 0 kB, which caches 0 MB and reports low memory from then on;
            // 3884508 kB gives 3793 MB, which is not low.
            cachedMemoryMb = (int) (getTotalMemoryKb(context) / 1024);
        }
        return (cachedMemoryMb < 300);
    }

    // Reads the MemTotal line of /proc/meminfo; the value is cached once it has been read.
    public static Long getTotalMemoryKb(Context context) {
        // 0 stands for not read yet, so after a failure the next call reads the file again.
        if (totalMemoryKb == 0) {
            InputStreamReader inputStreamReader = null;
            FileInputStream fileInputStream = null;
            BufferedReader bufferedReader = null;
            try {
                fileInputStream = new FileInputStream("/proc/meminfo");
                inputStreamReader = new InputStreamReader(fileInputStream);
                bufferedReader = new BufferedReader(inputStreamReader);
                while (true) {
                    String str = bufferedReader.readLine();
                    // A blank line or end of file ends the search and returns the current value,
                    // which is still 0 here.
                    if ((str == null) || (str.length() <= 0)) {
                        return totalMemoryKb;
                    }
                    if ((str != null) && (str.startsWith("MemTotal:"))) {
                        // "MemTotal:    3884508 kB" becomes "3884508 kB", and then the digits
                        // before the first space give 3884508.
                        str = str.substring("MemTotal:".length()).trim();
                        totalMemoryKb = Long.parseLong(str.substring(0, str.indexOf(' ')));
                        return totalMemoryKb;
                    }
                }
            } catch (Exception e) {
                // Read or parse errors return 0 without caching anything.
                return Long.valueOf(0);
            } finally {
                closeQuietly(fileInputStream);
                closeQuietly(inputStreamReader);
                closeQuietly(bufferedReader);
            }
        }
        return Long.valueOf(totalMemoryKb);
    }
}

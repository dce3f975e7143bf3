package com.master.booster.apptask;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.master.booster.config.DebugFlags;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton that keeps the first context it is given.
 */
public class SystemInfo {
    static private SystemInfo instance;
    private static final String TAG = "r";
    private Context context;

    private SystemInfo(Context context) {
        this.context = context;
    }

    static public SystemInfo getInstance(Context context) {
        if (instance == null) {
            instance = new SystemInfo(context);
        }
        return instance;
    }

    /**
     * Reads only the first line of /proc/meminfo, expected as "MemTotal: <n> kB", and converts it
     * to bytes, e.g. 2048000 gives 2097152000. Returns 0 on any failure.
     */
    public long getTotalMemory() {
        long total = 0;
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            StringBuffer sb = new StringBuffer();
            String info = br.readLine();
            String[] array = info.split("\\s+");
            for (String number : array) {
                if (DebugFlags.enabled)
                    Log.i("memoryInfo:", number + "\t");
            }
            // After splitting on whitespace, array[1] is the number.
            total = Integer.valueOf(array[1]).intValue();
            br.close();
        } catch (Exception e) {

        }
        if (DebugFlags.enabled) {
            Log.d(TAG, "total:" + total);
        }
        return total * 1024;
    }

    public boolean hasSensor(int type) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> list = sm.getSensorList(type);
        return (list != null && list.size() != 0);
    }

    /**
     * availMem from ActivityManager, in bytes.
     */
    public long getAvailableMemory() {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        if (DebugFlags.enabled) {
            Log.d(TAG, "available:" + info.availMem);
        }
        return info.availMem;

    }

    public boolean hasMultiTouch(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)) {
            return true;
        } else {
            return false;
        }
    }

    public float getMemoryUsage() {
        float result;
        // Fraction from 0 to 1. The total is read from /proc/meminfo twice.
        result = (float) (getTotalMemory() - getAvailableMemory()) / getTotalMemory();
        if (DebugFlags.enabled) {
            Log.d(TAG, "usage:" + result);
        }
        return result;
    }

    /**
     * Returns {total, available, used} in bytes for external storage. For example, 4096-byte
     * blocks with 1000 total and 250 free give 4096000, 1024000 and 3072000.
     */
    public long[] getStorageInfo() {
        long[] result = new long[3];
        File f = Environment.getExternalStorageDirectory();
        StatFs fs = new StatFs(f.getPath());
        long blockSize;
        long blockCount;
        long availaCount;
        blockSize = fs.getBlockSize();
        blockCount = fs.getBlockCount();
        availaCount = fs.getAvailableBlocks();
        DecimalFormat df = new DecimalFormat();
        df.setGroupingSize(3);
        result[0] = blockCount * blockSize;
        result[1] = availaCount * blockSize;
        result[2] = result[0] - result[1];
        return result;
    }

    /**
     * True only when su is found at one of these two paths.
     */
    public boolean isRooted() {
        // search the possible paths of /system/**/su
        boolean rooted = false;
        File file1 = new File("/system/bin/su");
        File file2 = new File("/system/xbin/su");
        try {
            if (file1.exists() || file2.exists()) {
                rooted = true;
            }
        } catch (Exception e) {
            rooted = false;
        }
        return rooted;
    }

    /**
     * The sysfs value is in kHz. Above 1000 it is shown in MHz by integer division, e.g. 1804800
     * gives "1804MHZ". Non-digit output is returned as read, and "N/A" on failure.
     */
    public String getMaxCpuFreq() {
        String result = "";
        ProcessBuilder cmd;
        InputStream in;
        try {
            String[] args = {"/system/bin/cat",
                    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
            cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            in = process.getInputStream();
            byte[] re = new byte[1024];
            while (in.read(re) != -1) {
                // new String(re) takes the whole buffer, including unused zero bytes. trim() below
                // strips them before the digit check.
                result += new String(re);
            }
            in.close();
            if (TextUtils.isDigitsOnly(result.trim())){
                int maxFreq = Integer.parseInt(result.trim());
                if (maxFreq > 1000) {
                    result = maxFreq/1000 + "MHZ";
                } else {
                    result = maxFreq + "KHZ";
                }
            }
        } catch (Exception e) {
            result = "N/A";
            e.printStackTrace();
        }
        return result;
    }

    public String getMinCpuFreq() {
        String result = "";
        ProcessBuilder cmd;
        InputStream in;
        try {
            String[] args = {
                    "/system/bin/cat",
                    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"};
            cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            in = process.getInputStream();
            byte[] re = new byte[24];
            while (in.read(re) != -1) {
                result += new String(re);
            }
            in.close();
            // Returned as read with "KHZ" appended.
            result = result.trim() + "KHZ";
        } catch (Exception e) {
            result = "N/A";
            e.printStackTrace();
        }
        return result;
    }

    public String getCurrentCpuFreq() {
        // Stays "N/A" when the file can't be read.
        String result = "N/A";
        try {
            FileReader fr = new FileReader(
                    "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            br.close();
            result = text.trim() + "KHZ";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * cpu_name comes from the first line of /proc/cpuinfo, read before the loop, and cpu_hardware
     * from a "Hardware" line if one exists. Returns null on any failure, e.g. a first line without
     * a colon.
     */
    public Map<String, String> getCpuInfo() {
        Map<String, String> infoMap = null;
        try {
            infoMap = new HashMap<String, String>();
            // a count of the processors; x86 has no "CPU architecture" line
            infoMap.put("cpu_cores", String.valueOf(Runtime.getRuntime().availableProcessors()));
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            String line;
            StringBuffer cpuInfo = new StringBuffer();
            while ((line = br.readLine()) != null) {
                if (line.startsWith("Hardware")) {
                    // Limit 2 keeps any colons inside the value.
                    String[] proc = line.split(":\\s+", 2);
                    infoMap.put("cpu_hardware", proc[1]);
                    if (DebugFlags.enabled) {
                        Log.d(TAG, "hardware:" + proc[1]);
                    }
                }
                // This line is only logged. cpu_cores comes from availableProcessors above.
                if (line.startsWith("CPU architecture")) {
                    String[] pro = line.split(":\\s+", 2);
                    if (DebugFlags.enabled) {
                        Log.d(TAG, "cpu_cores:" + pro[1]);
                    }
                }
                cpuInfo.append(line + "\n");
            }
            br.close();
            if (DebugFlags.enabled) {
                Log.d(TAG, "cpuInfo:" + cpuInfo.toString());
            }
            String[] array = text.split(":\\s+", 2);
            for (int i = 0; i < array.length; i++) {
            }
            infoMap.put("cpu_name", array[1]);
        } catch (Exception e) {
            e.printStackTrace();
            infoMap = null;
        }
        return infoMap;
    }

}

package com.master.booster.apptask;

import com.master.booster.util.MemInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * CPU usage from the counters of /proc/stat, measured between two samples.
 */
public class CpuMonitor {

    private static final long SAMPLE_INTERVAL_MS = 300L;

    private static CpuMonitor instance;

    public static synchronized CpuMonitor getInstance() {
        if (instance == null) {
            instance = new CpuMonitor();
        }
        return instance;
    }

    /**
     * @return the share of busy CPU time, 0..1
     */
    public float getCpuUsage() {
        try {
            long[] first = readCpuTimes();
            Thread.sleep(SAMPLE_INTERVAL_MS);
            long[] second = readCpuTimes();
            long total = second[0] - first[0];
            long idle = second[1] - first[1];
            if (total <= 0) {
                return 0f;
            }
            return Math.max(0f, Math.min(1f, (float) (total - idle) / total));
        } catch (IOException | InterruptedException e) {
            // /proc/stat is not readable here
            return 0f;
        }
    }

    /**
     * @return {total jiffies, idle jiffies (idle + iowait)} of the "cpu" line
     */
    private long[] readCpuTimes() throws IOException {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/stat"));
            String line = reader.readLine();
            if (line == null || !line.startsWith("cpu")) {
                throw new IOException("no cpu line in /proc/stat");
            }
            String[] parts = line.trim().split("\\s+");
            long total = 0;
            // user nice system idle iowait irq softirq steal (guest time is already counted in user/nice)
            for (int i = 1; i < parts.length && i <= 8; i++) {
                total += Long.parseLong(parts[i]);
            }
            long idle = Long.parseLong(parts[4]);
            if (parts.length > 5) {
                idle += Long.parseLong(parts[5]);
            }
            return new long[]{total, idle};
        } finally {
            MemInfo.closeQuietly(reader);
        }
    }
}

package com.master.booster.model;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * A process read from /proc/&lt;pid&gt;: its name (cmdline) and its uid (status).
 */
public class ProcessInfo {

    public static class ProcessException extends Exception {
        public ProcessException(String message) {
            super(message);
        }
    }

    public final int pid;
    public final int uid;
    public final String processName;

    public ProcessInfo(int pid) throws IOException, ProcessException {
        this.pid = pid;
        String cmdline = readFile("/proc/" + pid + "/cmdline").trim();
        if (cmdline.isEmpty() || cmdline.startsWith("/") || !cmdline.contains(".")) {
            throw new ProcessException("not an app process: " + pid);
        }
        processName = cmdline;
        uid = readUid(readFile("/proc/" + pid + "/status"));
    }

    public String getPackageName() {
        int index = processName.indexOf(':');
        return index < 0 ? processName : processName.substring(0, index);
    }

    private static int readUid(String status) throws ProcessException {
        for (String line : status.split("\n")) {
            if (line.startsWith("Uid:")) {
                return Integer.parseInt(line.substring(4).trim().split("\\s+")[0]);
            }
        }
        throw new ProcessException("no uid");
    }

    private static String readFile(String path) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(path));
        try {
            StringBuilder sb = new StringBuilder();
            int c;
            while ((c = reader.read()) != -1) {
                sb.append(c == 0 ? ' ' : (char) c);
            }
            return sb.toString();
        } finally {
            reader.close();
        }
    }
}

package com.master.booster.apptask;

import java.util.Locale;

/**
 * Formats sizes as "&lt;number&gt;&lt;unit&gt;" with no space, a '.' decimal point and the unit B, KB, MB or GB:
 * callers parse the number and the unit back out of the text.
 */
public class SizeFormatter {
    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    public static String format(long bytes) {
        return formatSizeLabel(bytes, true);
    }

    public static String formatMemory(long kb) {
        return format(kb * 1024L);
    }

    /**
     * The size in bytes as a number, with its unit when withUnit is set.
     */
    public static String formatSizeLabel(long bytes, boolean withUnit) {
        double value = Math.max(bytes, 0);
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        String number = unit == 0 ? String.valueOf((long) value) : String.format(Locale.ENGLISH, "%.1f", value);
        return withUnit ? number + UNITS[unit] : number;
    }

    /**
     * The number of a /proc/meminfo line such as "MemTotal:  123 kB".
     */
    public static int parseKb(String line, int defaultValue) {
        String digits = line.replaceAll("[^0-9]", "");
        try {
            return digits.isEmpty() ? defaultValue : Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * An app label without its surrounding white space.
     */
    public static String format(String label) {
        return label.replace('\u00a0', ' ').trim();
    }
}

package com.prinetec.androidanimator.util;

import java.util.Locale;

public class SizeFormatter {
    /**
     * A byte count in B, KB, MB or GB, with one decimal above bytes: 1536 gives "1.5KB".
     */
    public static String format(long bytes) {
        String[] units = {"KB", "MB", "GB"};
        if (bytes < 1024) {
            return bytes + "B";
        }
        double size = bytes / 1024.0;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", size, units[unit]);
    }
}

/*
 * formatSize joins the number and the unit that getSizeInfo computes.
 */
package com.stone.wechatcleaner.base.util;

import java.util.Locale;

/**
 * Byte counts as text, e.g. 12.3MB, in steps of 1024 (B, KB, MB, GB).
 */
public class FileSizeUtil {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    public static String formatSize(long bytes) {
        SizeInfo info = getSizeInfo(bytes);
        return info.number + info.unit;
    }

    /**
     * The number (one decimal from KB on) and the unit apart, as the scan circle shows them.
     */
    public static SizeInfo getSizeInfo(long bytes) {
        SizeInfo info = new SizeInfo();
        // Below 1 KB the raw count is shown with no decimal; a negative count shows as 0.
        if (bytes < 1024) {
            info.number = String.valueOf(Math.max(bytes, 0));
            info.unit = UNITS[0];
            return info;
        }
        double value = bytes;
        int unit = 0;
        // Divides by 1024 until the value is under 1024 or the unit reaches TB; for example,
        // 1,572,864 bytes become 1536 in KB, then 1.5 in MB.
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps a dot as the decimal mark. Rounding happens after the unit is chosen, so
        // 1,048,535 bytes (1023.96 KB) show as 1024.0KB.
        info.number = String.format(Locale.US, "%.1f", value);
        info.unit = UNITS[unit];
        return info;
    }

    public static class SizeInfo {
        public String number;
        public String unit;
    }
}

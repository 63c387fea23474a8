/*
 * Divides by 1024 until the value is below 1024 or the unit is TB. Byte counts stay whole numbers,
 * and larger units get one decimal.
 */
package com.evlaria.base.util;

import java.util.Locale;

/**
 * Formats byte counts as "12.5MB" (one decimal from KB on).
 */
public final class SizeFormatter {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private SizeFormatter() {
    }

    public static String format(long bytes) {
        SizeText text = split(bytes);
        return text.value + text.unit;
    }

    public static SizeText split(long bytes) {
        int unit = 0;
        // A negative count clamps to 0B; for example, 1536 gives 1.5KB, 2800 gives 2.7KB and 1023
        // gives 1023B.
        double value = Math.max(bytes, 0);
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal separator a dot whatever the device language.
        String number = unit == 0 ? String.valueOf((long) value) : String.format(Locale.US, "%.1f", value);
        return new SizeText(number, UNITS[unit]);
    }
}

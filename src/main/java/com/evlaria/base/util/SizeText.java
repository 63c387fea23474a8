/*
 * Immutable pair of a formatted number and its unit, as SizeFormatter.split builds them; format
 * joins the two.
 */
package com.evlaria.base.util;

/**
 * A byte size split for display, e.g. value "12.5" and unit "MB".
 */
public class SizeText {
    public final String value;
    public final String unit;

    public SizeText(String value, String unit) {
        this.value = value;
        this.unit = unit;
    }
}

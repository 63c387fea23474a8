/*
 * Holds two string constants: the package whose data-folder cache is scanned and the asset name of
 * the junk list.
 */
package com.evlaria;

/**
 * Constants shared by the data layer.
 */
public final class AppConstants {
    /** Package whose Android/data cache folder is scanned as junk. */
    public static final String PACKAGE_NAME = "com.evlaria";
    /** Asset holding the encrypted "level,path" junk list (not in this tree). */
    public static final String JUNK_LIST_ASSET = "junk_list.db";

    private AppConstants() {
    }
}

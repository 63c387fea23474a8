/*
 * Reads and writes four SharedPreferences files, picked by an integer category: 1, 2 and 3 select
 * three named files, and any other value, including 0 or a negative, falls through to the main app
 * file. getPrefs serves reads and getEditor serves writes with the same mapping, so the two
 * switches must stay in step. Every write goes through apply(), which updates the in-memory values
 * at once and persists to disk asynchronously. A missing key reads as false, null or 0, depending
 * on the getter.
 */
package com.stone.wechatcleaner.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.stone.wechatcleaner.base.App;

public class PrefUtil {

    /**
     * All four instances are created when the class is first loaded, so App.getInstance() must
     * already return a usable context by then.
     */
    private final static SharedPreferences appPrefs = App.getInstance().getSharedPreferences("wechat_cleaner_sp", Context.MODE_PRIVATE);
    private final static SharedPreferences cardAdPrefs = App.getInstance().getSharedPreferences("card_ad_sp", Context.MODE_PRIVATE);
    private final static SharedPreferences updatePrefs = App.getInstance().getSharedPreferences("update_sp", Context.MODE_PRIVATE);
    private final static SharedPreferences aaAdPrefs = App.getInstance().getSharedPreferences("aa_ad_sp", Context.MODE_PRIVATE);

    public static Boolean getBoolean2(String key, int category) {
        return getPrefs(category).getBoolean(key, false);
    }

    public static void clearPrefs(int category) {
        SharedPreferences.Editor editor = getEditor(category);
        editor.clear();
        // clear() followed by apply() removes every key, but only in the file the category
        // selects.
        editor.apply();
    }

    public static void putInt(String key, int category, int string) {
        SharedPreferences.Editor editor = getEditor(category);
        editor.putInt(key, string);
        editor.apply();
    }

    public static void putLong(String key, int category, long value) {
        SharedPreferences.Editor editor = getEditor(category);
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putBoolean(String key, int category, Boolean string) {
        SharedPreferences.Editor editor = getEditor(category);
        // The Boolean is unboxed for putBoolean, so a null argument throws NullPointerException.
        editor.putBoolean(key, string);
        editor.apply();
    }

    public static void putString(String key, int category, String string) {
        SharedPreferences.Editor editor = getEditor(category);
        editor.putString(key, string);
        editor.apply();
    }

    private static SharedPreferences.Editor getEditor(int category) {
        switch (category) {
            case 1:
                return cardAdPrefs.edit();
            case 2:
                return updatePrefs.edit();
            case 3:
                return aaAdPrefs.edit();
            default:
                return appPrefs.edit();
        }
    }

    public static String getString2(String key, int category) {
        return getPrefs(category).getString(key, null);
    }

    public static long getLong2(String key, int category) {
        return getPrefs(category).getLong(key, 0);
    }

    private static SharedPreferences getPrefs(int category) {
        switch (category) {
            case 1:
                return cardAdPrefs;
            case 2:
                return updatePrefs;
            case 3:
                return aaAdPrefs;
            default:
                return appPrefs;
        }
    }

    public static int getInt2(String key, int category) {
        return getPrefs(category).getInt(key, 0);
    }

    // The short names used by the share pages: the same reads and writes as above.
    public static int getInt(String key, int category) { return getInt2(key, category); }

    public static long getLong(String key, int category) { return getLong2(key, category); }

    public static Boolean getBoolean(String key, int category) { return getBoolean2(key, category); }

    public static String getString(String key, int category) { return getString2(key, category); }

    /**
     * With overloads for boolean and long only, an int argument such as 5 widens to the long
     * overload and is stored by putLong; it must then be read back with getLong, because getInt on
     * a stored long throws ClassCastException.
     */
    public static void put(String key, int category, boolean value) { putBoolean(key, category, value); }

    public static void put(String key, int category, long value) { putLong(key, category, value); }
}

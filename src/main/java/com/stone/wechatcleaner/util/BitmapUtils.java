/*
 * Draws src onto dst at the origin with no scaling; dst must be mutable, or the Canvas constructor
 * throws.
 */
package com.stone.wechatcleaner.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class BitmapUtils {

    /** Copies the top-left part of src that fits into dst. */
    public static void draw(Bitmap dst, Bitmap src) {
        new Canvas(dst).drawBitmap(src, 0, 0, null);
    }
}

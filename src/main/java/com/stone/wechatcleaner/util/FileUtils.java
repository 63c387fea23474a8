/*
 * Locates the chat app's folder on external storage, turns byte counts into value and unit text,
 * and maps a file's extension to a MIME type.
 */
package com.stone.wechatcleaner.util;

import android.content.Context;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.stone.wechatcleaner.entity.FormatterInfo;

import java.io.File;
import java.util.Locale;

public class FileUtils {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * The chat app's root folder, tencent/MicroMsg on external storage, or null when storage is
     * not mounted.
     */
    public static File getWechatDir() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return new File(Environment.getExternalStorageDirectory(), "tencent" + File.separator + "MicroMsg");
    }

    /** e.g. 1536 gives value "1.50", suffix "KB" and result "1.50KB". */
    public static FormatterInfo getFormattedSize(Context context, long size) {
        double value = size;
        int unit = 0;
        // Divides by 1024 until under 1024 or at TB: 2^50 bytes gives "1024.00TB", since no unit
        // follows TB.
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        FormatterInfo info = new FormatterInfo();
        // Plain bytes stay a whole number, 512 giving "512B"; larger sizes get two decimals, with
        // Locale.US keeping the dot as the separator.
        info.value = unit == 0 ? String.valueOf(size) : String.format(Locale.US, "%.2f", value);
        info.suffix = UNITS[unit];
        info.result = info.value + info.suffix;
        return info;
    }

    public static String formatSize(long size) {
        return getFormattedSize(null, size).result;
    }

    public static String getMimeType(File file) {
        String name = file.getName();
        // With no dot, lastIndexOf gives -1, so the whole lower-cased name is looked up as the
        // extension.
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return mime == null ? "*/*" : mime;
    }
}

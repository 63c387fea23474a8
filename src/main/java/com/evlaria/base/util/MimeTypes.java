package com.evlaria.base.util;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * MIME type of a file from its extension; the wildcard type when unknown.
 */
public final class MimeTypes {
    private MimeTypes() {
    }

    public static String getMimeType(String fileName) {
        // A null name, or a name without a dot, gets -1 and skips the lookup. Otherwise the
        // extension after the last dot is lower-cased, so "IMG.JPG" looks up "jpg".
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase(Locale.US));
        return type == null ? "*/*" : type;
    }
}

/*
 * Builds a VIEW intent for a path. The MIME type comes from the file extension, and the URI comes
 * from the FileProvider on Android 7 and later or is a plain file URI before that. A missing
 * handler app is only logged.
 */
package com.stone.wechatcleaner.base.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * Hands a file to another app by its type (the FileProvider shares it from Android 7 on).
 */
public class FileOpenUtil {
    private static final String AUTHORITY = "com.stone.wechatcleaner.fileprovider";

    public static void openFile(Context context, String absPath) {
        File file = new File(absPath);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // For example, Photo.JPG gives jpg and then image/jpeg; a name with no dot, or an unknown
        // extension, leaves type null.
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US));
        // From Android 7 on, a file URI handed to another app raises an exception, so the content
        // URI is used; AUTHORITY must match the provider this app declares.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, AUTHORITY, file) : Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        // NEW_TASK allows a context that is not an activity to start the viewer; the read grant
        // lets the receiving app open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}

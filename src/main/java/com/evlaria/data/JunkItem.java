/*
 * Resolves a path under external storage and walks it recursively, collecting every regular file
 * beneath it into files and adding each length to size. computeSize clears both first, so calling
 * it again rescans rather than adds to the earlier result.
 */
package com.evlaria.data;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One junk location: a path relative to the external storage root and its level (0 = safe to
 * delete). computeSize walks it and keeps the files it holds.
 */
public class JunkItem {
    public final String path;
    public final int level;
    public long size;
    public final List<File> files = new ArrayList<>();

    public JunkItem(String path, int level) {
        this.path = path;
        this.level = level;
    }

    public void computeSize() {
        files.clear();
        size = 0;
        collect(new File(Environment.getExternalStorageDirectory(), path));
    }

    private void collect(File file) {
        // listFiles gives null for a plain file, a missing path or an unreadable directory, and
        // only the plain file is kept; a missing location therefore leaves files empty and size at
        // 0.
        File[] children = file.listFiles();
        if (children == null) {
            if (file.isFile()) {
                files.add(file);
                size += file.length();
            }
            return;
        }
        for (File child : children)
            collect(child);
    }
}

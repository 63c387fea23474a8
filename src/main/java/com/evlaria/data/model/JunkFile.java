/*
 * The size is read once, at scan time. Only selected changes afterwards; the presenter flips it,
 * and deletion reads it together with path.
 */
package com.evlaria.data.model;

/**
 * One file found by the scan.
 */
public class JunkFile {
    public final String path;
    public final String fileName;
    public final long size;
    public boolean selected;

    public JunkFile(String path, String fileName, long size, boolean selected) {
        this.path = path;
        this.fileName = fileName;
        this.size = size;
        this.selected = selected;
    }
}

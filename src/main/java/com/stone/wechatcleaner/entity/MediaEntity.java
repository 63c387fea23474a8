/*
 * A record of one media file: its check state, type, length, attachment path, name, path and
 * last-modified text.
 */
package com.stone.wechatcleaner.entity;

public class MediaEntity {

    public boolean isChecked;
    public int mediaType;
    public long length;
    public String attachmentPath;
    public String fileName;
    public String path;
    public String lastModified;
}

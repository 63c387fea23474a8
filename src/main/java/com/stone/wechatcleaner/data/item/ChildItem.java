package com.stone.wechatcleaner.data.item;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A file row under a time header. Item type 201 tells it apart from the header's 200, and playing
 * and paused start false.
 */
public class ChildItem implements MultiItemEntity {

    public final String filePath;
    public final String fileName;
    public final long fileSize;
    public boolean selected;
    public boolean paused;
    public boolean playing;

    public ChildItem(String fileName, String filePath, long fileSize, boolean selected) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.selected = selected;
    }

    @Override
    public int getItemType() {
        return 201;
    }
}

package com.stone.wechatcleaner.data.item;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Category row, item type 101. Identity fields are fixed, while counts, sizes and times start at
 * zero and are filled in later.
 */
public class FileItem implements MultiItemEntity {

    public final String name;
    public final String path;
    public final String label;
    public final int iconRes;
    public final int textRes;
    public final boolean hidden;
    public final int sortOrder;
    public final int typeId;
    public boolean expanded;
    public long fileSize;

    public int totalCount;

    public int selectedCount;

    public long accessTime;

    public long modifiedTime;

    /**
     * Assignment order differs from parameter order. name, path and label are all strings, so
     * swapped arguments still compile.
     */
    public FileItem(String name, String path, String label, int iconRes, int textRes,
                    boolean hidden, int sortOrder, int typeId) {
        this.path = path;
        this.typeId = typeId;
        this.hidden = hidden;
        this.sortOrder = sortOrder;
        this.iconRes = iconRes;
        this.textRes = textRes;
        this.label = label;
        this.name = name;
    }

    @Override
    public int getItemType() {
        return 101;
    }
}

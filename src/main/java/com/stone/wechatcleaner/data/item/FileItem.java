/*
 * One row of the category list, item type 101. The display fields (name, two tips, two icons,
 * layout and type ids, preselection) are fixed in the constructor, while the scan state (progress
 * flag, file count, sizes, check and animation status) starts at zero or false for callers to
 * update.
 */
package com.stone.wechatcleaner.data.item;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class FileItem implements MultiItemEntity {

    public final String name;
    public final String tip;
    public final String selectedTip;
    public final int normalIcon;
    public final int chosenIcon;
    public final boolean preselected;
    public final int layoutType;
    public final int typeId;
    public boolean progressFinished;
    public long fileCount;

    public int animType;

    public int checkStatus;

    public long selectedSize;

    public long totalSize;

    /**
     * Assignment order differs from parameter order. name, tip and selectedTip are all strings, so
     * swapped arguments still compile.
     */
    public FileItem(String name, String tip, String selectedTip, int normalIcon, int chosenIcon,
                    boolean preselected, int layoutType, int typeId) {
        this.tip = tip;
        this.typeId = typeId;
        this.preselected = preselected;
        this.layoutType = layoutType;
        this.normalIcon = normalIcon;
        this.chosenIcon = chosenIcon;
        this.selectedTip = selectedTip;
        this.name = name;
    }

    @Override
    public int getItemType() {
        // 101 sets these rows apart from section headers (100), time headers (200) and file rows
        // (201).
        return 101;
    }
}

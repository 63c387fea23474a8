package com.stone.wechatcleaner.data.item;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Section header row, item type 100. title is null until set; caution marks the caution section.
 */
public class SectionItem implements MultiItemEntity {

    public String title;
    public boolean caution;

    @Override
    public int getItemType() {
        return 100;
    }
}

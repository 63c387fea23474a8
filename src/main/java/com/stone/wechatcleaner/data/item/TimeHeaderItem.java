/*
 * Expandable header over ChildItem rows, item type 200 at level 0; the title is fixed, and callers
 * set the size and check totals. Only code in this package can construct one.
 */
package com.stone.wechatcleaner.data.item;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class TimeHeaderItem extends AbstractExpandableItem<ChildItem> implements MultiItemEntity {

    public final String title;
    public long totalSize;
    public int checkStatus;
    public long selectedSize;

    TimeHeaderItem(String title) {
        this.title = title;
    }

    @Override
    public int getItemType() {
        return 200;
    }

    @Override
    public int getLevel() {
        return 0;
    }
}

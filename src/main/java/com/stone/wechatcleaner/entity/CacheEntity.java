/*
 * A cached item for display, with a title, an icon, flags, size totals and its files. compareTo
 * orders by sum from largest to smallest.
 */
package com.stone.wechatcleaner.entity;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import java.io.File;
import java.util.List;

public class CacheEntity implements Comparable<CacheEntity> {
    public String title;
    public String subTitle;
    public Drawable icon;
    public boolean isChecked, isWarning;
    public long sum, selectedSum;
    public int groupType, childrenType;
    public List<File> fileList;

    /**
     * Returns 1 when the other sum is larger, so a list of sums 5 and 9 sorts to 9, 5.
     */
    @Override
    public int compareTo(@NonNull CacheEntity o) {
        if (o.sum > sum) {
            return 1;
        } else if (o.sum < sum) {
            return -1;
        } else {
            return 0;
        }
    }
}

/*
 * Each category is one home-list row, and TYPE is the view type HomeAdapter maps to its row
 * layout. The presenter keeps totalSize and selectedSize equal to sums over items and sets
 * allSelected from them.
 */
package com.evlaria.data.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the home list: one kind of junk with its files and sizes.
 */
public class JunkCategory implements MultiItemEntity {
    public static final int TYPE = 101;

    public final String name;
    /** False while the scan still runs: the row shows progress instead of its size. */
    public boolean shown;
    public long totalSize;
    public long selectedSize;
    public boolean allSelected;
    public final List<JunkFile> items = new ArrayList<>();

    public JunkCategory(String name) {
        this.name = name;
    }

    @Override
    public int getItemType() {
        return TYPE;
    }
}

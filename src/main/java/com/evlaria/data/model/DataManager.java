/*
 * Holds one eagerly created instance whose list, totals and five category fields the presenter
 * rebuilds on each scan start. The category fields begin as unnamed placeholders and are replaced,
 * not reset, so a reference to an earlier JunkCategory keeps that scan's data.
 */
package com.evlaria.data.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide scan results shared by the home, detail and share screens.
 */
public class DataManager {
    private static final DataManager instance = new DataManager();

    /** The home list; cleared and refilled in place, never replaced. */
    public final List<MultiItemEntity> items = new ArrayList<>();
    public long totalSize;
    public long selectedSize;
    /** Set when the whole total was chosen for cleaning. */
    public boolean allSelected;

    public JunkCategory junk = new JunkCategory("");
    public JunkCategory picture = new JunkCategory("");
    public JunkCategory video = new JunkCategory("");
    public JunkCategory audio = new JunkCategory("");
    public JunkCategory other = new JunkCategory("");

    public static DataManager getInstance() {
        return instance;
    }
}

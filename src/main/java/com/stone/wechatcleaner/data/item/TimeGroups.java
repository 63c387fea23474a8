/*
 * Process-wide holder of one scan's results: total and selected sizes, nine FileItem slots, nine
 * row lists and path lists. The constructor leaves every field null, so reset() must run before
 * groups, items or selectedPaths are used. reset() clears the sizes and slots, then builds nine
 * groups that each start with the same thirteen TimeHeaderItem rows in a fixed order. pathList is
 * never touched by reset() and keeps any earlier value.
 */
package com.stone.wechatcleaner.data.item;

import android.content.Context;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.stone.wechatcleaner.R;
import com.stone.wechatcleaner.base.App;

import java.util.ArrayList;
import java.util.List;

public class TimeGroups {

    public long selectedSize;
    public long totalSize;

    public FileItem emojiGroup;
    public FileItem saveFileGroup;
    public FileItem saveImageGroup;
    public FileItem saveVideoGroup;
    public FileItem chatVideoGroup;
    public FileItem chatAudioGroup;
    public FileItem chatImageGroup;
    public FileItem cacheGroup;
    public FileItem junkGroup;

    public List<List<MultiItemEntity>> groups;
    public List<MultiItemEntity> items;
    public List<String> pathList;
    public List<String> selectedPaths;

    private TimeGroups() {
    }

    /**
     * The instance is created once, when InstanceHolder is first loaded, and the JVM initializes a
     * class only once.
     */
    public static TimeGroups getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Each call builds new TimeHeaderItem objects, so no header is shared between groups;
     * positions 0 to 12 in each group are headers.
     */
    private void addTimeHeaders(List<MultiItemEntity> item) {
        Context context = App.getInstance();
        item.add(new TimeHeaderItem(context.getString(R.string.just_now)));
        item.add(new TimeHeaderItem(context.getString(R.string.before_one_hour)));
        item.add(new TimeHeaderItem(context.getString(R.string.before_two_hours)));
        item.add(new TimeHeaderItem(context.getString(R.string.before_four_hours)));
        item.add(new TimeHeaderItem(context.getString(R.string.before_eight_hours)));
        item.add(new TimeHeaderItem(context.getString(R.string.before_sixteen_hours)));
        item.add(new TimeHeaderItem(context.getString(R.string.before_one_day)));
        item.add(new TimeHeaderItem(context.getString(R.string.before_two_days)));
        item.add(new TimeHeaderItem(context.getString(R.string.before_three_days)));
        item.add(new TimeHeaderItem(context.getString(R.string.before_seven_days)));
        item.add(new TimeHeaderItem(context.getString(R.string.before_fifteen_days)));
        item.add(new TimeHeaderItem(context.getString(R.string.before_thirty_days)));
        item.add(new TimeHeaderItem(context.getString(R.string.before_long)));
    }

    /**
     * Replaces the lists rather than clearing them, so anyone still holding an old list keeps its
     * old contents.
     */
    public void reset() {
        selectedSize = 0;
        totalSize = 0;
        emojiGroup = null;
        saveFileGroup = null;
        saveImageGroup = null;
        saveVideoGroup = null;
        chatVideoGroup = null;
        chatAudioGroup = null;
        chatImageGroup = null;
        cacheGroup = null;
        junkGroup = null;
        selectedPaths = new ArrayList<>();
        groups = new ArrayList<>();

        List<MultiItemEntity> group0 = new ArrayList<>();
        groups.add(group0);
        List<MultiItemEntity> group1 = new ArrayList<>();
        groups.add(group1);
        List<MultiItemEntity> group2 = new ArrayList<>();
        groups.add(group2);
        List<MultiItemEntity> group3 = new ArrayList<>();
        groups.add(group3);
        List<MultiItemEntity> group4 = new ArrayList<>();
        groups.add(group4);
        List<MultiItemEntity> group5 = new ArrayList<>();
        groups.add(group5);
        List<MultiItemEntity> group6 = new ArrayList<>();
        groups.add(group6);
        List<MultiItemEntity> group7 = new ArrayList<>();
        groups.add(group7);
        List<MultiItemEntity> group8 = new ArrayList<>();
        groups.add(group8);

        // items starts empty and gets no headers; only the nine group lists are filled.
        items = new ArrayList<>();
        addTimeHeaders(group0);
        addTimeHeaders(group1);
        addTimeHeaders(group2);
        addTimeHeaders(group3);
        addTimeHeaders(group4);
        addTimeHeaders(group5);
        addTimeHeaders(group6);
        addTimeHeaders(group7);
        addTimeHeaders(group8);
    }

    private static class InstanceHolder {
        private static final TimeGroups instance = new TimeGroups();
    }
}

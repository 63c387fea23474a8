/*
 * Each row of the sticky list is one CustomGridView showing a single group, with its cells bound
 * by the inner CellAdapter and its header by Headers. headers is indexed by row position, so it
 * needs one entry per group in the map's key order. Cell and header checkboxes write isChecked
 * straight into the MediaEntity objects, keep the group header flag in step, post one event per
 * changed file, and finish in changed, which posts whether every file in the map is checked.
 */
package com.stone.wechatcleaner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.stone.wechatcleaner.R;
import com.stone.wechatcleaner.entity.EventType;
import com.stone.wechatcleaner.entity.HeaderEntity;
import com.stone.wechatcleaner.entity.MediaEntity;
import com.stone.wechatcleaner.view.CustomGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * One grid of thumbnails per group of the map (in key order) under header n for the n-th group.
 * The map is read again on every refresh, because a clean edits it in place.
 */
public class GridAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private final List<HeaderEntity> headers;
    private final Map<Long, List<MediaEntity>> groups;

    public GridAdapter(List<HeaderEntity> headers, Map<Long, List<MediaEntity>> groups) {
        this.headers = headers;
        this.groups = groups;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public List<MediaEntity> getItem(int position) {
        // Copies the values into a new list on each call so they can be indexed; positions follow
        // the map's iteration order.
        return new ArrayList<>(groups.values()).get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled grids get a new CellAdapter on every bind, so the cells always show the group
        // now at this position.
        CustomGridView grid = (CustomGridView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_row, parent, false));
        List<MediaEntity> group = getItem(position);
        grid.setAdapter(new CellAdapter(group, headers.get(position)));
        // A cell tap posts its MediaEntity with OPEN_NEW_ACTIVITY; the checkbox handles its own
        // clicks.
        grid.setOnItemClickListener((p, v, pos, id) -> Headers.post(group.get(pos), EventType.OPEN_NEW_ACTIVITY));
        return grid;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        List<MediaEntity> group = getItem(position);
        // Sets every file of this group to the header's new state and posts SECOND_HEADER_CHECKBOX
        // only for files that actually change, so listeners get one event per real change.
        return Headers.bind(convertView, parent, headers.get(position), checked -> {
            for (MediaEntity media : group) {
                if (media.isChecked != checked) {
                    media.isChecked = checked;
                    Headers.post(media, EventType.SECOND_HEADER_CHECKBOX);
                }
            }
            changed();
        });
    }

    @Override
    public long getHeaderId(int position) {
        // Each position has its own id, so every group gets its own sticky header.
        return position;
    }

    /**
     * Checks the whole map, not one group, because the result drives the screen-wide checkbox; an
     * empty map counts as all checked.
     */
    private void changed() {
        boolean all = true;
        for (List<MediaEntity> group : groups.values()) {
            for (MediaEntity media : group) {
                all &= media.isChecked;
            }
        }
        notifyDataSetChanged();
        Headers.post(all, EventType.HEADER_CHECKBOX_CHECK_STATUS);
    }

    private class CellAdapter extends BaseAdapter {
        private final List<MediaEntity> group;
        private final HeaderEntity header;

        CellAdapter(List<MediaEntity> group, HeaderEntity header) {
            this.group = group;
            this.header = header;
        }

        @Override
        public int getCount() {
            return group.size();
        }

        @Override
        public Object getItem(int position) {
            return group.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_cell, parent, false);
            MediaEntity media = group.get(position);
            ImageView image = (ImageView) view.findViewById(R.id.cell_image);
            // The attachment path, when present, is loaded in place of path.
            Glide.with(parent.getContext()).load(new File(media.attachmentPath != null ? media.attachmentPath : media.path)).into(image);
            // The video mark is visible only when mediaType is 6.
            view.findViewById(R.id.cell_video_mark).setVisibility(media.mediaType == 6 ? View.VISIBLE : View.GONE);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.cell_checkbox);
            checkBox.setChecked(media.isChecked);
            // A click listener rather than a checked-change listener, so setChecked during binding
            // posts nothing; by the time it runs the box has already toggled.
            checkBox.setOnClickListener(v -> {
                media.isChecked = checkBox.isChecked();
                Headers.post(media, EventType.GRID_ITEM_CHECKBOX);
                boolean all = true;
                for (MediaEntity m : group) {
                    all &= m.isChecked;
                }
                // The group header is recomputed from this group only: with 2 of 3 files checked
                // it stays unchecked.
                header.isHeaderChecked = all;
                changed();
            });
            return view;
        }
    }
}

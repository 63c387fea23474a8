/*
 * sectionFlags runs parallel to media: entry i is the index into headers for row i, and
 * getHeaderId returns it, so the sticky list starts a header wherever the flag changes and rows of
 * one section must be adjacent. Row and header checkboxes write isChecked into the MediaEntity
 * objects, keep the section header flag in step and post one event per changed file. changed then
 * refreshes the list and posts whether every file is checked.
 */
package com.stone.wechatcleaner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.stone.wechatcleaner.R;
import com.stone.wechatcleaner.entity.EventType;
import com.stone.wechatcleaner.entity.HeaderEntity;
import com.stone.wechatcleaner.entity.MediaEntity;
import com.stone.wechatcleaner.util.FileUtils;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/** One row per file, under the header its section flag names. */
public class ListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private final List<Integer> sectionFlags;
    private final List<HeaderEntity> headers;
    private final List<MediaEntity> media;

    public ListAdapter(List<Integer> sectionFlags, List<HeaderEntity> headers, List<MediaEntity> media) {
        this.sectionFlags = sectionFlags;
        this.headers = headers;
        this.media = media;
    }

    @Override
    public int getCount() {
        return media.size();
    }

    @Override
    public Object getItem(int position) {
        return media.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false);
        MediaEntity item = media.get(position);
        ((TextView) view.findViewById(R.id.list_name)).setText(item.fileName);
        ((TextView) view.findViewById(R.id.list_info)).setText(FileUtils.formatSize(item.length) + "  " + item.lastModified);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.list_checkbox);
        checkBox.setChecked(item.isChecked);
        // A click listener, so binding with setChecked posts nothing; when it runs the box has
        // already toggled.
        checkBox.setOnClickListener(v -> {
            item.isChecked = checkBox.isChecked();
            Headers.post(item, EventType.LIST_ITEM_CHECKBOX);
            int section = sectionFlags.get(position);
            boolean all = true;
            for (int i = 0; i < media.size(); i++) {
                // Rows of other sections never clear the flag: with flags [0, 0, 1] and rows 0 and
                // 1 checked, header 0 ends up checked whatever row 2 holds.
                all &= sectionFlags.get(i) != section || media.get(i).isChecked;
            }
            headers.get(section).isHeaderChecked = all;
            changed();
        });
        return view;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // position is a row; its flag picks the header entity the row falls under.
        int section = sectionFlags.get(position);
        return Headers.bind(convertView, parent, headers.get(section), checked -> {
            for (int i = 0; i < media.size(); i++) {
                MediaEntity item = media.get(i);
                // Only rows of this section whose state differs are changed and posted, one
                // SECOND_HEADER_CHECKBOX event each.
                if (sectionFlags.get(i) == section && item.isChecked != checked) {
                    item.isChecked = checked;
                    Headers.post(item, EventType.SECOND_HEADER_CHECKBOX);
                }
            }
            changed();
        });
    }

    @Override
    public long getHeaderId(int position) {
        return sectionFlags.get(position);
    }

    /**
     * Looks at every row regardless of section, because the result drives the screen-wide
     * checkbox; an empty list counts as all checked.
     */
    private void changed() {
        boolean all = true;
        for (MediaEntity item : media) {
            all &= item.isChecked;
        }
        notifyDataSetChanged();
        Headers.post(all, EventType.HEADER_CHECKBOX_CHECK_STATUS);
    }
}

/*
 * Header ids are the caches' groupType values and also index headers, so every groupType must be a
 * valid index and caches of one group must be adjacent. Row and header checkboxes go through
 * select, which cascades into a grid's or list's own files and inner headers. changed then fixes
 * the group header and posts a recount request.
 */
package com.stone.wechatcleaner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.stone.wechatcleaner.R;
import com.stone.wechatcleaner.entity.CacheEntity;
import com.stone.wechatcleaner.entity.EventType;
import com.stone.wechatcleaner.entity.GridEntity;
import com.stone.wechatcleaner.entity.HeaderEntity;
import com.stone.wechatcleaner.entity.ListEntity;
import com.stone.wechatcleaner.entity.MediaEntity;
import com.stone.wechatcleaner.util.FileUtils;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The scan result: one row per cache in the given order, under the header of its groupType. A
 * row's checkbox selects the whole cache (for grids and lists every file in it); HomeActivity then
 * recounts the selection.
 */
public class ResultAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private final List<HeaderEntity> headers;
    private final List<CacheEntity> caches;

    public ResultAdapter(List<HeaderEntity> headers, List<CacheEntity> caches) {
        this.headers = headers;
        this.caches = caches;
    }

    @Override
    public int getCount() {
        return caches.size();
    }

    @Override
    public Object getItem(int position) {
        return caches.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_result, parent, false);
        CacheEntity cache = caches.get(position);
        ((TextView) view.findViewById(R.id.children_title)).setText(cache.title);
        TextView subTitle = (TextView) view.findViewById(R.id.children_subtitle);
        subTitle.setText(cache.subTitle);
        // A null subtitle hides the line entirely instead of leaving an empty gap.
        subTitle.setVisibility(cache.subTitle == null ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.children_size)).setText(FileUtils.formatSize(cache.sum));
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.children_checkbox);
        checkBox.setChecked(cache.isChecked);
        // A click listener, so binding with setChecked triggers no selection; the box has already
        // toggled when it runs.
        checkBox.setOnClickListener(v -> {
            select(cache, checkBox.isChecked());
            changed(cache.groupType);
        });
        return view;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // The header id of a row is its cache's groupType, used as the index into headers.
        int group = (int) getHeaderId(position);
        return Headers.bind(convertView, parent, headers.get(group), checked -> {
            for (CacheEntity cache : caches) {
                if (cache.groupType == group) {
                    // Every cache of the group takes the header's state, whatever each held
                    // before.
                    select(cache, checked);
                }
            }
            changed(group);
        });
    }

    @Override
    public long getHeaderId(int position) {
        return caches.get(position).groupType;
    }

    private void changed(int group) {
        boolean all = true;
        for (CacheEntity cache : caches) {
            // Only caches of this group can clear the flag; caches of other groups pass.
            all &= cache.groupType != group || cache.isChecked;
        }
        headers.get(group).isHeaderChecked = all;
        notifyDataSetChanged();
        // The event carries no object; the receiver recounts from the caches themselves.
        Headers.post(null, EventType.RE_CALCULATE_SIZE_HOME_BUTTON);
    }

    private static void select(CacheEntity cache, boolean checked) {
        cache.isChecked = checked;
        // All or nothing: a cache with sum 4096 gets 4096 when checked and 0 when not.
        cache.selectedSum = checked ? cache.sum : 0;
        List<HeaderEntity> inner = null;
        // Grid caches pass the state to every file in every group of sortedTreeMap, list caches to
        // every file in mediaEntityList; any other cache changes only its own flag and sum.
        if (cache instanceof GridEntity) {
            inner = ((GridEntity) cache).headerEntityList;
            for (List<MediaEntity> group : ((GridEntity) cache).sortedTreeMap.values()) {
                for (MediaEntity media : group) {
                    media.isChecked = checked;
                }
            }
        } else if (cache instanceof ListEntity) {
            inner = ((ListEntity) cache).headerEntityList;
            for (MediaEntity media : ((ListEntity) cache).mediaEntityList) {
                media.isChecked = checked;
            }
        }
        // inner stays null for other caches, so the loop is skipped; otherwise every inner header
        // takes the same state as its files.
        for (int i = 0; inner != null && i < inner.size(); i++) {
            inner.get(i).isHeaderChecked = checked;
        }
    }
}

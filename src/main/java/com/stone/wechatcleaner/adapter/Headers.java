/*
 * Used by GridAdapter, ListAdapter and ResultAdapter: bind fills a header view from a HeaderEntity
 * and routes its checkbox clicks to a callback, and post wraps an object and an EventType in an
 * EventWrapper on the default EventBus.
 */
package com.stone.wechatcleaner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.stone.wechatcleaner.R;
import com.stone.wechatcleaner.entity.EventType;
import com.stone.wechatcleaner.entity.EventWrapper;
import com.stone.wechatcleaner.entity.HeaderEntity;

import org.greenrobot.eventbus.EventBus;

/** The group header of the three sticky lists: title, expand arrow and the group's checkbox. */
class Headers {

    /**
     * Receives the header checkbox's new state after the HeaderEntity has taken it.
     */
    interface OnCheck {
        void onCheck(boolean checked);
    }

    static View bind(View convertView, ViewGroup parent, HeaderEntity header, OnCheck onCheck) {
        // Recycled views are rebound in full, listener included, so a reused header never calls
        // the callback of the group it showed before.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header, parent, false);
        ((TextView) view.findViewById(R.id.header_title)).setText(header.title);
        // The arrow's selected state mirrors isExpanded, so its drawable states can show expanded
        // and collapsed.
        view.findViewById(R.id.header_arrow).setSelected(header.isExpanded);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.header_checkbox);
        checkBox.setChecked(header.isHeaderChecked);
        // The entity takes the new state before onCheck runs, and onCheck receives that same
        // value.
        checkBox.setOnClickListener(v -> {
            header.isHeaderChecked = checkBox.isChecked();
            onCheck.onCheck(checkBox.isChecked());
        });
        return view;
    }

    static void post(Object obj, EventType type) {
        EventBus.getDefault().post(new EventWrapper(obj, type));
    }
}

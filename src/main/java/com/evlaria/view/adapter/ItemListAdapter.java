/*
 * Binds each JunkFile to a row with a fixed icon, its name, its formatted size and a checkbox
 * mirroring selected. The icon is chosen once per adapter from the page name, and checkbox clicks
 * go to the child-click listener.
 */
package com.evlaria.view.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evlaria.R;
import com.evlaria.application.App;
import com.evlaria.base.util.SizeFormatter;
import com.evlaria.data.model.JunkFile;

import java.util.List;

/**
 * Detail list (audio and other files): icon, name, size and a check box per file.
 */
public class ItemListAdapter extends BaseQuickAdapter<JunkFile, BaseViewHolder> {
    private final int icon;

    public ItemListAdapter(List<JunkFile> data, String pageName) {
        super(R.layout.item_desc_list, data);
        boolean audio = TextUtils.equals(pageName, App.getInstance().getString(R.string.audio));
        // Only a page name equal to the audio string picks the audio icon; any other name, null
        // included, gets the file icon.
        icon = audio ? R.drawable.ic_audio : R.drawable.ic_file;
    }

    @Override
    protected void convert(BaseViewHolder helper, JunkFile item) {
        helper.setImageResource(R.id.iv_item_list_desc, icon)
                .setText(R.id.tv_item_list_name, item.fileName)
                .setText(R.id.tv_item_list_size, SizeFormatter.format(item.size))
                .setChecked(R.id.checkbox_linear_desc_item, item.selected)
                .addOnClickListener(R.id.checkbox_linear_desc_item);
    }
}

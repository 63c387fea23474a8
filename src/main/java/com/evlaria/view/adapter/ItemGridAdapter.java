/*
 * Binds each JunkFile to a cell with a thumbnail loaded from its path and a checkbox mirroring
 * selected. Checkbox clicks are routed to the adapter's child-click listener, which changes the
 * selection; binding never writes to the file.
 */
package com.evlaria.view.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evlaria.R;
import com.evlaria.application.App;
import com.evlaria.data.model.JunkFile;

import java.io.File;
import java.util.List;

/**
 * Detail grid (pictures and videos): a thumbnail and a check box per file.
 */
public class ItemGridAdapter extends BaseQuickAdapter<JunkFile, BaseViewHolder> {
    private final int placeholder;

    public ItemGridAdapter(List<JunkFile> data, String pageName) {
        super(R.layout.item_desc_grid, data);
        // Only a page name equal to the video string picks the video placeholder; any other name,
        // null included, gets the picture one.
        boolean video = TextUtils.equals(pageName, App.getInstance().getString(R.string.video));
        placeholder = video ? R.drawable.placeholder_video : R.drawable.placeholder_picture;
    }

    @Override
    protected void convert(BaseViewHolder helper, JunkFile item) {
        ImageView thumbnail = helper.getView(R.id.iv_item_grid_desc);
        // Glide.with(view) ties the load to the view's lifecycle, and into replaces any earlier
        // load on a recycled cell; the placeholder also stands in when the file cannot be decoded.
        Glide.with(thumbnail)
                .load(new File(item.path))
                .apply(new RequestOptions().placeholder(placeholder).error(placeholder).centerCrop())
                .into(thumbnail);
        helper.setChecked(R.id.checkbox_item_grid_desc, item.selected)
                .addOnClickListener(R.id.checkbox_item_grid_desc);
    }
}

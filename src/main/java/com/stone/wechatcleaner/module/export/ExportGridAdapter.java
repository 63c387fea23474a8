/*
 * Binds each ExportItem to a grid cell: a Glide thumbnail of the file, centre-cropped, with an
 * error image, high priority and no disk cache, plus the formatted file size and the checkbox
 * state. Registering the checkbox as a child click lets ExportDetailFragment's child-click
 * listener update the selection.
 */
package com.stone.wechatcleaner.module.export;

import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Priority;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.stone.wechatcleaner.R;
import com.stone.wechatcleaner.base.util.FileSizeUtil;

import java.util.List;

class ExportGridAdapter extends BaseQuickAdapter {
    private final RequestOptions glideOptions;

    ExportGridAdapter(List data) {
        super(R.layout.item_detail_grid, data);
        // The options are built once and reused for every cell.
        glideOptions = new RequestOptions().centerCrop()
                .error(R.mipmap.image_error)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        ExportItem item = (ExportItem) o;
        bindItem(baseViewHolder, item);
    }

    protected void bindItem(BaseViewHolder BaseViewHolder, ExportItem item) {
        ImageView view = (ImageView) BaseViewHolder.getView(R.id.iv_icon_detail_item);
        Glide.with(mContext)
                .load(item.file)
                .apply(glideOptions)
                .into(view);

        BaseViewHolder.setText(R.id.tv_size_detail_item, FileSizeUtil.formatSize(item.file.length()));
        BaseViewHolder.setChecked(R.id.cb_detail_item_grid, item.selected);
        BaseViewHolder.addOnClickListener(R.id.cb_detail_item_grid);
    }
}

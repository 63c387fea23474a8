package com.stone.wechatcleaner.module.export;

import android.widget.ImageView;

import com.a.a.c.b.h;
import com.a.a.c_2;
import com.a.a.g.d;
import com.a.a.g_2;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.stone.wechatcleaner.R;
import com.stone.wechatcleaner.base.util.FileSizeUtil;

import java.util.List;

/**
 * Grid cells for the image and video tabs: a thumbnail, the size and a checkbox.
 */
class ExportGridAdapter extends BaseQuickAdapter {
    private final d glideOptions;

    ExportGridAdapter(List data) {
        super(R.layout.item_detail_grid, data);
        glideOptions = new d().f()
                .a(R.mipmap.image_error)
                .a(g_2.HIGH)
                .b(h.b);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        ExportItem item = (ExportItem) o;
        bindItem(baseViewHolder, item);
    }

    protected void bindItem(BaseViewHolder BaseViewHolder, ExportItem item) {
        ImageView view = (ImageView) BaseViewHolder.getView(R.id.iv_icon_detail_item);
        c_2.b(mContext)
                .a(item.file)
                .a(glideOptions)
                .a(view);

        // The size is read from disk on every bind.
        BaseViewHolder.setText(R.id.tv_size_detail_item, FileSizeUtil.formatSize(item.file.length()));
        BaseViewHolder.setChecked(R.id.cb_detail_item_grid, item.selected);
        // Registered as a child click, which ExportDetailFragment uses to toggle selection.
        BaseViewHolder.addOnClickListener(R.id.cb_detail_item_grid);
    }
}

/*
 * Binds each ExportItem to a list row that shows the file name, the formatted size and a selection
 * checkbox, plus a background that marks audio playback. convert hands each row to bindItem, so a
 * subclass can change the binding by overriding that one method.
 */
package com.stone.wechatcleaner.module.export;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.stone.wechatcleaner.R;
import com.stone.wechatcleaner.base.util.FileSizeUtil;

import java.util.List;

class FileDetailAdapter extends BaseQuickAdapter<ExportItem, BaseViewHolder> {
    FileDetailAdapter(List<ExportItem> list) {
        super(R.layout.item_detail_linear, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, ExportItem item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder holder, ExportItem item) {
        holder.setText(R.id.tv_name_detail_item, item.file.getName());
        holder.setText(R.id.tv_size_detail_item, FileSizeUtil.formatSize(item.file.length()));
        holder.setChecked(R.id.cb_detail_item_linear, item.selected);
        // The same background view marks both playing and paused files.
        holder.setVisible(R.id.view_item_audio_background, item.paused || item.playing);
        // Registers the checkbox as a child-click target, so taps on it reach whatever child click
        // listener is set on this adapter.
        holder.addOnClickListener(R.id.cb_detail_item_linear);
    }
}

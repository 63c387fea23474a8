/*
 * Binds the list form of the detail view: time-section headers plus one row per file with its
 * name, formatted size and a checkbox. Section headers behave as in the grid adapter, except that
 * collapse is also called with true. The row icon comes from the section's icon unless displayMode
 * is 3, where rows act as audio entries: DescActivity.playAudio sets their flags and they show a
 * play or pause icon.
 */
package com.stone.wechatcleaner.module.desc;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.stone.wechatcleaner.R;
import com.stone.wechatcleaner.base.util.FileSizeUtil;
import com.stone.wechatcleaner.data.item.ChildItem;
import com.stone.wechatcleaner.data.item.TimeHeaderItem;
import com.stone.wechatcleaner.widget.CustomCheckBox;
import com.stone.wechatcleaner.widget.ExpandIconView;

import java.util.List;

class LinearDescAdapter extends BaseMultiItemQuickAdapter {
    private static final int TYPE_SECTION = 200;
    private static final int TYPE_CONTENT = 201;
    /**
     * Drawable resource id from the section's normalIcon; it is used only when displayMode is not
     * 3.
     */
    private final int iconBackground;
    private final int displayMode;

    LinearDescAdapter(List<MultiItemEntity> itemList, int iconBg, int mode) {
        super(itemList);
        iconBackground = iconBg;
        displayMode = mode;
        addItemType(TYPE_SECTION, R.layout.item_desc_section);
        addItemType(TYPE_CONTENT, R.layout.item_desc_linear_content);
    }

    protected void bindItem(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case TYPE_SECTION:
                TimeHeaderItem header = (TimeHeaderItem) item;
                helper.itemView.setOnClickListener(v -> {
                    // The position is read when the header is tapped, since earlier expansions
                    // move rows.
                    int position = helper.getAdapterPosition();
                    if (header.isExpanded()) {
                        collapse(position, true);
                    } else {
                        expand(position, true);
                    }
                });
                ExpandIconView expandView = (ExpandIconView) helper.getView(R.id.expand_view);
                expandView.setState(header.isExpanded() ? ExpandIconView.STATE_EXPANDED : ExpandIconView.STATE_COLLAPSED, false);
                CustomCheckBox checkBox = (CustomCheckBox) helper.getView(R.id.custom_checkbox_item_desc_section);
                checkBox.setCheckStatus(header.checkStatus);
                helper.setText(R.id.tv_section_name_desc, header.title);
                helper.addOnClickListener(R.id.custom_checkbox_item_desc_section);
                break;

            case TYPE_CONTENT:
                ChildItem child = (ChildItem) item;
                helper.setText(R.id.tv_item_name_linear_desc, child.fileName);
                helper.setText(R.id.tv_item_size_linear_desc, FileSizeUtil.formatSize(child.fileSize));
                helper.setChecked(R.id.checkbox_item_linear_desc, child.selected);
                // Mode 3 ignores iconBackground. A playing row gets the pause icon, and both
                // paused and finished rows get the play icon.
                if (displayMode != 3) {
                    helper.setBackgroundRes(R.id.iv_item_icon_linear_desc, iconBackground);
                } else {
                    // The background shows while playing or paused. Both flags
                    // are set by DescActivity.playAudio.
                    helper.setVisible(R.id.view_item_audio_background, child.playing || child.paused);
                    helper.setBackgroundRes(R.id.iv_item_icon_linear_desc,
                            child.playing ? R.mipmap.amr_pause : R.mipmap.amr_play);
                }
                // Registers the checkbox so its taps reach DescActivity as child clicks, not as
                // row clicks.
                helper.addOnClickListener(R.id.checkbox_item_linear_desc);
                break;
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // The library's raw-typed hook; it casts and delegates to bindItem.
        bindItem(helper, (MultiItemEntity) item);
    }
}

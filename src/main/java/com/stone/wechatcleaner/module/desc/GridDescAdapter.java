/*
 * Binds the grid form of the detail list: full-width time-section headers and 4-per-row file
 * thumbnails. Section headers toggle expansion when tapped and show their tri-state checkbox.
 * Content cells load the file into an ImageView with Glide and choose their badges from
 * displayMode, which DescActivity fills from its pageIndex. Checkbox taps are registered as child
 * clicks, and DescActivity forwards them to the presenter.
 */
package com.stone.wechatcleaner.module.desc;

import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Priority;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.stone.wechatcleaner.R;
import com.stone.wechatcleaner.data.item.ChildItem;
import com.stone.wechatcleaner.data.item.TimeHeaderItem;
import com.stone.wechatcleaner.widget.CustomCheckBox;
import com.stone.wechatcleaner.widget.ExpandIconView;

import java.io.File;
import java.util.List;

class GridDescAdapter extends BaseMultiItemQuickAdapter {
    /**
     * Package-visible because DescActivity's span lookup compares item types against it; each
     * item's getItemType must return 200 or 201 to match these layouts.
     */
    static final int TYPE_SECTION = 200;
    private static final int TYPE_CONTENT = 201;
    private final RequestOptions imageOptions;
    private final int displayMode;

    GridDescAdapter(List<MultiItemEntity> itemList, int mode) {
        super(itemList);
        displayMode = mode;
        addItemType(TYPE_SECTION, R.layout.item_desc_section);
        addItemType(TYPE_CONTENT, R.layout.item_desc_grid_content);
        // No disk cache, so every bind decodes from the file itself. Failed loads fall back to
        // image_error, and crops fill the square cell.
        imageOptions = new RequestOptions()
                .centerCrop()
                .error(R.mipmap.image_error)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    protected void bindItem(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case TYPE_SECTION:
                TimeHeaderItem header = (TimeHeaderItem) item;
                helper.itemView.setOnClickListener(v -> {
                    // The position is read at click time, not at bind time, because expanding or
                    // collapsing shifts the rows below.
                    int position = helper.getAdapterPosition();
                    if (header.isExpanded()) {
                        collapse(position, false);
                    } else {
                        // Here collapse passes false as its second argument while expand passes
                        // true.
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
                helper.setChecked(R.id.checkbox_item_grid_desc, child.selected);
                ImageView imageView = (ImageView) helper.getView(R.id.iv_item_grid_desc);
                // The image comes from filePath, while the .jpg checks below use fileName. No load
                // starts unless filePath is an existing regular file; otherwise the row shows the
                // error image.
                File imageFile = new File(child.filePath);
                if (imageFile.exists() && imageFile.isFile()) {
                    Glide.with(mContext)
                            .load(imageFile)
                            .apply(imageOptions)
                            .into(imageView);
                } else {
                    // Clearing cancels any pending load left from a recycled holder, so an older
                    // thumbnail cannot land over the error image.
                    Glide.with(mContext).clear(imageView);
                    imageView.setImageResource(R.mipmap.image_error);
                }
                String fileName = child.fileName;
                // In modes 4 and 5, every file whose name does not end in the lowercase ".jpg"
                // gets the video overlay. For example, "a.mp4" and "A.JPG" show it, and "a.jpg"
                // does not.
                if (displayMode == 4 || displayMode == 5) {
                    helper.setVisible(R.id.iv_foreground_video, !fileName.endsWith(".jpg"));
                } else {
                    helper.setVisible(R.id.iv_foreground_video, false);
                    // Other modes never show the overlay. Modes 8 and 2 label ".jpg" files with
                    // image_config_high, and every other combination hides the label.
                    if ((displayMode == 8 || displayMode == 2) && fileName.endsWith(".jpg")) {
                        helper.setVisible(R.id.tv_intro, true);
                        helper.setText(R.id.tv_intro, R.string.image_config_high);
                    } else {
                        helper.setVisible(R.id.tv_intro, false);
                    }
                }
                // The checkbox click then reaches DescActivity's child-click listener with this
                // row's position.
                helper.addOnClickListener(R.id.checkbox_item_grid_desc);
                break;
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindItem(helper, (MultiItemEntity) item);
    }
}

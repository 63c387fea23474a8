/*
 * Binds the home list's two row kinds from one mixed list. Type 100 rows are section headers
 * showing a title with a caution or safe icon. Type 101 rows are group rows showing icons, check
 * state, a tip, and either the file count and total size or the selected size. The library calls
 * convert for each row it binds, and convert casts the item and hands it to bindItem, which only
 * reads the item's fields. hideProgress sets a flag that every later bind reads, so it changes
 * only rows bound after it is set.
 */
package com.stone.wechatcleaner.module.home;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.stone.wechatcleaner.R;
import com.stone.wechatcleaner.base.App;
import com.stone.wechatcleaner.base.util.FileSizeUtil;
import com.stone.wechatcleaner.data.item.FileItem;
import com.stone.wechatcleaner.data.item.SectionItem;
import com.stone.wechatcleaner.widget.CustomCheckBox;
import com.stone.wechatcleaner.widget.CustomIconView;
import com.stone.wechatcleaner.widget.ProgressView;

import java.util.List;

class HomeAdapter extends BaseMultiItemQuickAdapter {

    /**
     * Starts false and is only ever set to true here, so once hidden the progress view stays
     * hidden on every later bind.
     */
    private boolean progressHidden;

    HomeAdapter(List list) {
        // Each entity's getItemType picks the layout registered below: 100 for the section layout
        // and 101 for the content layout.
        super(list);
        addItemType(100, R.layout.item_home_section);
        addItemType(101, R.layout.item_home_content);
    }

    void hideProgress() {
        // Rows already on screen keep their progress view until the adapter rebinds them.
        progressHidden = true;
    }

    protected void bindItem(BaseViewHolder holder, MultiItemEntity item) {
        switch (item.getItemType()) {
        case 100:
            SectionItem sectionItem = (SectionItem) item;
            TextView tvName = holder.getView(R.id.tv_name_item_home_section);
            tvName.setText(sectionItem.title);
            Drawable drawable;
            if (sectionItem.caution) {
                drawable = mContext.getResources().getDrawable(R.mipmap.section_caution);
            } else {
                drawable = mContext.getResources().getDrawable(R.mipmap.section_safe);
            }
            // setCompoundDrawablesRelative draws a drawable within its own bounds, so without
            // setBounds the icon would have empty bounds.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            tvName.setCompoundDrawablesRelative(drawable, null, null, null);
            break;
        case 101:
            FileItem bean = (FileItem) item;
            // A positive selectedSize switches the row to select mode. It then shows the selected
            // tip and the selected size instead of the tip, the count and the total size.
            boolean isSelectMode = bean.selectedSize > 0;
            CustomIconView civ = holder.getView(R.id.civ_item_home_content);
            CustomCheckBox ccb = holder.getView(R.id.custom_checkbox_item_home_content);
            ProgressView pv = holder.getView(R.id.progress_view_item_home_content);

            // The icon and the checkbox get the same checkStatus, so they always show the same
            // state.
            civ.setBitmapNormal(bean.normalIcon);
            civ.setBitmapChosen(bean.chosenIcon);
            civ.setAnimType(bean.animType);
            ccb.setCheckStatus(bean.checkStatus);
            civ.setCheckStatus(bean.checkStatus);

            holder.setText(R.id.tv_name_item_home_content, bean.name);
            // Tips are parsed as HTML, so markup in the string resources is rendered rather than
            // shown as text.
            holder.setText(R.id.tv_desc_item_home_content, isSelectMode ? Html.fromHtml(bean.selectedTip)
                                                                        : Html.fromHtml(bean.tip));

            holder.setVisible(R.id.progress_view_item_home_content, !progressHidden);
            holder.setVisible(R.id.rl_size_item_home_content, !isSelectMode);
            holder.setVisible(R.id.rl_select_size_item_home_content, isSelectMode);
            if (isSelectMode) {
                holder.setText(R.id.tv_select_size_item_home_content, FileSizeUtil.formatSize(bean.selectedSize));
            } else {
                String countStr = App.getInstance().getString(R.string.item_count_home_content);
                // The count is passed to the format string as text. For example, 12 files become
                // "12" in the string's placeholder.
                String stateStr = String.format(countStr, String.valueOf(bean.fileCount));
                holder.setText(R.id.tv_count_item_home_content, stateStr);
                holder.setText(R.id.tv_size_item_home_content, FileSizeUtil.formatSize(bean.totalSize));
            }

            // Only ever finishes the progress here. A progressFinished row keeps it finished on
            // every rebind.
            if (bean.progressFinished) {
                pv.finishProgress();
            }

            // Routes checkbox taps to the adapter's child-click listener, where the caller changes
            // the row's selection.
            holder.addOnClickListener(R.id.custom_checkbox_item_home_content);
            break;
        default:
            break;
        }
    }

    /**
     * Any item that does not implement MultiItemEntity makes the cast throw ClassCastException.
     */
    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        bindItem(baseViewHolder, (MultiItemEntity) o);
    }
}

/*
 * Binds each JunkCategory of the given list to one row layout registered under JunkCategory.TYPE.
 * setGone shows a view when its flag is true, so a shown row displays its size and checkbox and
 * hides the wheel, and a row not yet shown does the reverse. Checkbox clicks go to the adapter's
 * child-click listener; binding only mirrors allSelected.
 */
package com.evlaria.view.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.evlaria.R;
import com.evlaria.base.util.SizeFormatter;
import com.evlaria.data.model.JunkCategory;

import java.util.List;

/**
 * Home list: one row per junk category, with a progress wheel until the scan has shown it.
 */
public class HomeAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public HomeAdapter(List<MultiItemEntity> data) {
        super(data);
        // Every item must report JunkCategory.TYPE, since no other view type has a layout.
        addItemType(JunkCategory.TYPE, R.layout.item_home_category);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        JunkCategory category = (JunkCategory) item;
        helper.setText(R.id.tv_item_home_name, category.name)
                .setText(R.id.tv_item_home_size, SizeFormatter.format(category.totalSize))
                .setGone(R.id.tv_item_home_size, category.shown)
                .setGone(R.id.checkbox_item_home_content, category.shown)
                .setGone(R.id.progress_item_home, !category.shown)
                .setChecked(R.id.checkbox_item_home_content, category.allSelected)
                .addOnClickListener(R.id.checkbox_item_home_content);
    }
}

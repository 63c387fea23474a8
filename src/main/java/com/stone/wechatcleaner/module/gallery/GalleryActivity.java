/*
 * Opens a full-screen pager over the image paths in the shared TimeGroups pathList and starts it
 * at the index given in the gallery_position extra; the back icon simply finishes the screen.
 */
package com.stone.wechatcleaner.module.gallery;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.stone.wechatcleaner.R;
import com.stone.wechatcleaner.base.BaseActivity;
import com.stone.wechatcleaner.data.item.TimeGroups;

public class GalleryActivity extends BaseActivity {
    private ViewPager viewPager;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_gallery);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        View back = findViewById(R.id.iv_back_gallery);
        GalleryPagerAdapter adapter = new GalleryPagerAdapter(TimeGroups.getInstance().pathList);
        viewPager.setAdapter(adapter);
        back.setOnClickListener(v -> finish());
    }

    @Override
    protected void initData() {
        // A missing extra falls back to 0, which opens the first image.
        int position = getIntent().getIntExtra("gallery_position", 0);
        viewPager.setCurrentItem(position);
    }

    @Override
    protected boolean canExitOnBack() {
        return false;
    }
}

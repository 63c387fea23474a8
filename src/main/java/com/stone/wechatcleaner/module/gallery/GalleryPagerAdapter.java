/*
 * Supplies one inflated page per image path to a ViewPager, loading the file with Glide and
 * labelling it with a position counter. Pages are created when the pager asks for them and removed
 * when it drops them. The page view itself is returned as the key object, which is why
 * isViewFromObject compares by identity and destroyItem casts it back to a View.
 */
package com.stone.wechatcleaner.module.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Priority;
import com.stone.wechatcleaner.R;

import java.io.File;
import java.util.List;

class GalleryPagerAdapter extends PagerAdapter {
    private final List<String> paths;
    private final RequestOptions options;

    GalleryPagerAdapter(List<String> paths) {
        this.paths = paths;
        // One options object is shared by every page: center-cropped, normal priority, automatic
        // disk caching, and an error image when a file cannot be loaded.
        this.options = new RequestOptions()
                .centerCrop()
                .error(R.mipmap.image_error)
                .priority(Priority.NORMAL)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        View view = View.inflate(context, R.layout.item_view_pager, null);
        ImageView image = (ImageView) view.findViewById(R.id.iv_item_view_pager);
        TextView indicator = (TextView) view.findViewById(R.id.tv_position_indicator);
        String path = paths.get(position);
        Glide.with(context).load(new File(path)).apply(options).into(image);
        // position + 1 is added as numbers before the string join, and File.separator serves as
        // the slash, so index 4 out of 10 paths reads "5/10".
        indicator.setText(position + 1 + File.separator + getCount());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return paths.size();
    }
}

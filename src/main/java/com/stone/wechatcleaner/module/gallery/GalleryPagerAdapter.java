package com.stone.wechatcleaner.module.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.a.c.b.h;
import com.a.a.c_2;
import com.a.a.g.d;
import com.a.a.g_2;
import com.stone.wechatcleaner.R;

import java.io.File;
import java.util.List;

/**
 * One page per path; each page is built on demand and removed when the pager drops it.
 */
class GalleryPagerAdapter extends PagerAdapter {
    private final List<String> paths;
    private final d options;

    GalleryPagerAdapter(List<String> paths) {
        this.paths = paths;
        this.options = new d()
                .f()
                .a(R.mipmap.image_error)
                .a(g_2.NORMAL)
                .b(h.e);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        View view = View.inflate(context, R.layout.item_view_pager, null);
        ImageView image = (ImageView) view.findViewById(R.id.iv_item_view_pager);
        TextView indicator = (TextView) view.findViewById(R.id.tv_position_indicator);
        String path = paths.get(position);
        c_2.b(context).a(new File(path)).a(options).a(image);
        // Integer addition runs before string concatenation: position 0 of 12 gives "1/12", with
        // File.separator as the slash.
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
        // Identity check works because instantiateItem returns the page view as its key object.
        return view == object;
    }

    @Override
    public int getCount() {
        return paths.size();
    }
}

/*
 * Click listener that removes the clicked view from the parent it was built with; HomeActivity
 * attaches it to the guide mask so the mask dismisses itself when tapped.
 */
package com.stone.wechatcleaner.module.home;

import android.view.View;
import android.widget.RelativeLayout;

final class ViewRemover implements View.OnClickListener {
    private final RelativeLayout parent;

    private ViewRemover(RelativeLayout parent) {
        this.parent = parent;
    }

    static View.OnClickListener create(RelativeLayout parent) {
        return new ViewRemover(parent);
    }

    @Override
    public void onClick(View v) {
        parent.removeView(v);
    }
}

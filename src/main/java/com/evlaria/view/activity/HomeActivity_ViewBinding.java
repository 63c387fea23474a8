/*
 * Binds HomeActivity's five views (clean and about buttons, progress bar, list and header size
 * text) to its fields by id, failing on a missing or wrongly typed view. unbind clears all five
 * fields and marks the binding as spent. No click listeners are set here; HomeActivity attaches
 * them itself in initViews.
 */
package com.evlaria.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evlaria.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class HomeActivity_ViewBinding implements Unbinder {

    private HomeActivity target;

    @UiThread
    public HomeActivity_ViewBinding(HomeActivity target, View view) {
        this.target = target;

        target.mButtonClean = Utils.findRequiredViewAsType(view, R.id.button_home_clean, "field 'mButtonClean'", Button.class);
        target.mButtonAbout = Utils.findRequiredViewAsType(view, R.id.button_home_about, "field 'mButtonAbout'", Button.class);
        target.mProgressBar = Utils.findRequiredViewAsType(view, R.id.progressbar, "field 'mProgressBar'", MaterialProgressBar.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(view, R.id.recyclerview_home, "field 'mRecyclerView'", RecyclerView.class);
        target.mTextViewHeaderSize = Utils.findRequiredViewAsType(view, R.id.tv_home_size, "field 'mTextViewHeaderSize'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HomeActivity target = this.target;
        // A second unbind throws because target was cleared by the first.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mButtonClean = null;
        target.mButtonAbout = null;
        target.mProgressBar = null;
        target.mRecyclerView = null;
        target.mTextViewHeaderSize = null;

    }
}

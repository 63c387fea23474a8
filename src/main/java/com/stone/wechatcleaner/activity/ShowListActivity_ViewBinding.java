/*
 * Binds the five views ShowListActivity uses from a layout into its fields, and clears them on
 * unbind, which may run only once per binding.
 */
package com.stone.wechatcleaner.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.stone.wechatcleaner.R;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

public class ShowListActivity_ViewBinding<T extends ShowListActivity> implements Unbinder {
    protected T target;

    @UiThread
    public ShowListActivity_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup fails with an exception naming the quoted field if source lacks the id or
        // holds a view of another type.
        target.mListView = Utils.findRequiredViewAsType(source, R.id.sticky_listview, "field 'mListView'", ExpandableStickyListHeadersListView.class);
        target.mButtonClean = Utils.findRequiredViewAsType(source, R.id.btn_bottom_clean, "field 'mButtonClean'", Button.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mRlRootBack = Utils.findRequiredViewAsType(source, R.id.rl_root_back, "field 'mRlRootBack'", RelativeLayout.class);
        target.mCheckBoxTitle = Utils.findRequiredViewAsType(source, R.id.checkbox_title, "field 'mCheckBoxTitle'", CheckBox.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A null target means the bindings were already cleared, so a second unbind is an error.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mListView = null;
        target.mButtonClean = null;
        target.mTvTitle = null;
        target.mRlRootBack = null;
        target.mCheckBoxTitle = null;

        // Cleared after the fields so the guard above rejects any later call.
        this.target = null;
    }
}

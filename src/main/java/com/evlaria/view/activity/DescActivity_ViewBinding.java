/*
 * Connects DescActivity's views to its fields and click handlers, and undoes that on unbind. The
 * constructor looks each view up by id in source and fails if one is missing or of the wrong type.
 * The clean button and back image are also kept here, so unbind can detach their listeners.
 */
package com.evlaria.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evlaria.R;

public class DescActivity_ViewBinding implements Unbinder {

    private DescActivity target;

    private View cleanButtonView;
    private View backView;

    @UiThread
    public DescActivity_ViewBinding(DescActivity target, View source) {
        this.target = target;

        View view;
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview_desc, "field 'mRecyclerView'", RecyclerView.class);
        target.mTextViewTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_desc, "field 'mTextViewTitle'", TextView.class);
        target.mCheckboxHeader = Utils.findRequiredViewAsType(source, R.id.checkbox_desc_header, "field 'mCheckboxHeader'", CheckBox.class);
        // The clean button is found once as a plain View, cast to Button for the field, and that
        // same View gets the click listener.
        view = Utils.findRequiredView(source, R.id.bt_desc_clean, "field 'mButtonClean' and method 'onClick'");
        target.mButtonClean = Utils.castView(view, R.id.bt_desc_clean, "field 'mButtonClean'", Button.class);
        cleanButtonView = view;
        view.setOnClickListener(new DescCleanClickListener(this, target));
        view = Utils.findRequiredView(source, R.id.iv_desc_back, "method 'onClick'");
        backView = view;
        view.setOnClickListener(new DescBackClickListener(this, target));
    }

    @Override
    @CallSuper
    public void unbind() {
        DescActivity target = this.target;
        // A second unbind throws, since target is cleared by the first.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mRecyclerView = null;
        target.mTextViewTitle = null;
        target.mCheckboxHeader = null;
        target.mButtonClean = null;

        // Listeners are removed so the views no longer hold the activity after unbind.
        cleanButtonView.setOnClickListener(null);
        cleanButtonView = null;
        backView.setOnClickListener(null);
        backView = null;

    }
}

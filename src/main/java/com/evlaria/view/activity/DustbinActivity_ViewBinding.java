/*
 * Looks up DustbinActivity's cover image, size text and root layout by id and stores them in its
 * fields; unbind sets those fields back to null. No click listeners are attached here, so unbind
 * only clears fields.
 */
package com.evlaria.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evlaria.R;

public class DustbinActivity_ViewBinding implements Unbinder {

    private DustbinActivity target;

    @UiThread
    public DustbinActivity_ViewBinding(DustbinActivity target, View source) {
        this.target = target;

        target.mImageViewCover = Utils.findRequiredViewAsType(source, R.id.iv_cleaning_cover, "field 'mImageViewCover'", ImageView.class);
        target.mTextViewSize = Utils.findRequiredViewAsType(source, R.id.tv_cleaning_size, "field 'mTextViewSize'", TextView.class);
        target.mRelativeLayoutRoot = Utils.findRequiredViewAsType(source, R.id.rl_cleaning_root, "field 'mRelativeLayoutRoot'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DustbinActivity target = this.target;
        // Calling unbind twice throws because target is nulled the first time.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mImageViewCover = null;
        target.mTextViewSize = null;
        target.mRelativeLayoutRoot = null;

    }
}

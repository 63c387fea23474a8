/*
 * Connects ShareActivity's three view fields to views found by id under a source view and clears
 * them again on unbind. The constructor fills each field, and unbind sets the stored target and
 * every field to null.
 */
package com.evlaria.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evlaria.R;

public class ShareActivity_ViewBinding implements Unbinder {
  private ShareActivity target;

  @UiThread
  public ShareActivity_ViewBinding(ShareActivity target, View source) {
    this.target = target;

    // A missing id or a view of the wrong type raises an error; the quoted string names the field
    // in that error.
    target.mTextViewSize = Utils.findRequiredViewAsType(source, R.id.tv_share_size, "field 'mTextViewSize'", TextView.class);
    target.mButtonQuit = Utils.findRequiredViewAsType(source, R.id.bt_share_exit, "field 'mButtonQuit'", Button.class);
    target.mImageViewBack = Utils.findRequiredViewAsType(source, R.id.iv_share_back, "field 'mImageViewBack'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareActivity target = this.target;
    // A second unbind call finds the target already null and fails.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that any repeated call is detected.
    this.target = null;

    target.mTextViewSize = null;
    target.mButtonQuit = null;
    target.mImageViewBack = null;
  }
}

/*
 * Connects HomeActivity's view fields to the views in a given layout, and later releases them. The
 * constructor looks up each view by its resource id under source, checks it against the field's
 * type and assigns it into the activity's non-private fields. unbind sets the same fields back to
 * null. The constructor must run before the activity touches any of those fields. unbind may be
 * called only once per binding, because it clears the stored target and throws on a second call.
 */
package com.stone.wechatcleaner.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.PieChart;
import com.stone.wechatcleaner.R;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

/**
 * Implements Unbinder, so whoever holds the binding can release the views through one call without
 * knowing the concrete activity type; the type parameter lets a subclass of HomeActivity use the
 * same code.
 */
public class HomeActivity_ViewBinding<T extends HomeActivity> implements Unbinder {
    /**
     * The activity whose fields are filled; it stays set from construction until unbind, and null
     * marks the binding as cleared.
     */
    protected T target;

    /**
     * Must be called on the main thread, where Android views are handled.
     */
    @UiThread
    public HomeActivity_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup searches source for the id and checks the view against the class given. If
        // the view is absent or of another type, it fails with an exception naming the quoted
        // field, so a layout missing any of these ids stops binding at that line.
        target.mSvImage4 = Utils.findRequiredViewAsType(source, R.id.sv_image_4, "field 'mSvImage4'", ImageView.class);
        target.mSvImage3 = Utils.findRequiredViewAsType(source, R.id.sv_image_3, "field 'mSvImage3'", ImageView.class);
        target.mSvImage2 = Utils.findRequiredViewAsType(source, R.id.sv_image_2, "field 'mSvImage2'", ImageView.class);
        target.mBtnCheckVersion = Utils.findRequiredViewAsType(source, R.id.btn_check_version, "field 'mBtnCheckVersion'", Button.class);
        target.mSvImage5 = Utils.findRequiredViewAsType(source, R.id.sv_image_5, "field 'mSvImage5'", ImageView.class);
        target.mTvVideoSize = Utils.findRequiredViewAsType(source, R.id.tv_video_size, "field 'mTvVideoSize'", TextView.class);
        target.mTvVoiceSize = Utils.findRequiredViewAsType(source, R.id.tv_voice_size, "field 'mTvVoiceSize'", TextView.class);
        target.mTvCacheSizeEnd = Utils.findRequiredViewAsType(source, R.id.tv_cache_size_end, "field 'mTvCacheSizeEnd'", TextView.class);
        target.mBtnBottomClean = Utils.findRequiredViewAsType(source, R.id.btn_bottom_clean, "field 'mBtnBottomClean'", Button.class);
        target.mRootRlScanning = Utils.findRequiredViewAsType(source, R.id.root_rl_scanning, "field 'mRootRlScanning'", RelativeLayout.class);
        target.mLvResult = Utils.findRequiredViewAsType(source, R.id.lv_result, "field 'mLvResult'", ExpandableStickyListHeadersListView.class);
        target.mTvShareBeyond = Utils.findRequiredViewAsType(source, R.id.tv_share_beyond, "field 'mTvShareBeyond'", TextView.class);
        target.mTvScanning = Utils.findRequiredViewAsType(source, R.id.scanning_text, "field 'mTvScanning'", TextView.class);
        target.mTvImageSize = Utils.findRequiredViewAsType(source, R.id.tv_pic_size, "field 'mTvImageSize'", TextView.class);
        target.mPieChart = Utils.findRequiredViewAsType(source, R.id.piechart, "field 'mPieChart'", PieChart.class);
        target.mSvImageNeedle = Utils.findRequiredViewAsType(source, R.id.sv_image_needle, "field 'mSvImageNeedle'", ImageView.class);
        target.mTvFriendsSize = Utils.findRequiredViewAsType(source, R.id.tv_friends_size, "field 'mTvFriendsSize'", TextView.class);
        target.mRootRlChart = Utils.findRequiredViewAsType(source, R.id.rl_root_chart, "field 'mRootRlChart'", RelativeLayout.class);
        target.mRlCacheSize = Utils.findRequiredViewAsType(source, R.id.rl_cache_size, "field 'mRlCacheSize'", RelativeLayout.class);
        target.mTvFileSize = Utils.findRequiredViewAsType(source, R.id.tv_file_size, "field 'mTvFileSize'", TextView.class);
        target.mSvImage1 = Utils.findRequiredViewAsType(source, R.id.sv_image_1, "field 'mSvImage1'", ImageView.class);
        target.mTvShareGarbageSize = Utils.findRequiredViewAsType(source, R.id.tv_share_garbage_size, "field 'mTvShareGarbageSize'", TextView.class);
        target.mTvCacheSize = Utils.findRequiredViewAsType(source, R.id.tv_cache_size, "field 'mTvCacheSize'", TextView.class);
        target.mRootRlResult = Utils.findRequiredViewAsType(source, R.id.root_rl_result, "field 'mRootRlResult'", RelativeLayout.class);
        target.mRootRlShare = Utils.findRequiredViewAsType(source, R.id.rl_root_share, "field 'mRootRlShare'", RelativeLayout.class);
        target.mShareButton = Utils.findRequiredViewAsType(source, R.id.share_button, "field 'mShareButton'", AppCompatButton.class);
        target.mTvCacheSizeSuffix = Utils.findRequiredViewAsType(source, R.id.tv_cache_size_suffix, "field 'mTvCacheSizeSuffix'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A null target means unbind already ran, so a second call is turned into an error instead
        // of a silent no-op.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulling every field drops the activity's references to the views, so the views can be
        // freed while the activity object lives on; code that reads these fields afterwards sees
        // null.
        target.mSvImage4 = null;
        target.mSvImage3 = null;
        target.mSvImage2 = null;
        target.mBtnCheckVersion = null;
        target.mSvImage5 = null;
        target.mTvVideoSize = null;
        target.mTvVoiceSize = null;
        target.mTvCacheSizeEnd = null;
        target.mBtnBottomClean = null;
        target.mRootRlScanning = null;
        target.mLvResult = null;
        target.mTvShareBeyond = null;
        target.mTvScanning = null;
        target.mTvImageSize = null;
        target.mPieChart = null;
        target.mSvImageNeedle = null;
        target.mTvFriendsSize = null;
        target.mRootRlChart = null;
        target.mRlCacheSize = null;
        target.mTvFileSize = null;
        target.mSvImage1 = null;
        target.mTvShareGarbageSize = null;
        target.mTvCacheSize = null;
        target.mRootRlResult = null;
        target.mRootRlShare = null;
        target.mShareButton = null;
        target.mTvCacheSizeSuffix = null;

        // Cleared last so the guard above catches any later call.
        this.target = null;
    }
}

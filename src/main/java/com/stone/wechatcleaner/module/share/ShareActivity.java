/*
 * Result screen shown after a clean. initData builds SharePresenterImpl, which then drives the
 * screen through the ShareContract.ShareView calls. Those calls show the freed size, hide the back
 * button after a full clean, place a card fragment and may open a rating dialog. Hosted
 * ShareFragment subclasses call back through onQuit and onShare.
 */
package com.stone.wechatcleaner.module.share;

import android.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.stone.wechatcleaner.R;
import com.stone.wechatcleaner.base.BaseActivity;
import com.stone.wechatcleaner.base.util.FileSizeUtil;
import com.stone.wechatcleaner.base.util.MarketJumpUtil;
import com.stone.wechatcleaner.base.util.PrefUtil;
import com.stone.wechatcleaner.base.util.WeChatShareUtil;
import com.stone.wechatcleaner.widget.ScoreDialog;

public class ShareActivity extends BaseActivity implements ShareFragment.FragmentListener, ShareContract.ShareView {

    private View backButton;
    private ScoreDialog shareDialog;
    private TextView sizeResultText;
    private SharePresenterImpl presenter;

    @Override
    public void showSize(long size) {
        String formatSize = FileSizeUtil.formatSize(size);
        sizeResultText.setText(formatSize);
    }

    @Override
    public void setBackButtonHidden(boolean hidden) {
        backButton.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onQuit() {
        finishAll();
    }

    @Override
    public void onShare() {
        WeChatShareUtil.shareToWeChat(ShareActivity.this, false);
        presenter.reportShareClick();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_share);
        sizeResultText = findViewById(R.id.tv_size_result);
        backButton = findViewById(R.id.iv_share_back);
        backButton.setOnClickListener(v -> finish());
    }

    /**
     * Needs initView to have run first, since onSuccess calls showSize and setBackButtonHidden on
     * the views found there. The presenter field is assigned before onSuccess because
     * maybeShowShareDialog reads it back.
     */
    @Override
    protected void initData() {
        presenter = new SharePresenterImpl(this);
        presenter.onSuccess();
    }

    @Override
    public void showCardFragment() {
        // replace swaps out any card already in the container, so a repeat call still leaves a
        // single fragment.
        Fragment fragment = ShareFragmentFactory.createFragment(PrefUtil.getInt("card_ad_type", 1));
        getFragmentManager().beginTransaction().replace(R.id.fl_fragment_root, fragment).commit();
    }

    @Override
    public void maybeShowShareDialog() {
        MarketJumpUtil.resetIfVersionChanged();

        long firstFinishTimeMSecond = PrefUtil.getLong("first_clean_finish_time", 0);
        long currentTime = System.currentTimeMillis();
        // A stored time of zero marks the first call. It is stamped with the current time, so this
        // call counts as the first open with a gap of 0.
        if (firstFinishTimeMSecond == 0) {
            PrefUtil.putLong("first_clean_finish_time", 0, currentTime);
            firstFinishTimeMSecond = currentTime;
        }
        long spaceMSecond = currentTime - firstFinishTimeMSecond;
        int openTime = PrefUtil.getInt("open_time", 0);
        // 72 hours is 259,200,000 ms. Inside that window each call raises the open count by one,
        // up to 3. After it, the dialog needs at least 3 counted opens, a nonzero cleaned size and
        // shouldShowRating. Example: opens at 0 h, 5 h and 30 h give a count of 3, so a visit at
        // 80 h that freed 2 MB can show it.
        if (spaceMSecond < 72 * 60 * 60 * 1000) {
            if (openTime < 3) {
                PrefUtil.putInt("open_time", 0, openTime + 1);
            }
        } else {
            if (openTime >= 3 && presenter.getCleanedSize() > 0 && MarketJumpUtil.shouldShowRating())
                showShareDialog();
        }
    }

    private void showShareDialog() {
        shareDialog = new ScoreDialog(this);
        shareDialog.setOnRateClickListener(v -> {
            MarketJumpUtil.openMarket();
            MarketJumpUtil.setNeverShow();
            shareDialog.dismissDialog();
        });
        shareDialog.setOnLaterClickListener(v -> {
            MarketJumpUtil.setCurrentVersionNeverShow();
            shareDialog.dismissDialog();
        });
        shareDialog.showDialog();
    }
}

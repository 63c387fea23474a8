/*
 * Card fragment with a pulsing share button, a quit button and an optional install card. The card
 * stays hidden unless PackageUtil.getCleanerAppInfo() returns null and the qq_ad_share_page_show
 * preference equals 1. When it shows, its title, corner text and icon come from preferences and a
 * show event is logged. Taps on the card or on its install button log a click event and open the
 * store through MarketUtil.
 */
package com.stone.wechatcleaner.module.share;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.stone.wechatcleaner.R;
import com.stone.wechatcleaner.base.App;
import com.stone.wechatcleaner.base.util.AnimationUtil;
import com.stone.wechatcleaner.base.util.ImageUtil;
import com.stone.wechatcleaner.base.util.MarketUtil;
import com.stone.wechatcleaner.base.util.PackageUtil;
import com.stone.wechatcleaner.base.util.PrefUtil;
import com.stone.wechatcleaner.widget.InstallButton;

public class ShareCardFragment extends ShareFragment {

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_card_share;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button shareButton = view.findViewById(R.id.bt_card_share);
        InstallButton installButton = view.findViewById(R.id.install_button_card_share);
        CardView cardView = view.findViewById(R.id.card_install_card_share);
        Button quitButton = view.findViewById(R.id.bt_quit_card_share);

        AnimationUtil.pulse(shareButton);

        quitButton.setOnClickListener(v -> listener.onQuit());
        shareButton.setOnClickListener(v -> listener.onShare());

        if (PackageUtil.getCleanerAppInfo() != null
                || PrefUtil.getInt("qq_ad_share_page_show", 3) != 1) {
            cardView.setVisibility(View.GONE);
        } else {
            // Logged once per onViewCreated, and only on the branch where the card stays visible.
            reportShowResult();
            cardView.setOnClickListener(v -> onCardClicked());
            installButton.setOnClickListener(v -> onCardClicked());
            TextView productMateTextView = view.findViewById(R.id.tv_product_mate);
            TextView qqAdTitleTextView = view.findViewById(R.id.tv_qq_ad_title);
            ImageView qqImageView = view.findViewById(R.id.ic_qq_card_share);

            String title = PrefUtil.getString("qq_ad_share_page_title", 3);
            String icon = PrefUtil.getString("qq_ad_share_page_icon", 3);
            String productMate = PrefUtil.getString("qq_ad_share_page_corner", 3);

            // Empty values leave the layout's text untouched. The icon also keeps the layout image
            // when its URL is empty; otherwise ic_cleaner_for_qq is passed to ImageUtil.loadImage
            // along with the URL.
            setTextIfNotEmpty(qqAdTitleTextView, title);
            setTextIfNotEmpty(productMateTextView, productMate);

            if (!TextUtils.isEmpty(icon))
                ImageUtil.loadImage(getActivity(), icon, qqImageView, R.mipmap.ic_cleaner_for_qq);
        }
    }

    private void setTextIfNotEmpty(TextView textView, String text) {
        if (!TextUtils.isEmpty(text))
            textView.setText(text);
    }

    /**
     * The click is logged before the store call, so the event is sent even if opening the store
     * fails.
     */
    private void onCardClicked() {
        reportClickResult();
        MarketUtil.openAppStore(hostActivity, 0);
    }

    private void reportShowResult() {
        MobclickAgent.onEvent(App.getInstance(), "cw_advdaoliu_show_result");
    }

    private void reportClickResult() {
        MobclickAgent.onEvent(App.getInstance(), "cw_advdaoliu_click_result");
    }
}

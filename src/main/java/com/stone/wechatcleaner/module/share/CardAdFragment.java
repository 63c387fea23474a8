/*
 * Shows a card ad whose title, subtitle, app name and picture come from preferences, and sends the
 * install button to a store link. onViewCreated finds the views and wires quit to the host
 * listener inherited from ShareFragment. It fills in only non-empty texts, so blank stored values
 * keep the layout's defaults. A tap on install reaches openAdLink, which picks a stored URL or a
 * fixed fallback and starts a view intent for it.
 */
package com.stone.wechatcleaner.module.share;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.stone.wechatcleaner.R;
import com.stone.wechatcleaner.base.util.PrefUtil;

public class CardAdFragment extends ShareFragment {
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_card_ad;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView picView = view.findViewById(R.id.iv_pic_card_ad);
        Button installButton = view.findViewById(R.id.bt_install_card_ad);
        TextView titleTextView = view.findViewById(R.id.tv_title_card_ad);
        TextView subTitleTextView = view.findViewById(R.id.tv_subtitle_card_ad);
        TextView appNameTextView = view.findViewById(R.id.tv_app_name_card_ad);
        Button quitButton = view.findViewById(R.id.button_quit_card_ad);

        quitButton.setOnClickListener(v -> listener.onQuit());
        installButton.setOnClickListener(v -> onInstallClicked());

        String title = PrefUtil.getString("card_ad_title", 1);
        String subTitle = PrefUtil.getString("card_ad_subtitle", 1);

        String appName = PrefUtil.getString("card_ad_link_app_name", 1);
        String imgUrl = PrefUtil.getString("card_ad_link_image_url", 1);

        setTextIfNotEmpty(titleTextView, title);
        setTextIfNotEmpty(subTitleTextView, subTitle);
        setTextIfNotEmpty(appNameTextView, appName);

        if (!TextUtils.isEmpty(imgUrl)) {
            // With no disk cache, the picture is fetched again each time the view is created
            // unless Glide still holds it in memory; a failed load shows the error image instead.
            RequestOptions options = new RequestOptions().centerCrop().error(R.mipmap.image_error).priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.NONE);
            Glide.with(getActivity()).load(imgUrl).apply(options).into(picView);
        }
    }


    private void onInstallClicked() {
        PrefUtil.getString("card_ad_link_app_pkg", 1);
        // Passes false, so openAdLink uses the stored gp URL when it is non-empty and the fixed
        // fallback address otherwise.
        openAdLink(false);
    }


    private void setTextIfNotEmpty(TextView textView, String text) {
        if (!TextUtils.isEmpty(text))
            textView.setText(text);
    }

    /**
     * The flag picks one of two stored links: true uses the no-gp URL and false the gp URL. In
     * both branches an empty stored value falls back to a fixed address.
     */
    private void openAdLink(boolean isGooglePlayInstalled) {
        String gpUrl = PrefUtil.getString("card_ad_link_gp_url", 1);
        String nonGpUrl = PrefUtil.getString("card_ad_link_no_gp_url", 1);
        String openUrl;
        if (isGooglePlayInstalled) {
            openUrl = nonGpUrl;
            if (TextUtils.isEmpty(nonGpUrl))
                openUrl = "https://play.google.com/store/apps/details?id=com.ccmt.supercleaner";
        } else {
            openUrl = "http://www.coolapk.com/apk/com.ccmt.supercleaner";
            if (!TextUtils.isEmpty(gpUrl))
                openUrl = gpUrl;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(openUrl));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no app can handle the link, the exception is printed and the click does nothing
        // else.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }
}

/*
 * Final screen when no junk is found, built from one of two ViewStubs chosen in initData. When the
 * stored clear-page show value is non-zero and getCleanerAppInfo returns null, the promotion
 * variant loads an optional background, reports a show event and pulses its install button.
 * Otherwise the plain variant offers only an exit. Either variant's exit button calls finishAll.
 */
package com.stone.wechatcleaner.module.home;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;

import com.stone.wechatcleaner.R;
import com.stone.wechatcleaner.base.App;
import com.stone.wechatcleaner.base.BaseActivity;
import com.stone.wechatcleaner.base.util.AnimationUtil;
import com.stone.wechatcleaner.base.util.ImageUtil;
import com.stone.wechatcleaner.base.util.MarketUtil;
import com.stone.wechatcleaner.base.util.PackageUtil;
import com.stone.wechatcleaner.base.util.PrefUtil;

public class NoJunkActivity extends BaseActivity {
    private ViewStub qqStub;
    private ViewStub noQqStub;

    private void reportAdShow() {
        com.umeng.analytics.MobclickAgent.onEvent(App.getInstance(), "cw_advdaoliu_show_clear");
    }

    private void reportAdClick() {
        com.umeng.analytics.MobclickAgent.onEvent(App.getInstance(), "cw_advdaoliu_click_clear");
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_no_junk);
        qqStub = (ViewStub) findViewById(R.id.view_stub_with_qq);
        noQqStub = (ViewStub) findViewById(R.id.view_stub_without_qq);
    }

    @Override
    protected void initData() {
        int show = PrefUtil.getInt2("qq_ad_clear_page_show", 3);
        if (show != 0 && PackageUtil.getCleanerAppInfo() == null) {
            // Only the chosen stub is inflated; the other one never becomes a view.
            View noQQ = noQqStub.inflate();
            ImageView background = (ImageView) noQQ.findViewById(R.id.iv_background_without_qq);
            ImageView install = (ImageView) noQQ.findViewById(R.id.iv_install_no_junk_without_qq);
            Button exit = (Button) noQQ.findViewById(R.id.bt_exit_without_qq);
            String path = PrefUtil.getString2("qq_ad_clear_page_picture", 3);
            if (!TextUtils.isEmpty(path)) {
                ImageUtil.loadImage(this, path, background, R.mipmap.no_junk_background);
            }
            reportAdShow();
            AnimationUtil.pulse(install);
            // Background taps go through the install button's listener, so they are reported as
            // clicks too.
            background.setOnClickListener(v -> install.callOnClick());
            exit.setOnClickListener(v -> finishAll());
            // Unlike the home ad, installing opens the store but leaves this screen open; only the
            // exit button leaves.
            install.setOnClickListener(v -> {
                reportAdClick();
                MarketUtil.openAppStore(this, 2);
            });
        } else {
            View withQQ = qqStub.inflate();
            Button exit = (Button) withQQ.findViewById(R.id.button_with_qq);
            exit.setOnClickListener(v -> finishAll());
        }
    }
}

/*
 * Full-page promotion screen that loads an optional background from a stored URL, pulses the
 * install button and reports a show event to the analytics agent. Tapping the background or the
 * install button reports a click, opens the app store and finishes the screen, while the close
 * button only finishes it. The back key is consumed, so those buttons are the only way out.
 */
package com.stone.wechatcleaner.module.home;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.stone.wechatcleaner.R;
import com.stone.wechatcleaner.base.App;
import com.stone.wechatcleaner.base.BaseActivity;
import com.stone.wechatcleaner.base.util.AnimationUtil;
import com.stone.wechatcleaner.base.util.ImageUtil;
import com.stone.wechatcleaner.base.util.MarketUtil;
import com.stone.wechatcleaner.base.util.PrefUtil;

public class AdActivity extends BaseActivity {
    private ImageView closeButton;
    private ImageView installButton;
    private ImageView backgroundView;

    private void reportAdShow() {
        com.umeng.analytics.MobclickAgent.onEvent(App.getInstance(), "cw_advdaoliu_show_home");
    }

    private void reportAdClick() {
        com.umeng.analytics.MobclickAgent.onEvent(App.getInstance(), "cw_advdaoliu_click_home");
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_ad);
        closeButton = (ImageView) findViewById(R.id.iv_close_activity_ad);
        installButton = (ImageView) findViewById(R.id.iv_install_activity_ad);
        backgroundView = (ImageView) findViewById(R.id.background_activity_ad);
        AnimationUtil.pulse(installButton);
    }

    @Override
    protected void initData() {
        String url = PrefUtil.getString2("qq_ad_full_page_picture", 3);
        // With no stored URL the image load is skipped, but the show event below is still
        // reported.
        if (!TextUtils.isEmpty(url)) {
            ImageUtil.loadImage(this, url, backgroundView, R.mipmap.no_junk_background);
        }
        reportAdShow();
        // Hands background taps to the install button, so both taps share one listener and one
        // click report.
        backgroundView.setOnClickListener(v -> installButton.callOnClick());
        installButton.setOnClickListener(v -> {
            reportAdClick();
            MarketUtil.openAppStore(this, 1);
            finish();
        });
        closeButton.setOnClickListener(v -> finish());
    }

    @Override
    protected boolean canExitOnBack() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true stops the back key before the default handling sees it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

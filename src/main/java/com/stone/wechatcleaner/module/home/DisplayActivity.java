/*
 * Shows a text page chosen by the display_type extra. Only type 0, the terms and privacy text
 * rendered from HTML, is filled in here; other values leave the header and body as the layout
 * defines them.
 */
package com.stone.wechatcleaner.module.home;

import android.text.Html;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.stone.wechatcleaner.R;
import com.stone.wechatcleaner.base.BaseActivity;

public class DisplayActivity extends BaseActivity {
    private TextView headerText;
    private TextView contentText;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_display);
        RelativeLayout back = (RelativeLayout) findViewById(R.id.rl_header_back);
        contentText = (TextView) findViewById(R.id.tv_display_content);
        headerText = (TextView) findViewById(R.id.tv_display_header);
        // The header back row acts like the system back button.
        back.setOnClickListener(v -> onBackPressed());
    }

    @Override
    protected void initData() {
        int type = getIntent().getIntExtra("display_type", 0);
        if (type == 0) {
            headerText.setText(getString(R.string.terms_and_privacy));
            contentText.setText(Html.fromHtml(getString(R.string.privacy_content)));
        }
    }

    @Override
    protected boolean canExitOnBack() {
        return false;
    }
}

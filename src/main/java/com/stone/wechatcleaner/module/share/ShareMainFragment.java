/*
 * Inflates fragment_share_main through getLayoutResId and wires its two buttons to the listener
 * inherited from ShareFragment.
 */
package com.stone.wechatcleaner.module.share;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.stone.wechatcleaner.R;

/**
 * The plain result page (card type 1): a share button and a quit button.
 */
public class ShareMainFragment extends ShareFragment {

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_share_main;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The parent's setup runs first. The clicks call listener with no null check, so it must
        // be set by the time a button is tapped.
        super.onViewCreated(view, savedInstanceState);
        Button shareButton = view.findViewById(R.id.bt_share_main);
        Button quitButton = view.findViewById(R.id.bt_quit_share_main);
        shareButton.setOnClickListener(v -> listener.onShare());
        quitButton.setOnClickListener(v -> listener.onQuit());
    }
}

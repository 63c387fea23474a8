/*
 * Maps the stored card type to a fragment: 1 gives ShareMainFragment and 3 gives CardAdFragment.
 * Every other value, including 0, 2 or a negative, gives ShareCardFragment.
 */
package com.stone.wechatcleaner.module.share;

import android.app.Fragment;

class ShareFragmentFactory {

    static Fragment createFragment(int id) {
        ShareFragment fragment;
        switch (id) {
            case 1:
                fragment = new ShareMainFragment();
                break;
            case 3:
                fragment = new CardAdFragment();
                break;
            default:
                fragment = new ShareCardFragment();
                break;
        }
        return fragment;
    }
}

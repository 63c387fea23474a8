/*
 * Pairs the result screen's view calls with a presenter that takes the Callback success and
 * failure hooks.
 */
package com.stone.wechatcleaner.module.share;

import com.stone.wechatcleaner.base.Callback;

interface ShareContract {
	interface ShareView {
		void showSize(long size);

		void setBackButtonHidden(boolean hidden);

		void showCardFragment();

		void maybeShowShareDialog();
	}

	interface SharePresenter extends Callback {
	}
}

/*
 * Presenter for the result screen. On success it logs a clean event, reads the stored selection
 * flag and size, and drives the view. Order matters: cleanedSize is set before
 * maybeShowShareDialog runs, because that method reads it back through getCleanedSize.
 */
package com.stone.wechatcleaner.module.share;

import com.umeng.analytics.MobclickAgent;
import com.stone.wechatcleaner.base.App;
import com.stone.wechatcleaner.base.util.PrefUtil;

public class SharePresenterImpl implements ShareContract.SharePresenter {
	private final ShareContract.ShareView view;
	private long cleanedSize;

	SharePresenterImpl(ShareContract.ShareView view) {
		this.view = view;
	}

	private void reportCleanResult() {
		MobclickAgent.onEvent(App.getInstance(), "cw_clean_result");
	}

	@Override
	public void onSuccess() {

		reportCleanResult();

		// 是否全选
		boolean isAllSelected = PrefUtil.getBoolean("is_all_selected", 0);
		// selected_size is 0 when never stored, and a zero size later keeps the rating dialog from
		// showing.
		cleanedSize = PrefUtil.getLong("selected_size", 0);

		// 如果是全选状态，则记录全部清理时间并隐藏返回按钮
		if (isAllSelected) {
			PrefUtil.putLong("last_all_clean_time", 0, System.currentTimeMillis());
		}

		view.setBackButtonHidden(isAllSelected);

		view.showSize(cleanedSize);

		view.showCardFragment();

		view.maybeShowShareDialog();
	}

	long getCleanedSize() {
		return cleanedSize;
	}

	@Override
	public void onFailure() {

	}

	public void reportShareClick() {
		MobclickAgent.onEvent(App.getInstance(), "cw_share_click_result");
	}
}

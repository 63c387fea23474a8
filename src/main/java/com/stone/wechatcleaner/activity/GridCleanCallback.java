/*
 * Refreshes the grid from the cleaned data, updates the bottom button and unchecks the title
 * checkbox before the host's own onCleanFinished, so that step sees the updated views.
 */
package com.stone.wechatcleaner.activity;

import com.stone.wechatcleaner.util.CleanTasks;

/** After a clean, ShowGridActivity shows what is left. */
class GridCleanCallback implements CleanTasks.Callback {
    private final ShowGridActivity host;

    GridCleanCallback(ShowGridActivity host) {
        this.host = host;
    }

    @Override
    public void onCleanFinished() {
        host.mGridAdapter.notifyDataSetChanged();
        host.updateBottomButton();
        host.mCheckBoxTitle.setChecked(false);
        host.onCleanFinished();
    }
}

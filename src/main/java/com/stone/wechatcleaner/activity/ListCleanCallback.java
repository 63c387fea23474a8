/*
 * Refreshes the list from the cleaned data, updates the bottom button and unchecks the title
 * checkbox before the host's own onCleanFinished, so that step sees the updated views.
 */
package com.stone.wechatcleaner.activity;

import com.stone.wechatcleaner.util.CleanTasks;

/** After a clean, ShowListActivity shows what is left. */
class ListCleanCallback implements CleanTasks.Callback {
    private final ShowListActivity host;

    ListCleanCallback(ShowListActivity host) {
        this.host = host;
    }

    @Override
    public void onCleanFinished() {
        host.adapter.notifyDataSetChanged();
        host.updateBottomButton();
        host.mCheckBoxTitle.setChecked(false);
        host.onCleanFinished();
    }
}

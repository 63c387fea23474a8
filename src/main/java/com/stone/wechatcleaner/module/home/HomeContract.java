/*
 * Pairs the scan screen's view callbacks with the presenter's commands. The presenter drives the
 * view through HomeView while it scans and deletes, and the view passes user actions back through
 * HomePresenter. The interface is package-private, so only the home package can use it.
 */
package com.stone.wechatcleaner.module.home;

/**
 * The scan screen's view and presenter, as HomeActivity and HomePresenterImpl use each other.
 */
interface HomeContract {

    interface HomeView {
        void showScanningPath(String dirName);

        void onItemChanged(int position);

        void onSecondItemInserted();

        void onFirstItemInserted();

        void onScanFinished();

        void onScanReady();

        void updateCleanButton();

        void updateSizeView();

        void openNoJunkPage();

        void onItemUpdated();
    }

    interface HomePresenter {
        void start();

        void stop(boolean cancelOnly);

        void cancel();

        void deleteSelected();

        void trackResultType(int type);

        void setItemSelected(int selectedCount, int position);

        void trackShare(long size);

        void trackOutType();
    }
}

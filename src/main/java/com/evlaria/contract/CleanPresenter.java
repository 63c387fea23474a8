/*
 * Operations the home screen invokes on its presenter: the scan's lifecycle, row selection by list
 * position, and deletion of what is selected.
 */
package com.evlaria.contract;

/**
 * Scan and clean logic behind the home screen.
 */
public interface CleanPresenter {
    /** Resets the shared data for a new scan. */
    void start();

    void loadData();

    /** Stops the running scan. */
    void stopScan();

    /** Deletes the selected files. */
    void deleteSelected();

    void setItemChecked(boolean checked, int position);
}

/*
 * Callbacks through which the presenter makes the home screen redraw its rows, header size and
 * clean button.
 */
package com.evlaria.contract;

/**
 * What the home presenter asks of its screen.
 */
public interface HomeView {
    void onScanEnded();

    void refreshItem(int position);

    void refreshList();

    void updateHeaderSize();

    void updateCleanButton();
}

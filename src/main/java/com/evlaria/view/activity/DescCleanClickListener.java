/*
 * Passes the clicked view on to DescActivity.onClick; the debouncing base class keeps rapid repeat
 * taps on the clean button from reaching doClick.
 */
package com.evlaria.view.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * DescActivity's clean button click, bound by DescActivity_ViewBinding.
 */
class DescCleanClickListener extends DebouncingOnClickListener {
    private final DescActivity target;

    DescCleanClickListener(DescActivity_ViewBinding binding, DescActivity target) {
        this.target = target;
    }

    @Override
    public void doClick(View v) {
        target.onClick(v);
    }
}

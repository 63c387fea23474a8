/*
 * Passes the clicked view on to DescActivity.onClick; the debouncing base class lets only the
 * first of several rapid clicks reach doClick.
 */
package com.evlaria.view.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * DescActivity's back arrow click, bound by DescActivity_ViewBinding.
 */
class DescBackClickListener extends DebouncingOnClickListener {
    private final DescActivity target;

    DescBackClickListener(DescActivity_ViewBinding binding, DescActivity target) {
        this.target = target;
    }

    @Override
    public void doClick(View v) {
        target.onClick(v);
    }
}

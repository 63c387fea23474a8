/*
 * Computes each cell's margins from its adapter position and the span count of the parent's
 * GridLayoutManager, which the cast requires.
 */
package com.evlaria.view.decoration;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps of 4dp around the cells of a grid.
 */
public class GridSpaceDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int space = Math.round(4 * view.getResources().getDisplayMetrics().density);
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // Splits the gap so that every column gets the same total and neighbours add up to one
        // gap: with 3 columns and 12 px, columns get left/right 12/4, 8/8 and 4/12; only the first
        // row gets a top gap.
        outRect.left = space - column * space / spanCount;
        outRect.right = (column + 1) * space / spanCount;
        outRect.top = position < spanCount ? space : 0;
        outRect.bottom = space;
    }
}

/*
 * Adds spacing around the items of a GridLayoutManager-backed RecyclerView so that the columns
 * share the horizontal gap evenly. When includeEdge is true, the outer edges and the top of the
 * first row also get spacing; when it is false, only the gaps between cells do, and rows after the
 * first get topSpacing above them.
 */
package com.dratatix.tvapp.util;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int spanCount;
    private int topSpacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spacing, int topSpacing, boolean includeEdge) {
        this.spacing = spacing;
        this.topSpacing = topSpacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The span count is read from the layout manager on every call, so a layout manager that
        // is not a GridLayoutManager causes a ClassCastException here.
        spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int position = parent.getChildAdapterPosition(view); // item position
        // The column comes from the adapter position, which assumes every item spans exactly one
        // column.
        int column = position % spanCount; // item column
        if (includeEdge) {
            // With spacing 30 and 3 columns, the left/right insets are 30/10, 20/20 and 10/30.
            // Each inner gap (10+20 or 20+10) and each outer edge (30) is therefore 30.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // bottom edge
        } else {
            // With spacing 30 and 3 columns, the left/right insets are 0/20, 10/10 and 20/0. The
            // inner gaps are 30, and the outer edges get nothing.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            if (position >= spanCount) {
                outRect.top = topSpacing; // item top
            }
        }
    }
}

/*
 * getItemOffsets reserves the divider's height below each item, and onDraw paints the divider into
 * that gap. Both skip the last item using the same test against state.getItemCount() - 1, so every
 * reserved gap gets a divider and no divider is drawn over an item.
 */
package com.dratatix.tvapp.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider drawable under every item of a vertical list but the last.
 */
public class CustomItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;

    public CustomItemDecoration(Context context, @DrawableRes int divider) {
        // Resolved once; its intrinsic height decides both the gap size and the drawn height.
        mDivider = ContextCompat.getDrawable(context, divider);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // With 5 items, positions 0 to 3 get a gap and position 4 gets none. A child with no
        // adapter position, such as one being removed, gets no gap either.
        if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The divider spans the list's width minus its left and right padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
                continue;
            }
            // Each divider starts at the child's bottom edge, in the gap that getItemOffsets
            // reserved.
            int top = child.getBottom();
            mDivider.setBounds(left, top, right, top + mDivider.getIntrinsicHeight());
            mDivider.draw(c);
        }
    }
}

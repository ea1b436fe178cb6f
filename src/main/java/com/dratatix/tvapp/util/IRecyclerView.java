/*
 * Every child that attaches gets a click listener that reports its adapter position to the
 * listener. requestChildFocus keeps mSelectedPosition up to date. When focus moves to a new item,
 * it shrinks the previous item back and reports onItemPreSelected, works out the direction,
 * enlarges and optionally centres the new item, then reports onItemSelected. Focus returning to
 * the same position reports only onReviseFocusFollow. The listener may be null, and each call
 * checks for it.
 */
package com.dratatix.tvapp.util;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView for the remote: it reports item focus and clicks to an OnItemListener, may scale
 * the focused item, and may keep the focused item centred.
 */
public class IRecyclerView extends RecyclerView {

    /** Direction codes as in the TV guide: left 0, right 1, down 2, up 3. */
    public static final int SCROLL_DIRECTION_UP = 3;
    /**
     * The private direction codes complete the set started by SCROLL_DIRECTION_UP; direction()
     * returns one of these four values.
     */
    private static final int SCROLL_DIRECTION_LEFT = 0;
    private static final int SCROLL_DIRECTION_RIGHT = 1;
    private static final int SCROLL_DIRECTION_DOWN = 2;
    /** Scroll strategy that keeps the focused item in the middle. */
    private static final int SCROLL_STRATEGY_CENTER = 10;
    /**
     * The focused item is drawn 10% larger when a non-zero scale type is set.
     */
    private static final float FOCUS_SCALE = 1.1f;

    private int mScaleType;
    private int mScrollStrategy;
    /**
     * NO_POSITION until the first focus, so the first lookup of a previous item finds no view.
     */
    private int mSelectedPosition = NO_POSITION;
    private OnItemListener mOnItemListener;

    public IRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 0 leaves the focused item at its size; any other value enlarges it while it has focus.
     */
    public void setScaleType(int scaleType) {
        mScaleType = scaleType;
    }

    public void setScrollStrategy(int scrollStrategy) {
        mScrollStrategy = scrollStrategy;
    }

    public void setOnItemListener(OnItemListener listener) {
        mOnItemListener = listener;
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        // Set on every attach, replacing any click listener set earlier. The position is read at
        // click time, so it stays correct after items move.
        child.setOnClickListener(v -> {
            if (mOnItemListener != null) {
                mOnItemListener.onItemClick(this, v, getChildAdapterPosition(v));
            }
        });
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // The parent handling runs first, so normal focus behaviour comes before the tracking
        // below.
        super.requestChildFocus(child, focused);
        int position = getChildAdapterPosition(child);
        if (position == NO_POSITION) {
            // A child with no adapter position, for example one being removed, is ignored.
            return;
        }
        // Focus coming back to the item already selected, for example from outside the list,
        // causes no scaling, scrolling or direction change.
        if (position == mSelectedPosition) {
            if (mOnItemListener != null) {
                mOnItemListener.onReviseFocusFollow(this, child, position);
            }
            return;
        }
        // If the previous item has scrolled out of view, there is no view to find. Its scale is
        // then not reset here, and onItemPreSelected is not called.
        View previous = getLayoutManager() == null ? null : getLayoutManager().findViewByPosition(mSelectedPosition);
        if (previous != null) {
            previous.setScaleX(1f);
            previous.setScaleY(1f);
            if (mOnItemListener != null) {
                mOnItemListener.onItemPreSelected(this, previous, mSelectedPosition);
            }
        }
        // Computed before mSelectedPosition is overwritten. On the first focus, moving from -1 to
        // 0 gives right or down.
        int direction = direction(mSelectedPosition, position);
        mSelectedPosition = position;
        if (mScaleType != 0) {
            child.setScaleX(FOCUS_SCALE);
            child.setScaleY(FOCUS_SCALE);
        }
        if (mScrollStrategy == SCROLL_STRATEGY_CENTER) {
            boolean horizontal = isHorizontal();
            // The offset is the child's centre minus the list's centre. A child from 900 to 1100
            // in a list 1000 wide gives (2000 - 1000) / 2 = 500, a scroll of 500 to the right.
            int offset = horizontal
                    ? (child.getLeft() + child.getRight() - getWidth()) / 2
                    : (child.getTop() + child.getBottom() - getHeight()) / 2;
            // The list scrolls only along the axis of its layout.
            smoothScrollBy(horizontal ? offset : 0, horizontal ? 0 : offset);
        }
        if (mOnItemListener != null) {
            mOnItemListener.onItemSelected(this, child, position, direction);
        }
    }

    private boolean isHorizontal() {
        // Only a horizontal LinearLayoutManager, or a subclass of it, counts as horizontal; any
        // other layout manager is treated as vertical.
        return getLayoutManager() instanceof LinearLayoutManager
                && ((LinearLayoutManager) getLayoutManager()).getOrientation() == LinearLayoutManager.HORIZONTAL;
    }

    private int direction(int from, int to) {
        if (isHorizontal()) {
            // Equal positions never reach here, because requestChildFocus returns earlier for
            // them. A lower position means left, and anything higher means right.
            return to < from ? SCROLL_DIRECTION_LEFT : SCROLL_DIRECTION_RIGHT;
        }
        return to < from ? SCROLL_DIRECTION_UP : SCROLL_DIRECTION_DOWN;
    }

    public interface OnItemListener {

        void onItemPreSelected(IRecyclerView parent, View itemView, int position);

        void onItemSelected(IRecyclerView parent, View itemView, int position, int direction);

        void onItemClick(IRecyclerView parent, View itemView, int position);

        void onReviseFocusFollow(IRecyclerView parent, View itemView, int position);
    }
}

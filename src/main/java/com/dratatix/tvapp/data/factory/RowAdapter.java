package com.dratatix.tvapp.data.factory;

import android.support.v17.leanback.widget.ArrayObjectAdapter;

/**
 * Builds the item adapter of one row; the flag asks for a capped row ending in a view-all tile.
 */
public interface RowAdapter {

    ArrayObjectAdapter createListRowAdapter(boolean isViewAll);
}

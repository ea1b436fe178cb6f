package com.dratatix.tvapp.data.factory;

import com.dratatix.tvapp.ui.widget.helper.ListRowWithControls;

/**
 * Picks the row adapter for a row.
 */
public abstract class AbstractAdapterFactory {

    public abstract RowAdapter getRowAdapter(ListRowWithControls listRowWithControls);
}

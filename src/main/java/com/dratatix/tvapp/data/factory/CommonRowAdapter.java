/*
 * Builds a Leanback row adapter for generic cards drawn by CommonPresenter, capping the row and
 * adding a view-all marker when the caller asks for it.
 */
package com.dratatix.tvapp.data.factory;

import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.Presenter;

import com.dratatix.tvapp.ui.presenter.CommonPresenter;
import com.dratatix.tvapp.util.Constants;

import java.util.List;

class CommonRowAdapter implements RowAdapter {
    private List cards;

    CommonRowAdapter(List cards) {
        this.cards = cards;
    }

    @Override
    public ArrayObjectAdapter createListRowAdapter(boolean isViewAll) {
        Presenter posterPresenter = new CommonPresenter();
        ArrayObjectAdapter adapter = new ArrayObjectAdapter(posterPresenter);

        // With N = Constants.ITEM_REQUEST_COUNT and isViewAll set, a list of N+3 cards gives N
        // cards and then the string "viewAll", while a list of fewer than N cards is added in full
        // with no marker.
        if (isViewAll && cards.size() >= Constants.ITEM_REQUEST_COUNT) {
            adapter.addAll(0, cards.subList(0, Constants.ITEM_REQUEST_COUNT));
            adapter.add("viewAll");
        } else {
            adapter.addAll(0, cards);
        }
        return adapter;
    }

}

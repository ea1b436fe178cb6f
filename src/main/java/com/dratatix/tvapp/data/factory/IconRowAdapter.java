package com.dratatix.tvapp.data.factory;

import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.Presenter;

import com.dratatix.tvapp.ui.presenter.IconPresenter;
import com.dratatix.tvapp.util.Constants;

import java.util.List;

/**
 * Row adapter for round icon cards (cast and crew); the flag asks for a capped row that ends in a
 * view-all tile.
 */
class IconRowAdapter implements RowAdapter {
    private List cards;

    IconRowAdapter(List cards) {
        this.cards = cards;
    }

    @Override
    public ArrayObjectAdapter createListRowAdapter(boolean isViewAll) {
        Presenter posterPresenter = new IconPresenter();
        ArrayObjectAdapter adapter = new ArrayObjectAdapter(posterPresenter);

        if (isViewAll && cards.size() >= Constants.ITEM_REQUEST_COUNT) {
            adapter.addAll(0, cards.subList(0, Constants.ITEM_REQUEST_COUNT));
            adapter.add("viewAll");
        } else {
            adapter.addAll(0, cards);
        }
        return adapter;
    }

}

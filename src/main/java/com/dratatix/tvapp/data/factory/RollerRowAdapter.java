/*
 * Wraps roller cards in a Leanback adapter drawn by RollerPresenter.
 */
package com.dratatix.tvapp.data.factory;

import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.Presenter;

import com.dratatix.tvapp.ui.presenter.RollerPresenter;
import com.dratatix.tvapp.util.Constants;
import com.evberen.ottsdk.model.Card;

import java.util.List;

class RollerRowAdapter implements RowAdapter {
    private List<Card> movieList;

    RollerRowAdapter(List<Card> cards) {
        this.movieList = cards;
    }

    @Override
    public ArrayObjectAdapter createListRowAdapter(boolean isViewAll) {
        Presenter movieCardPresenter = new RollerPresenter();

        ArrayObjectAdapter adapter = new ArrayObjectAdapter(movieCardPresenter);

        // Unlike the other card rows, this list is never trimmed: with isViewAll set and at least
        // ITEM_REQUEST_COUNT cards, all cards are added and "viewAll" follows them, so N+5 cards
        // give N+5 items plus the marker.
        adapter.addAll(0, movieList);
        if(isViewAll && movieList.size() >= Constants.ITEM_REQUEST_COUNT)
            adapter.add("viewAll");
        return adapter;
    }

}

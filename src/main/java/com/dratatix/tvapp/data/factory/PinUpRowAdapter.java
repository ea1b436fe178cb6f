/*
 * Builds a Leanback adapter for pin-up cards with the same rule as the other card rows: when
 * isViewAll is set and there are at least ITEM_REQUEST_COUNT cards, only that many are shown,
 * followed by "viewAll".
 */
package com.dratatix.tvapp.data.factory;

import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.Presenter;

import com.dratatix.tvapp.ui.presenter.LiveCardPresenter;
import com.dratatix.tvapp.ui.presenter.PinUpPresenter;
import com.dratatix.tvapp.util.Constants;

import java.util.List;

class PinUpRowAdapter implements RowAdapter {
    private List cards;

    PinUpRowAdapter(List pinUpList) {
        this.cards = pinUpList;
    }

    @Override
    public ArrayObjectAdapter createListRowAdapter(boolean isViewAll) {
        Presenter movieCardPresenter;
        // The condition compares two fixed strings, so the same presenter is chosen on every call
        // and draws every item in the row.
        if("viewlistfiretv".equalsIgnoreCase("sevenstar"))
            movieCardPresenter =  new LiveCardPresenter();
        else
            movieCardPresenter =  new PinUpPresenter();

        ArrayObjectAdapter adapter = new ArrayObjectAdapter(movieCardPresenter);

        if (isViewAll && cards.size() >= Constants.ITEM_REQUEST_COUNT) {
            adapter.addAll(0, cards.subList(0, Constants.ITEM_REQUEST_COUNT));
            adapter.add("viewAll");
        } else {
            adapter.addAll(0, cards);
        }
        return adapter;
    }

}

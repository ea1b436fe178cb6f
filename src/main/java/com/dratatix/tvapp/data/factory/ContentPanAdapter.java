/*
 * Turns a list of content cards into a Leanback row adapter drawn by ContentPresenter, the same
 * presenter ContentRowAdapter uses.
 */
package com.dratatix.tvapp.data.factory;

import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.Presenter;

import com.dratatix.tvapp.ui.presenter.ContentPresenter;
import com.dratatix.tvapp.util.Constants;

import java.util.List;

public class ContentPanAdapter implements RowAdapter {
    private  List cards;

    ContentPanAdapter(List cards) {
        this.cards = cards;
    }

    @Override
    public ArrayObjectAdapter createListRowAdapter(boolean isViewAll) {
        Presenter movieCardPresenter = new ContentPresenter();

        ArrayObjectAdapter adapter = new ArrayObjectAdapter(movieCardPresenter);

        // The size test guards subList, which would throw for a list shorter than
        // ITEM_REQUEST_COUNT; cards must not be null when isViewAll is set, since size() is read
        // from it.
        if (isViewAll && cards.size() >= Constants.ITEM_REQUEST_COUNT) {
            adapter.addAll(0, cards.subList(0, Constants.ITEM_REQUEST_COUNT));
            adapter.add("viewAll");
        } else {
            adapter.addAll(0, cards);
        }
        return adapter;
    }
}

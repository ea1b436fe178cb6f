/*
 * Wraps a list of banners in a Leanback adapter whose items are drawn by BannerPresenter, building
 * a new adapter from the stored list on each call.
 */
package com.dratatix.tvapp.data.factory;

import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.Presenter;

import com.dratatix.tvapp.ui.presenter.BannerPresenter;
import com.evberen.ottsdk.model.Banner;

import java.util.ArrayList;
import java.util.List;

public class BannerRowAdapter implements RowAdapter {
    private final List<Banner> bannerList;

    BannerRowAdapter(List<Banner> bannerList) {
        this.bannerList = bannerList;
    }

    @Override
    public ArrayObjectAdapter createListRowAdapter(boolean isViewAll) {
        Presenter posterPresenter = new BannerPresenter();
        ArrayObjectAdapter adapter = new ArrayObjectAdapter(posterPresenter);

        // A null list gives an empty adapter, and isViewAll is ignored, so a banner row never gets
        // a trailing "viewAll" entry.
        if (bannerList != null)
            adapter.addAll(0, bannerList);
        else
            adapter.addAll(0, new ArrayList());
        return adapter;
    }
}

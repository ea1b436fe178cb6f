/*
 * Leanback details fragment that keeps its root view and, once the activity is created, attaches a
 * focus-search listener to it.
 */
package com.dratatix.tvapp.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.DetailsSupportFragment;
import android.support.v17.leanback.widget.BrowseFrameLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DetailsFragment extends DetailsSupportFragment {

    /**
     * Set in onCreateView and read in onActivityCreated, so it stays null before view creation.
     */
    public View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(mView!=null){
            // Assumes the root returned by the superclass is a BrowseFrameLayout; any other root
            // type throws ClassCastException here.
            BrowseFrameLayout emptyView = (BrowseFrameLayout) mView;
            emptyView.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
                @SuppressLint("RestrictedApi")
                @Override
                public View onFocusSearch(View focused, int direction) {
                    // Returning null offers no replacement view, leaving the layout to pick the
                    // next focus itself.
                    return null;
                }
            });
        }
    }
}

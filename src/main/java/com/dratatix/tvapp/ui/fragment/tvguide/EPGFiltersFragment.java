/*
 * The title is kept in mTitle, so a title handed over before the view exists is not lost.
 * onCreateView builds a plain TextView and shows whatever title is stored at that moment.
 */
package com.dratatix.tvapp.ui.fragment.tvguide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * TV guide header: shows the guide's title, which MainActivity.updateEPGTitle hands on when the
 * guide has loaded.
 */
public class EPGFiltersFragment extends Fragment {

    private TextView mTitleView;
    private String mTitle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mTitleView = new TextView(getActivity());
        mTitleView.setText(mTitle);
        return mTitleView;
    }

    /**
     * Stores the title and, if the view already exists, shows it at once. Otherwise onCreateView
     * shows it when the view is created.
     */
    public void updateEpgTitle(String title) {
        mTitle = title;
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }
}

package com.dratatix.tvapp.ui.fragment.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratatix.tvapp.R;

/**
 * Settings tab "Ways to watch": static text. First cut: it shows the tab's title; the SDK's
 * WaysToWatch content has no members to show yet (issue 12).
 */
public class WaysToWatchFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_faq, container, false);
        ((TextView) view.findViewById(R.id.fragment_heading)).setText(R.string.ways_to_watch);
        return view;
    }
}

/*
 * Fills the heading and body of fragment_ways_to_watch from the WaysToWatch object that the SDK
 * preference manager returns. It is read once, when the view is created.
 */
package com.dratatix.tvapp.ui.fragment.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratatix.tvapp.R;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.model.StaticContent.WaysToWatch;

/**
 * Settings tab "Ways to watch": the title and text of the static content stored in the SDK
 * preferences, like the FAQ and Contact us pages.
 */
public class WaysToWatchFragment extends Fragment {

    @SuppressLint("SetTextI18n")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ways_to_watch, container, false);
        TextView headingTv = view.findViewById(R.id.fragment_heading);
        TextView textTv = view.findViewById(R.id.ways_to_watch_text);

        WaysToWatch waysToWatch = OttSDK.getInstance().getPreferenceManager().getWaysToWatch();
        // Null when nothing is stored. The body then shows a fixed notice and the heading keeps
        // the layout's text.
        if (waysToWatch != null) {
            // A null or empty title leaves the layout's heading in place instead of blanking it.
            if (waysToWatch.getMainTitle() != null && !waysToWatch.getMainTitle().isEmpty()) {
                headingTv.setText(waysToWatch.getMainTitle());
            }
            // The content is set as it comes, with no emptiness check.
            textTv.setText(waysToWatch.getContent());
        } else {
            textTv.setText("No Details found");
        }
        return view;
    }
}

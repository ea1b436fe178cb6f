/*
 * Shows an info panel for a player item with its channel image, title and subtitle, plus a close
 * control that asks the host activity to exit the player. The hosting activity is cast to
 * FragmentHost in onCreate. updateInfo can be called from any thread: it switches to the UI thread
 * and drops the update if the fragment is no longer added or has no view.
 */
package com.dratatix.tvapp.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dratatix.tvapp.R;
import com.dratatix.tvapp.ui.interfaces.FragmentHost;
import com.dratatix.tvapp.util.PlayerUtils;

public class InfoFragment extends Fragment implements View.OnClickListener {


    private AppCompatImageView icon_close;
    private TextView title, subtitle;
    private ImageView channelIcon;
    private FragmentHost fragmentHost;
    /**
     * Cached in onAttach and handed out only through getValidActivity while the fragment is added.
     */
    private Activity mActivity;


    public InfoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the activity does not implement FragmentHost.
        fragmentHost = (FragmentHost) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.us_fragment_info, null);
        icon_close = view.findViewById(R.id.icon_close);
        channelIcon = view.findViewById(R.id.channel_icon);
        title = view.findViewById(R.id.program_title);
        subtitle = view.findViewById(R.id.program_subtitle);
        icon_close.setOnClickListener(this);
        // The close icon switches to its hover image while focused and back when focus leaves.
        icon_close.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (focused) {
                    icon_close.setImageResource(R.drawable.us_ic_close_hover);
                } else {
                    icon_close.setImageResource(R.drawable.us_ic_close);
                }
            }
        });
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view == icon_close) {
            fragmentHost.exitPlayer();
        }
    }

    public void updateInfo(Object item) {
        Activity activity = getValidActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the UI thread because the fragment may be detached, or its
                    // view destroyed, between posting and running.
                    if (!isAdded() || getView() == null) {
                        return;
                    }
                    Glide.with(activity).load(PlayerUtils.getChannelImage(item)).into(channelIcon);
                    title.setText(PlayerUtils.getPlayerShowName(item));
                    subtitle.setText(PlayerUtils.getPlayerSubtitle(item));
                }
            });
        }

    }


    /**
     * Returns null once the fragment is no longer added, so updateInfo then does nothing.
     */
    private Activity getValidActivity() {
        if (mActivity != null && isAdded()) {
            return mActivity;
        }
        return null;
    }

}

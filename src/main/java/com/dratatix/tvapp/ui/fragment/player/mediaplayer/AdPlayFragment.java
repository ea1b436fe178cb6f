package com.dratatix.tvapp.ui.fragment.player.mediaplayer;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import lanvivan.util.AdPlugin;

/**
 * Plays one VAST ad over the player (MediaPlayerFragment.openAd puts it in its ad frame). The
 * host activity hears of the ad through Communicator: setPlayerState(true) pauses the content
 * while the ad plays, setPlayerState(false) removes this fragment and resumes the content, and
 * setAdStatus gets the AdPlugin callback names for analytics.
 */
public class AdPlayFragment extends Fragment implements AdPlugin.AdInterface {

    /**
     * Implemented by the activities that host a player.
     */
    public interface Communicator {
        void setPlayerState(Boolean adStarted);

        void setAdStatus(String status);

        void onVideoCollapse();
    }

    private Communicator communicator;
    private AdPlugin adPlugin;
    private String adTagUri;
    private int skipOffsetSec;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        communicator = (Communicator) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout adFrame = new FrameLayout(getActivity());
        adFrame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adPlugin = new AdPlugin(getActivity(), this, adFrame);
        // setData usually arrives before the view exists; the request then waits for it here.
        if (adTagUri != null) {
            adPlugin.requestAd(adTagUri, skipOffsetSec);
        }
        return adFrame;
    }

    /**
     * The ad tag to play, and after how many seconds the skip button shows.
     */
    public void setData(String adTagUri, int skipOffsetSec) {
        this.adTagUri = adTagUri;
        this.skipOffsetSec = skipOffsetSec;
        if (adPlugin != null) {
            adPlugin.requestAd(adTagUri, skipOffsetSec);
        }
    }

    public void resetAdPlay() {
        if (adPlugin != null) {
            adPlugin.reset();
        }
    }

    private void adEnded(String status) {
        if (communicator != null) {
            communicator.setAdStatus(status);
            communicator.setPlayerState(false);
        }
    }

    @Override
    public void onAdStarted() {
        if (communicator != null) {
            communicator.setPlayerState(true);
            communicator.setAdStatus("onAdStarted");
        }
    }

    @Override
    public void onAdSkipped() {
        adEnded("onAdSkipped");
    }

    @Override
    public void onAdCompleted() {
        adEnded("onAdCompleted");
    }

    @Override
    public void onAdError() {
        adEnded("onAdError");
    }

    @Override
    public void onAdException() {
        adEnded("onAdException");
    }

    @Override
    public void onAdPrepared() {
        if (communicator != null) {
            communicator.setAdStatus("onAdPrepared");
        }
    }

    @Override
    public void onAdBufferStart() {
    }

    @Override
    public void onAdBufferEnd() {
    }
}

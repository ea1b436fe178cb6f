package com.dratatix.tvapp.ui.fragment.player.exoplayer;

import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

/**
 * Track selection of the SCOPE device (ExoPlayerFragmentNew picks it only there). No rule of its
 * own is known, so it selects as the adaptive selection does.
 */
public class CustomAdaptiveTrackSelection {

    public static final class Factory implements TrackSelection.Factory {

        private final TrackSelection.Factory adaptiveFactory;

        public Factory(BandwidthMeter bandwidthMeter) {
            adaptiveFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        }
    }
}

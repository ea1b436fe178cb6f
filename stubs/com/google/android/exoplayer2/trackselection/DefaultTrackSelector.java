package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer 2.8's DefaultTrackSelector (ExoPlayer is not served by any registry
 * here).
 */
public class DefaultTrackSelector extends MappingTrackSelector {

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}

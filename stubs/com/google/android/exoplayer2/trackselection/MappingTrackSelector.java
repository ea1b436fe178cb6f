package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer 2.8's MappingTrackSelector (ExoPlayer is not served by any registry
 * here): the stand-in maps no tracks to renderers, so there is never current mapped track info.
 */
public abstract class MappingTrackSelector extends TrackSelector {

    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return null;
    }

    public static final class MappedTrackInfo {

        public static final int RENDERER_SUPPORT_NO_TRACKS = 0;
        public static final int RENDERER_SUPPORT_UNSUPPORTED_TRACKS = 1;

        private MappedTrackInfo() {
        }

        public int getTrackTypeRendererSupport(int trackType) {
            return RENDERER_SUPPORT_NO_TRACKS;
        }
    }
}

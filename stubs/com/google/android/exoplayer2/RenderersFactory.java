package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.8's RenderersFactory (ExoPlayer is not served by any registry here):
 * the stand-in player renders nothing, so this only carries settings.
 */
public interface RenderersFactory {
}

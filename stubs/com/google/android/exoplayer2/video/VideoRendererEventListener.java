package com.google.android.exoplayer2.video;

/**
 * Stand-in for ExoPlayer 2.8's VideoRendererEventListener (ExoPlayer is not served by any registry here): video renderer
 * events; the stand-in decodes nothing, so it reports none.
 */
public interface VideoRendererEventListener {
}

package com.google.android.exoplayer2.audio;

/**
 * Stand-in for ExoPlayer 2.8's AudioRendererEventListener (ExoPlayer is not served by any registry here): audio renderer
 * events; the stand-in decodes nothing, so it reports none.
 */
public interface AudioRendererEventListener {
}

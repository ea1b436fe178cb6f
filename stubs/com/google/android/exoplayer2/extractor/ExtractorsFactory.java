package com.google.android.exoplayer2.extractor;

/**
 * Stand-in for ExoPlayer 2.8's ExtractorsFactory (ExoPlayer is not served by any registry here): the stand-in extracts
 * nothing, so this only carries the choice.
 */
public interface ExtractorsFactory {
}

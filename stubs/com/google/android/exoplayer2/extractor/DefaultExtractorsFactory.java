package com.google.android.exoplayer2.extractor;

/**
 * Stand-in for ExoPlayer 2.8's DefaultExtractorsFactory (ExoPlayer is not served by any registry here).
 */
public final class DefaultExtractorsFactory implements ExtractorsFactory {
}

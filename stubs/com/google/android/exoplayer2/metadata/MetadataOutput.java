package com.google.android.exoplayer2.metadata;

/**
 * Stand-in for ExoPlayer 2.8's MetadataOutput (ExoPlayer is not served by any registry here): receives stream metadata;
 * the stand-in decodes nothing, so it sends none.
 */
public interface MetadataOutput {
}

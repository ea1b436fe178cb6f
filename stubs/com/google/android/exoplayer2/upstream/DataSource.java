package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2.8's DataSource (ExoPlayer is not served by any registry here): the
 * stand-in's sources read their manifests by URL themselves, so a factory only carries the choice.
 */
public interface DataSource {

    interface Factory {
    }
}

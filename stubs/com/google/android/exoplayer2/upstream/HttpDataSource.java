package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2.8's HttpDataSource (ExoPlayer is not served by any registry here).
 */
public interface HttpDataSource extends DataSource {

    interface Factory extends DataSource.Factory {
    }
}

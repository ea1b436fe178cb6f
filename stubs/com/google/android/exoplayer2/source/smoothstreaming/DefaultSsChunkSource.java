package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Stand-in for ExoPlayer 2.8's DefaultSsChunkSource (ExoPlayer is not served by any registry
 * here).
 */
public final class DefaultSsChunkSource implements SsChunkSource {

    private DefaultSsChunkSource() {
    }

    public static final class Factory implements SsChunkSource.Factory {

        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }
}

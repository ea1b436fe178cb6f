package com.google.android.exoplayer2.drm;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer 2.8's DrmSessionManager (ExoPlayer is not served by any registry here):
 * the player asks it for the licence before it plays protected content.
 */
public interface DrmSessionManager<T extends ExoMediaCrypto> {

    /** Gets the content licence; throws when it is not granted. Runs off the main thread. */
    void acquireLicence() throws IOException;
}

package com.google.android.exoplayer2.drm;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for ExoPlayer 2.8's MediaDrmCallback (ExoPlayer is not served by any registry here):
 * sends a key request to the licence server and returns its answer.
 */
public interface MediaDrmCallback {

    byte[] executeKeyRequest(UUID uuid, byte[] request) throws IOException;
}

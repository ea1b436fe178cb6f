package com.google.android.exoplayer2.drm;

import android.os.Handler;

import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

/**
 * Stand-in for ExoPlayer 2.8's DefaultDrmSessionManager (ExoPlayer is not served by any registry
 * here): gets the licence through the callback. The stand-in device has no key challenge to
 * make, so the key request it sends is empty.
 */
public class DefaultDrmSessionManager<T extends ExoMediaCrypto> implements DrmSessionManager<T> {

    /** DRM events; the stand-in reports none. */
    public interface EventListener {
    }

    private final UUID uuid;
    private final MediaDrmCallback callback;

    public DefaultDrmSessionManager(UUID uuid, ExoMediaDrm<T> mediaDrm, MediaDrmCallback callback,
                                    HashMap<String, String> optionalKeyRequestParameters,
                                    Handler eventHandler, EventListener eventListener) {
        this.uuid = uuid;
        this.callback = callback;
    }

    @Override
    public void acquireLicence() throws IOException {
        callback.executeKeyRequest(uuid, new byte[0]);
    }
}

package com.google.android.exoplayer2.ext.ima;

/**
 * Stand-in for ExoPlayer 2.8's IMA extension ImaAdsLoader (ExoPlayer is not served by any registry here): the app keeps
 * one in a field and releases it by reflection; the stand-in loads no ads, so nothing is held.
 */
public final class ImaAdsLoader {

    public void release() {
    }
}

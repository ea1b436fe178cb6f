/*
 * Reads only the manifest root's attributes and ignores the data source, chunk source, handler and
 * listener arguments, which ExoPlayer's SsMediaSource uses to load the manifest and chunks and to
 * report load events.
 */
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ManifestMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import org.w3c.dom.Element;

import java.net.URL;

/**
 * Stand-in for ExoPlayer 2.8's SsMediaSource (ExoPlayer is not served by any registry here): the
 * length is the manifest's Duration in TimeScale units (DVRWindowLength for a live one).
 */
public final class SsMediaSource extends ManifestMediaSource {

    public SsMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
                         SsChunkSource.Factory chunkSourceFactory, Handler eventHandler,
                         AdaptiveMediaSourceEventListener eventListener) {
        super(manifestUri);
    }

    @Override
    protected Timeline parse(URL url, String manifest) throws ParserException {
        Element media = parseXml(manifest);
        if (!"SmoothStreamingMedia".equals(media.getTagName())) {
            throw new ParserException("Not a SmoothStreaming manifest: " + url);
        }
        boolean live = "TRUE".equalsIgnoreCase(media.getAttribute("IsLive"));
        try {
            long timescale = media.getAttribute("TimeScale").isEmpty() ? 10000000L
                    : Long.parseLong(media.getAttribute("TimeScale"));
            String length = media.getAttribute(live ? "DVRWindowLength" : "Duration");
            long units = length.isEmpty() ? 0 : Long.parseLong(length);
            return new Timeline(units > 0 ? units * 1000 / timescale : C.TIME_UNSET, live);
        } catch (NumberFormatException e) {
            throw new ParserException("Bad duration in " + url);
        }
    }
}

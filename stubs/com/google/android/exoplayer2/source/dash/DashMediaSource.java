/*
 * Reads only the MPD root's type and duration attributes and ignores the data source, chunk
 * source, handler and listener arguments, which ExoPlayer's DashMediaSource uses to load the
 * manifest and chunks and to report load events.
 */
package com.google.android.exoplayer2.source.dash;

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
import java.util.Date;

import javax.xml.datatype.DatatypeFactory;

/**
 * Stand-in for ExoPlayer 2.8's DashMediaSource (ExoPlayer is not served by any registry here): the
 * length is the MPD's mediaPresentationDuration, or for a dynamic (live) MPD its
 * timeShiftBufferDepth.
 */
public final class DashMediaSource extends ManifestMediaSource {

    public DashMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
                           DashChunkSource.Factory chunkSourceFactory, Handler eventHandler,
                           AdaptiveMediaSourceEventListener eventListener) {
        super(manifestUri);
    }

    @Override
    protected Timeline parse(URL url, String manifest) throws ParserException {
        Element mpd = parseXml(manifest);
        if (!"MPD".equals(mpd.getTagName())) {
            throw new ParserException("Not a DASH manifest: " + url);
        }
        boolean dynamic = "dynamic".equals(mpd.getAttribute("type"));
        String duration = mpd.getAttribute(dynamic ? "timeShiftBufferDepth" : "mediaPresentationDuration");
        if (duration.isEmpty()) {
            return new Timeline(C.TIME_UNSET, dynamic);
        }
        try {
            return new Timeline(DatatypeFactory.newInstance().newDuration(duration.trim())
                    .getTimeInMillis(new Date(0)), dynamic);
        } catch (Exception e) {
            throw new ParserException("Bad duration: " + duration);
        }
    }
}

/*
 * Reads playlists itself over URL streams and ignores dataSourceFactory, eventHandler and
 * eventListener, which ExoPlayer's HlsMediaSource uses to load playlists and segments and to
 * report load events.
 */
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ManifestMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.net.URL;

/**
 * Stand-in for ExoPlayer 2.8's HlsMediaSource (ExoPlayer is not served by any registry here): the
 * length is the sum of the media playlist's segment durations (of the first variant of a master
 * playlist); a playlist without #EXT-X-ENDLIST is live.
 */
public final class HlsMediaSource extends ManifestMediaSource {

    public HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory, Handler eventHandler,
                          AdaptiveMediaSourceEventListener eventListener) {
        super(manifestUri);
    }

    @Override
    protected Timeline parse(URL url, String playlist) throws IOException {
        String[] lines = playlist.trim().split("\r?\n");
        if (!lines[0].trim().startsWith("#EXTM3U")) {
            throw new ParserException("Not an HLS playlist: " + url);
        }
        double seconds = 0;
        boolean ended = false;
        boolean variantFollows = false;
        for (String raw : lines) {
            String line = raw.trim();
            if (variantFollows && !line.isEmpty() && !line.startsWith("#")) {
                URL variant = new URL(url, line);
                return parse(variant, read(variant));
            } else if (line.startsWith("#EXT-X-STREAM-INF")) {
                variantFollows = true;
            } else if (line.startsWith("#EXTINF:")) {
                int comma = line.indexOf(',');
                try {
                    seconds += Double.parseDouble(line.substring(8, comma < 0 ? line.length() : comma));
                } catch (NumberFormatException e) {
                    throw new ParserException("Bad segment duration: " + line);
                }
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                ended = true;
            }
        }
        return new Timeline(Math.round(seconds * 1000), !ended);
    }
}

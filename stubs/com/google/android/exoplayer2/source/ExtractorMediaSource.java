package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;

/**
 * Stand-in for ExoPlayer 2.8's ExtractorMediaSource (ExoPlayer is not served by any registry
 * here): a progressive file. Its length is read from an MP4 movie header (moov/mvhd); for other
 * files it stays unknown.
 */
public class ExtractorMediaSource implements MediaSource {

    /** Load events; the stand-in reports none. */
    public interface EventListener {
    }

    private final Uri uri;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
                                Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
    }

    @Override
    public Timeline loadTimeline() throws IOException {
        DataInputStream in = new DataInputStream(new URL(uri.toString()).openStream());
        try {
            return new Timeline(readMp4DurationMs(in, Long.MAX_VALUE), false);
        } finally {
            in.close();
        }
    }

    /** Walks the boxes up to the given byte count, into moov, and reads mvhd's duration. */
    private static long readMp4DurationMs(DataInputStream in, long length) throws IOException {
        long read = 0;
        while (read + 8 <= length) {
            long size;
            int type;
            try {
                size = in.readInt() & 0xFFFFFFFFL;
                type = in.readInt();
            } catch (java.io.EOFException e) {
                break;
            }
            int header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            }
            if (type == 0x6D6F6F76 /* moov */) {
                return readMp4DurationMs(in, size - header);
            } else if (type == 0x6D766864 /* mvhd */) {
                int version = in.readInt() >>> 24;
                in.skipBytes(version == 1 ? 16 : 8);
                long timescale = in.readInt() & 0xFFFFFFFFL;
                long duration = version == 1 ? in.readLong() : in.readInt() & 0xFFFFFFFFL;
                return timescale > 0 ? duration * 1000 / timescale : C.TIME_UNSET;
            } else if (size < header) {
                break;
            }
            skipFully(in, size - header);
            read += size;
        }
        return C.TIME_UNSET;
    }

    private static void skipFully(DataInputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) {
                if (in.read() < 0) {
                    return;
                }
                skipped = 1;
            }
            count -= skipped;
        }
    }
}

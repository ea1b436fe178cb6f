package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.Timeline;

import org.w3c.dom.Element;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * Part of the ExoPlayer 2.8 stand-in (ExoPlayer is not served by any registry here), not an
 * ExoPlayer class: a source whose timeline comes from a text manifest at its URI (HLS, DASH,
 * SmoothStreaming).
 */
public abstract class ManifestMediaSource implements MediaSource {

    private final Uri uri;

    protected ManifestMediaSource(Uri uri) {
        this.uri = uri;
    }

    @Override
    public Timeline loadTimeline() throws IOException {
        URL url = new URL(uri.toString());
        return parse(url, read(url));
    }

    /** Reads the manifest found at the URL; relative references resolve against the URL. */
    protected abstract Timeline parse(URL url, String manifest) throws IOException;

    protected static String read(URL url) throws IOException {
        InputStream in = url.openStream();
        try {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                text.write(buffer, 0, n);
            }
            return text.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    protected static Element parseXml(String manifest) throws ParserException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(manifest))).getDocumentElement();
        } catch (Exception e) {
            throw new ParserException("Manifest is not XML: " + e.getMessage());
        }
    }
}

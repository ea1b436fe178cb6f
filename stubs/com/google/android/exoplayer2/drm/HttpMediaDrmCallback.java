/*
 * Posts the key request through HttpURLConnection and ignores dataSourceFactory, which ExoPlayer's
 * HttpMediaDrmCallback uses to make its licence requests.
 */
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for ExoPlayer 2.8's HttpMediaDrmCallback (ExoPlayer is not served by any registry
 * here): POSTs the key request to the licence URL with the key request properties as headers. An
 * answer other than 2xx means the licence is refused.
 */
public class HttpMediaDrmCallback implements MediaDrmCallback {

    private final String licenseUrl;
    private final Map<String, String> keyRequestProperties = new HashMap<>();

    public HttpMediaDrmCallback(String licenseUrl, HttpDataSource.Factory dataSourceFactory) {
        this.licenseUrl = licenseUrl;
    }

    public void setKeyRequestProperty(String name, String value) {
        synchronized (keyRequestProperties) {
            keyRequestProperties.put(name, value);
        }
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, byte[] request) throws IOException {
        // Always posts to licenseUrl, whereas ExoPlayer's callback first takes the URL that the
        // key request carries, if it has one.
        HttpURLConnection connection = (HttpURLConnection) new URL(licenseUrl).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            synchronized (keyRequestProperties) {
                for (Map.Entry<String, String> property : keyRequestProperties.entrySet()) {
                    connection.setRequestProperty(property.getKey(), property.getValue());
                }
            }
            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("Licence refused: HTTP " + code + " from " + licenseUrl);
            }
            ByteArrayOutputStream licence = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                licence.write(buffer, 0, n);
            }
            in.close();
            return licence.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}

package com.google.android.exoplayer2.util;

import android.net.Uri;
import android.os.Build;

import com.google.android.exoplayer2.C;

/**
 * Stand-in for ExoPlayer 2.8's Util (ExoPlayer is not served by any registry here): the SDK level
 * and the content type a file name implies.
 */
public final class Util {

    private Util() {
    }

    public static final int SDK_INT = Build.VERSION.SDK_INT;

    @C.ContentType
    public static int inferContentType(Uri uri) {
        String path = uri.getPath();
        return path == null ? C.TYPE_OTHER : inferContentType(path);
    }

    @C.ContentType
    public static int inferContentType(String fileName) {
        String name = fileName.toLowerCase(java.util.Locale.US);
        if (name.endsWith(".mpd")) {
            return C.TYPE_DASH;
        } else if (name.endsWith(".m3u8")) {
            return C.TYPE_HLS;
        } else if (name.endsWith(".ism") || name.endsWith(".isml")
                || name.endsWith(".ism/manifest") || name.endsWith(".isml/manifest")) {
            return C.TYPE_SS;
        }
        return C.TYPE_OTHER;
    }
}

package lanvivan.vast.model;

import android.util.Log;

/**
 * Stand-in for the VAST library's logger (not served by any registry here): writes to the
 * Android log.
 */
public final class VASTLog {

    private VASTLog() {
    }

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }
}

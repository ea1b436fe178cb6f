package com.evberen.ottsdk.utils;

import android.util.Log;

/**
 * SDK logging. Every call logs at error level; OttSDK.log is the variant gated on debugEnabled.
 */
public class OttLog {

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}

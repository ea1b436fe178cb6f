package com.google.android.exoplayer2;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer 2.8's ParserException (ExoPlayer is not served by any registry here):
 * thrown when a manifest or a value cannot be parsed.
 */
public class ParserException extends IOException {

    public ParserException(String message) {
        super(message);
    }
}

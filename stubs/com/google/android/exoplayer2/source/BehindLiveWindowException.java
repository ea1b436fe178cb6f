package com.google.android.exoplayer2.source;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer 2.8's BehindLiveWindowException (ExoPlayer is not served by any registry here): the position
 * fell behind a live window.
 */
public final class BehindLiveWindowException extends IOException {
}

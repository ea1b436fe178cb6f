package com.dratatix.tvapp.ui.interfaces;

/**
 * What the playback overlay asks of the player fragment it controls (ExoPlayerFragmentNew or
 * MediaPlayerFragment). Times are in milliseconds.
 */
public interface PlayerInterface {

    long getDuration();

    long getCurrentPosition();

    long getBufferedPosition();

    void seekTo(long positionMs);

    void seekToDefaultPosition();

    /**
     * True for a live window that moves with time.
     */
    boolean isCurrentWindowDynamic();

    boolean isForwardPressed();

    boolean isRewindPressed();

    /**
     * The day code the item was opened with, or -1.
     */
    int getDayCode();

    void togglePlayPauseIconVisibility(int visibility);

    void playStreamFromMultiStream(int streamPosition);
}

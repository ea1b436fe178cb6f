package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.8's ExoPlayer interface (ExoPlayer is not served by any registry here):
 * a Player whose EventListener is the Player one under its older name.
 */
public interface ExoPlayer extends Player {

    interface EventListener extends Player.EventListener {
    }
}

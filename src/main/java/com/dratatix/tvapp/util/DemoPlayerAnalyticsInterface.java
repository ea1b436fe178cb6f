/*
 * Passes ExoPlayer playback events and error messages on to a Conviva PlayerStateManager. The
 * constructor stores the player and the state manager and tags the manager with the player type.
 * Callers then forward state changes, bitrate updates and error strings. Most forwarding methods
 * wrap their work in a catch-all, so an exception, including one from a null field after an early
 * constructor return or after cleanup, is silently dropped. isContentSet makes sure the content
 * duration is reported only once per content, until cleanup resets it.
 */
package com.dratatix.tvapp.util;

import android.util.Log;

import com.conviva.api.Client;
import com.conviva.api.SystemSettings;
import com.conviva.api.player.PlayerStateManager;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class DemoPlayerAnalyticsInterface {

    private static final String AUDIO_TRACK_INIT_ERROR = "Audio Track Initialization Error";
    private static final String AUDIO_TRACK_WRITE_ERROR = "Audio Track Write Error";
    private static final String PLAYER_ERROR = "Player Error";
    private static final String LOAD_ERROR =  "Load Error";
    private static final String RENDERER_INIT_ERROR = "Render Initialization Error";

    private PlayerStateManager mStateManager = null;
    private SimpleExoPlayer mPlayer = null;

    private boolean isContentSet = false;

    /**
     * If either argument is null, the constructor returns early and leaves both fields null.
     * player must be a SimpleExoPlayer; for any other type the cast throws, and nothing here
     * catches it.
     */
    public DemoPlayerAnalyticsInterface(PlayerStateManager playerStateManager, Object player){

        if(playerStateManager == null)
        {
            return;
        }

        if(player == null)
        {
            return;
        }

        mPlayer = (SimpleExoPlayer) player;
        mStateManager = playerStateManager;
        mStateManager.setPlayerVersion("2.8.2");
        mStateManager.setPlayerType("ExoPlayer");
    }

    /**
     * Maps each Conviva log level to the matching android.util.Log call. A level not listed in the
     * switch is not logged.
     */
    public void Log(String message, SystemSettings.LogLevel level){
        String TAG = getClass().getSimpleName();
        switch(level){
            case DEBUG:
                Log.d(TAG, message);
                break;
            case INFO:
                Log.i(TAG, message);
                break;
            case WARNING:
                Log.w(TAG, message);
                break;
            case ERROR:
                Log.e(TAG, message);
                break;
        }
    }

    public void updateBitrate(int bitrate)
    {
        try {
            if (mStateManager != null) {
                mStateManager.setBitrateKbps(bitrate);
            }
        }
        catch(Exception e)
        {
        }
    }

    /**
     * The match is case-insensitive. A null errorMsg throws inside the try and is swallowed, so
     * nothing is reported.
     */
    public void updateError(String errorMsg){
        try {

            // Audio-track errors are sent as warnings and return early, so they neither stop the
            // player state nor get sent again as fatal.
            if(errorMsg.equalsIgnoreCase(AUDIO_TRACK_INIT_ERROR)
                    || errorMsg.equalsIgnoreCase(AUDIO_TRACK_WRITE_ERROR))
            {
                mStateManager.sendError(errorMsg, Client.ErrorSeverity.WARNING);
                return;
            }
            if(errorMsg.equalsIgnoreCase(PLAYER_ERROR)
                    || errorMsg.equalsIgnoreCase(RENDERER_INIT_ERROR)
                    || errorMsg.equalsIgnoreCase(LOAD_ERROR))
            {
                mStateManager.setPlayerState(PlayerStateManager.PlayerState.STOPPED);
            }
            // Every message that is not an audio-track error ends up here as FATAL. Only the three
            // named errors also set the state to STOPPED first; any other message is reported
            // without a state change.
            mStateManager.sendError(errorMsg, Client.ErrorSeverity.FATAL);
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Resetting isContentSet lets the next content report its own duration when it first starts
     * playing.
     */
    public void cleanup(){
        mStateManager = null;
        isContentSet = false;
        if (mPlayer != null) {
            mStateManager = null;
        }
    }

    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        try
        {
            // STATE_IDLE has no case here, so an idle transition leaves the reported state
            // unchanged.
            switch(playbackState)
            {
                // ExoPlayer is loading or buffering the next video
                case Player.STATE_BUFFERING:
                    mStateManager.setPlayerState(PlayerStateManager.PlayerState.BUFFERING);
                    break;
                case Player.STATE_READY:
                    if (playWhenReady)
                    {
                        mStateManager.setPlayerState(PlayerStateManager.PlayerState.PLAYING);
                        if (!isContentSet)
                        {
                            // The cast binds before the division: the duration in milliseconds
                            // becomes an int and is then divided by 1000. For example, 125000 ms
                            // is sent as 125 seconds.
                            mStateManager.setDuration((int)mPlayer.getDuration()/1000);
                            isContentSet = true;
                        }
                    } else
                    {
                        // User clicked 'pause'.
                        mStateManager.setPlayerState(PlayerStateManager.PlayerState.PAUSED);
                    }
                    break;
                case Player.STATE_ENDED:
                    mStateManager.setPlayerState(PlayerStateManager.PlayerState.STOPPED);
                    break;
            }
        }
        catch(Exception e)
        {
        }
    }
}

/*
 * Bridges an ExoPlayer instance to an analytics StateMachine by turning player state callbacks,
 * errors, bitrate updates and seek-bar touches into StateMachine player states and position
 * values. The constructor stores the player and state machine and tags the player name and
 * version, and attachPlayer can swap in another player later. The fields initPlay, isbufferStarted
 * and isContentSet carry state across callbacks, so the first ready-and-playing event reports
 * PLAYING, later ones report RESUMED, and each buffer start is paired with one buffer end. Seek
 * events are only reported once the caller attaches the listener returned by getmSeekListener to a
 * SeekBar.
 */
package com.evberen.playerinterface;

import android.util.Log;
import android.widget.SeekBar;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.evberen.analytics.plugin.impl.StateMachine;

public class YuppExoAnalyticsInterface implements ExoPlayer.EventListener {

    public static final String PLAYER_ERROR = "Player Error";
    public static final String AUDIO_TRACK_INIT_ERROR = "Audio Track Initialization Error";
    public static final String RENDERER_INIT_ERROR = "Render Initialization Error";
    public static final String AUDIO_TRACK_WRITE_ERROR = "Audio Track Write Error";
    public static final String LOAD_ERROR="Load Error";

    /**
     * Becomes true once playback has been reported as started; it decides between PLAYING and
     * RESUMED on READY and gates reading the total duration in attachPlayer.
     */
    boolean initPlay = false;
    /**
     * Set on BUFFERING and cleared when BUFFEREND is sent, so each buffer start gets exactly one
     * end.
     */
    boolean isbufferStarted = false;

    private StateMachine stateMachine = null;

    private SimpleExoPlayer mPlayer = null;
    /**
     * While false, every state change also pushes current and total durations; it turns true on
     * the first ready-and-playing event and cleanup resets it.
     */
    private boolean isContentSet = false;
    /**
     * True between the start and the stop of a user drag on the seek bar.
     */
    private boolean mTrackProgressing = false;

    public void setInitPlay(boolean initPlay) {
        this.initPlay = initPlay;
    }

    //Exoplayer init
    public YuppExoAnalyticsInterface(StateMachine stateHandling, Object player) {

        // On a null argument the constructor returns early and leaves stateMachine null; later
        // methods that use it without a check throw, and their catch blocks log the exception.
        if (stateHandling == null) {
            return;
        }

        if (player == null) {
            return;
        }

        // The cast throws ClassCastException for any object that is not a SimpleExoPlayer.
        mPlayer = (SimpleExoPlayer) player;

        stateMachine = stateHandling;
        stateMachine.setPlayerVersion("2.5.0");
        stateMachine.setPlayerName("ExoPlayer");
    }

    public void Log(String logMessage) {
        Log.e("Exo player", logMessage);
    }

    //Update player and update status
    public void attachPlayer(Object player) {

        try {
            // LOAD is sent before the cast, so it is reported even if the cast then fails.
            stateMachine.setPlayerState(StateMachine.PlayerState.LOAD);
            mPlayer = (SimpleExoPlayer) player;

            // A player already past IDLE is treated as playing: PLAYING is sent and initPlay is
            // set, so the next READY reports RESUMED instead of a second PLAYING.
            if (mPlayer.getPlaybackState() != ExoPlayer.STATE_IDLE) {
                stateMachine.setPlayerState(StateMachine.PlayerState.PLAYING);
                initPlay = true;
            }
            // The total duration is read only after playback has started and not while an ad is
            // playing.
            if (stateMachine != null && mPlayer != null && initPlay == true && !mPlayer.isPlayingAd()) {
                stateMachine.setTotalDuration(mPlayer.getDuration());
            }
        } catch (Exception e) {
            Log(e.toString());
        }
    }

    //Update bitrate
    public void updateBitrate(int bitrate) {
        try {
            stateMachine.setBitrateKbps(bitrate);
        } catch (Exception e) {
            Log(e.toString());
        }
    }

    //Update error
    public void updateError(String error) {
        try {
            // The match ignores case; the two audio track errors are sent without a state change,
            // while player, renderer and load errors also mark STOPPED, and any other text is only
            // sent.
            if (error.equalsIgnoreCase(AUDIO_TRACK_INIT_ERROR)) {
                stateMachine.sendError(error);
            } else if (error.equalsIgnoreCase(AUDIO_TRACK_WRITE_ERROR)) {
                stateMachine.sendError(error);
            } else {
                if (error.equalsIgnoreCase(PLAYER_ERROR) || error.equalsIgnoreCase(RENDERER_INIT_ERROR) || error.equalsIgnoreCase(LOAD_ERROR))
                    stateMachine.setPlayerState(StateMachine.PlayerState.STOPPED);
                stateMachine.sendError(error);
            }
        } catch (Exception e) {
            Log(e.toString());
        }
    }

    //Clean up
    public void cleanup() {
        // Only isContentSet is reset; initPlay and isbufferStarted keep their values.
        isContentSet = false;
    }

    //on player state changed
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {


        try {
            Log.e("Play state", "play state" + playbackState);
            // Durations are sent only until content is set, and the total becomes -1 when there is
            // no player or its duration is not positive.
            if (stateMachine != null && !isContentSet) {
                stateMachine.setCurrentDuration(getCurrentPosition());
                stateMachine.setTotalDuration(mPlayer != null && mPlayer.getDuration() > 0 ? mPlayer.getDuration() : -1L);
            }

            switch (playbackState) {

                //Buffering state
                case ExoPlayer.STATE_BUFFERING:
                    isbufferStarted = true;
                    stateMachine.setPlayerState(StateMachine.PlayerState.BUFFERSTART);
                    break;

                //Ready to play state
                case ExoPlayer.STATE_READY:

                    if (playWhenReady) {
                        // Example: playing, then BUFFERING, then READY sends BUFFEREND and
                        // CONTINUE_PLAYING and returns without RESUMED; if buffering came before
                        // the first play, initPlay is false and control falls through to PLAYING.
                        if (isbufferStarted) {
                            isbufferStarted = false;
                            stateMachine.setPlayerState(StateMachine.PlayerState.BUFFEREND);
                            stateMachine.setPlayerState(StateMachine.PlayerState.CONTINUE_PLAYING);

                            if (initPlay)
                                return;
                        }
                        if (!initPlay) {
                            stateMachine.setPlayerState(StateMachine.PlayerState.PLAYING);
                            initPlay = true;

                        } else {
                            stateMachine.setPlayerState(StateMachine.PlayerState.RESUMED);
                        }

                        if (!isContentSet) {
                            isContentSet = true;
                        }
                        stateMachine.setPlayerState(StateMachine.PlayerState.CONTINUE_PLAYING);

                    } else {

                        // READY without playWhenReady counts as paused; a pending buffer is closed
                        // first, so BUFFEREND is sent before PAUSED.
                        Log.e("Play state", "play state pause" + playbackState);
                        if (isbufferStarted) {
                            isbufferStarted = false;
                            stateMachine.setPlayerState(StateMachine.PlayerState.BUFFEREND);
                        }
                        stateMachine.setPlayerState(StateMachine.PlayerState.PAUSED);
                    }

                    break;

                //End state
                case ExoPlayer.STATE_ENDED:
                    // initPlay is not reset here, so replaying later reports RESUMED.
                    stateMachine.setPlayerState(StateMachine.PlayerState.STOPPED);
                    break;
            }

        } catch (Exception e) {
            // Only fixed text is logged; the exception details are dropped.
            Log("Player state exception");
        }
    }

    //Error state
    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // The exception's text goes to updateError, which routes it by comparing against the error
        // constants.
        updateError(e.toString());
    }

    //Seekbar progress listener
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            System.out.println("onProgressChanged" + progress);
            // Position is pushed for programmatic changes, and for user changes only while a drag
            // is in progress, since then mTrackProgressing is true.
            if (!fromUser || mTrackProgressing == true) {

                if (stateMachine != null) {
                    stateMachine.setCurrentDuration(getCurrentPosition());
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            System.out.println("onStartTrackingTouch");
            mTrackProgressing = true;

            if (stateMachine != null) {
                stateMachine.setCurrentDuration(getCurrentPosition());
                // The position at touch start is recorded both as the current position and as the
                // seek start.
                stateMachine.setSeekStartDuration(getCurrentPosition());
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            System.out.println("onStopTrackingTouch");
            mTrackProgressing = false;

            if (stateMachine != null) {
                // The seek end uses the player position at release, and SEEK is sent after it so
                // the end value is already set.
                stateMachine.setSeekEndDuration(getCurrentPosition());
                stateMachine.setPlayerState(StateMachine.PlayerState.SEEK);

            }
        }
    };

    public SeekBar.OnSeekBarChangeListener getmSeekListener() {
        return mSeekListener;
    }

    public long getCurrentPosition() {
        // Returns 0 when no player is held.
        return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
    }

    /**
     * These listener callbacks are empty, so these events send nothing to the state machine.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    public void onPositionDiscontinuity() {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

}

package com.dratatix.tvapp.util;

import android.content.Context;
import android.util.Log;

import com.conviva.api.player.PlayerStateManager;
import com.evberen.analytics.plugin.impl.StateMachine;
import com.evberen.analytics.plugin.intf.VideoAnalyticsPlugin;

import java.util.Map;

/**
 * Playback analytics of one player session: feeds the analytics StateMachine (positions, seeks,
 * end, ads) and holds the Conviva PlayerStateManager the player interfaces report to. No analytics
 * service is wired into this build: the plugin the StateMachine reports to writes the events to
 * the log.
 */
public class USAnalytics {

    private static final String TAG = "USAnalytics";
    private static USAnalytics sInstance;
    private static PlayerStateManager sPlayerStateManager;

    private final StateMachine mStateMachine;
    private String mUrl;
    private String mSourceScreen;
    private int mStreamPosition;

    private USAnalytics() {
        mStateMachine = StateMachine.instance();
        mStateMachine.setAbstractVideoPlugin(new LogPlugin());
    }

    public static synchronized USAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new USAnalytics();
        }
        if (sPlayerStateManager == null) {
            sPlayerStateManager = new PlayerStateManager();
        }
        return sInstance;
    }

    public static synchronized void releasePlayerStateManager() {
        sPlayerStateManager = null;
    }

    public static StateMachine getPlayStateMachine() {
        return StateMachine.instance();
    }

    public static synchronized PlayerStateManager getPlayerStateManager() {
        return sPlayerStateManager;
    }

    /**
     * A new playback: positions go back to unknown and the player load is reported.
     */
    public void createSession() {
        mStateMachine.reset();
        mStateMachine.setPlayerState(StateMachine.PlayerState.LOAD);
    }

    public void setContentInfoMetadata(String url, String sourceScreen, Object item, boolean autoPlay, boolean isExo, String dataKey) {
        mUrl = url;
        mSourceScreen = sourceScreen;
        mStateMachine.setPlayerName(isExo ? "ExoPlayer" : "MediaPlayer");
    }

    /** Index of the stream played from the stream list (negative: none). */
    public void setStreamPosition(int position) {
        mStreamPosition = position;
    }

    public void setPlayerPosition(long position) {
        mStateMachine.setCurrentDuration(position);
    }

    public void handleSeekStart(long position) {
        mStateMachine.setSeekStartDuration(position);
    }

    public void handleSeekEnd(long position, long start) {
        mStateMachine.setSeekStartDuration(start);
        mStateMachine.setSeekEndDuration(position);
        mStateMachine.setCurrentDuration(position);
        mStateMachine.setPlayerState(StateMachine.PlayerState.SEEK);
    }

    public void handlePlayEnd() {
        mStateMachine.handlePlayEnd();
    }

    public void handlePlayEndedByUser() {
        mStateMachine.handlePlayEndedByUser();
    }

    public void handleAdStart(AdPosition position) {
        mStateMachine.handleAdStart(position.name());
    }

    public void handleAdEnd(String adType) {
        mStateMachine.handleAdEnd(adType);
    }

    public void handleAdEndedByUser(String adType) {
        mStateMachine.handleAdEndedByUser(adType);
    }

    public void handleAdSkipped(String adType) {
        mStateMachine.handleAdSkip(adType);
    }

    /**
     * A failed ad ends the ad; the content session goes on.
     */
    public void handleAdError(String status) {
        Log.d(TAG, "ad error " + status);
        mStateMachine.handleAdEnd("0");
    }

    /**
     * Writes each analytics event with its tags and the session's stream to the log.
     */
    private class LogPlugin implements VideoAnalyticsPlugin {

        private void log(String event, Map<String, String> tags) {
            Log.d(TAG, event + " " + tags + " stream=" + mStreamPosition + " source=" + mSourceScreen + " url=" + mUrl);
        }

        @Override public void handlePlayStart(Map<String, String> tags) { log("playStart", tags); }
        @Override public void handleResume(Map<String, String> tags) { log("resume", tags); }
        @Override public void handleSeek(Map<String, String> tags) { log("seek", tags); }
        @Override public void handleBufferStart(Map<String, String> tags) { log("bufferStart", tags); }
        @Override public void handleBufferEnd(Map<String, String> tags) { log("bufferEnd", tags); }
        @Override public void handlePause(Map<String, String> tags) { log("pause", tags); }
        @Override public void handlePlayerLoad(Map<String, String> tags) { log("playerLoad", tags); }
        @Override public void handleError(Map<String, String> tags) { log("error", tags); }
        @Override public void handleAdStart(Map<String, String> tags) { log("adStart", tags); }
        @Override public void handleAdEnd(Map<String, String> tags) { log("adEnd", tags); }
        @Override public void handleAdSkip(Map<String, String> tags) { log("adSkip", tags); }
        @Override public void handleAdEndByUser(Map<String, String> tags) { log("adEndByUser", tags); }
        @Override public void handlePlayEndByUser(Map<String, String> tags) { log("playEndByUser", tags); }
        @Override public void handlePlayEnd(Map<String, String> tags) { log("playEnd", tags); }
    }
}

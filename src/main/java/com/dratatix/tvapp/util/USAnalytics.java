package com.dratatix.tvapp.util;

import android.content.Context;
import android.util.Log;

import com.conviva.api.player.PlayerStateManager;
import com.evberen.analytics.plugin.config.Configuration;
import com.evberen.analytics.plugin.impl.CollectorPlugin;
import com.evberen.analytics.plugin.impl.StateMachine;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Playback analytics of one player session: feeds the analytics StateMachine (positions, seeks,
 * end, ads) and holds the Conviva PlayerStateManager the player interfaces report to. The
 * StateMachine reports to a CollectorPlugin, once the stream's analytics id (dataKey) has been
 * validated at Configuration.ANALYTICSBASEURL.
 */
public class USAnalytics {

    private static final String TAG = "USAnalytics";
    private static USAnalytics sInstance;
    private static PlayerStateManager sPlayerStateManager;

    private final StateMachine mStateMachine;
    private String mUrl;
    private String mSourceScreen;
    private int mStreamPosition;
    /** Validation and the plugin's sends share this thread, so events wait for their id's answer. */
    private final ExecutorService mSender = Executors.newSingleThreadExecutor();
    private final CollectorPlugin mPlugin = new CollectorPlugin(mSender);
    private String mAnalyticsId;

    private USAnalytics() {
        mStateMachine = StateMachine.instance();
        mStateMachine.setAbstractVideoPlugin(mPlugin);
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
        // "-1": the stream answer had no analytics part.
        if (dataKey != null && !dataKey.equals("-1") && !dataKey.equals(mAnalyticsId)) {
            mAnalyticsId = dataKey;
            Configuration.setAnalyticsId(dataKey);
            mSender.execute(() -> validate(dataKey));
        }
    }

    /** The validation answer of a known id names the aggregation point and the agent token. */
    private void validate(String id) {
        try (InputStreamReader reader = new InputStreamReader(
                new URL(Configuration.ANALYTICSBASEURL + id).openStream(), StandardCharsets.UTF_8)) {
            JsonObject answer = new JsonParser().parse(reader).getAsJsonObject();
            Configuration.setServerURL(answer.get("aggregationPoint").getAsString());
            Configuration.setAgentToken(answer.get("agentToken").getAsString());
            mPlugin.setValidatedId(id);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "analytics id " + id + " not validated: " + e);
        }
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
}

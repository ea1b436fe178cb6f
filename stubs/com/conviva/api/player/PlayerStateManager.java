/*
 * Each setter only stores its value; sendError just logs a warning naming player type, version and
 * state, and no other stored field is ever read.
 */
package com.conviva.api.player;

import android.util.Log;

import com.conviva.api.Client;

/**
 * Stand-in for the Conviva SDK's PlayerStateManager (not served by any registry here): it keeps
 * what the player interfaces report and logs errors; nothing is sent anywhere.
 */
public class PlayerStateManager {

    private static final String TAG = "PlayerStateManager";

    private String playerType;
    private String playerVersion;
    private String moduleName;
    private String moduleVersion;
    private PlayerState playerState = PlayerState.UNKNOWN;
    private int videoWidth = -1;
    private int videoHeight = -1;
    private int duration = -1;
    private int bitrateKbps = -1;

    public void setPlayerType(String playerType) {
        this.playerType = playerType;
    }

    public void setPlayerVersion(String playerVersion) {
        this.playerVersion = playerVersion;
    }

    public void setModuleNameAndVersion(String name, String version) {
        moduleName = name;
        moduleVersion = version;
    }

    public void setPlayerState(PlayerState state) {
        playerState = state;
    }

    public void setVideoWidth(int width) {
        videoWidth = width;
    }

    public void setVideoHeight(int height) {
        videoHeight = height;
    }

    /** Content length in seconds. */
    public void setDuration(int seconds) {
        duration = seconds;
    }

    public void setBitrateKbps(int bitrateKbps) {
        this.bitrateKbps = bitrateKbps;
    }

    public void sendError(String message, Client.ErrorSeverity severity) {
        Log.w(TAG, severity + " error from " + playerType + " " + playerVersion + " in state "
                + playerState + ": " + message);
    }

    public enum PlayerState {
        UNKNOWN, BUFFERING, PLAYING, PAUSED, STOPPED
    }
}

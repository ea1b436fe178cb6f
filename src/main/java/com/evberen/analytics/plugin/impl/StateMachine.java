/*
 * A single shared instance tracks playback: position, total length, seek range, bitrate and ad
 * status. Each state change, ad call, end call or error becomes a call on the registered
 * VideoAnalyticsPlugin, which receives an ordered map of string tags. setAbstractVideoPlugin must
 * run before setPlayerState or sendError, because those call the plugin without a null check,
 * while the ad and end handlers check for null. Both end handlers finish with reset, which clears
 * the durations and the state but keeps bitrate, player name, version and ad type. The mutable
 * fields have no synchronization.
 */
package com.evberen.analytics.plugin.impl;

import com.evberen.analytics.plugin.events.Event;
import com.evberen.analytics.plugin.intf.VideoAnalyticsPlugin;
import com.evberen.plugin.vplayer.events.ContextKeys;
import com.evberen.plugin.vplayer.events.EventContextKeys;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Provides the implementation of the State Machine used by the media player to
 * set different States of the video playback such as PLAY, PAUSE, BUFFER etc.
 */
public final class StateMachine {

	/**
	 * The only instance, returned by instance(); the private constructor stops any other from
	 * being made.
	 */
	private static final StateMachine STATE_MACHINE = new StateMachine();
	private PlayerState currentPlayState = PlayerState.UNKNOWN;
	/**
	 * Holds -1 until set, and again after reset; every tag map reports it as the player position.
	 */
	private Long currentDuration = -1L;
	/**
	 * Starts at 0 but reset sets it to -1, so its value before the first seek depends on whether
	 * reset has run.
	 */
	private Long seekStartDuration = 0L;
	private Long seekEndDuration = 0L;
	/**
	 * Stays -1 until setBitrateKbps or setBitRate runs; reset does not clear it, so a later video
	 * keeps reporting the previous bitrate.
	 */
	private int bitRate = -1;
	private Long totalDuration = -1L;
	private String playerName;
	private String playerVersion;
	/**
	 * Set by handleAdStart and cleared by the end, skip and user-end handlers, so an ad end is
	 * reported at most once per start.
	 */
	private boolean adStarted = false;
	/**
	 * Remembers the last started ad type so that handlePlayEndedByUser can close an open ad with
	 * it.
	 */
	private String adType = "0";

	/**
	 * State from the previous setPlayerState call, used only to drop repeated PAUSED reports.
	 */
	private PlayerState tempCurrentState;

	public Long getSeekStartDuration() {
		return seekStartDuration;
	}

	public void setSeekStartDuration(Long seekStartDuration) {
		this.seekStartDuration = seekStartDuration;
	}

	public Long getSeekEndDuration() {
		return seekEndDuration;
	}

	public void setSeekEndDuration(Long seekEndDuration) {
		this.seekEndDuration = seekEndDuration;
	}

	public Long getTotalDuration() {
		return totalDuration;
	}

	public void setTotalDuration(Long totalDuration) {
		this.totalDuration = totalDuration;
	}

	/**
	 * Provides the Current duration of the video being played.
	 * 
	 * @return the currentDuration
	 */
	public Long getCurrentDuration() {

		return currentDuration;
	}

	/**
	 * Sets the Current duration of the video being played.
	 * 
	 * @param currentDuration
	 *            the currentDuration to set
	 */
	public void setCurrentDuration(Long currentDuration) {

		this.currentDuration = currentDuration;
	}

	private VideoAnalyticsPlugin mAbstractVideoPlugin;

	public void setAbstractVideoPlugin(
			VideoAnalyticsPlugin mAbstractVideoPlugin) {
		this.mAbstractVideoPlugin = mAbstractVideoPlugin;
	}

	/**
	 * Builds all eight tags in a fixed insertion order, with AD_TYPE and EVENT_MESSAGE set to "-1"
	 * and bitrate taken from the field. For example, position 5000 with -1, -1 and a stored
	 * bitrate of 800 gives START and END "-1" and BIT_RATE "800".
	 */
	public Map<String, String> getPlayerTags(long playerPosition,
			long startTimePosition, long endTimePosition) {
		Map<String, String> map = new LinkedHashMap<>();
		map.put(ContextKeys.TIME_STAMP.getParamKey(),
				String.valueOf(System.currentTimeMillis()));
		map.put(ContextKeys.PLAYER_POSITION.getParamKey(),
				String.valueOf(playerPosition));
		map.put(ContextKeys.START_TIME_POSITION.getParamKey(),
				String.valueOf(startTimePosition));
		map.put(ContextKeys.END_TIME_POSITION.getParamKey(),
				String.valueOf(endTimePosition));
		map.put(ContextKeys.AD_TYPE.getParamKey(), "-1");
		map.put(ContextKeys.EVENT_MESSAGE.getParamKey(), "-1");
		map.put(ContextKeys.BIT_RATE.getParamKey(),
				String.valueOf(getBitRate()));
		map.put(ContextKeys.VIDEO_LENGTH.getParamKey(),
				String.valueOf(getTotalDuration()));
		return map;
	}

	/**
	 * Unlike the overload above, this one takes the bitrate from the argument, and it puts
	 * BIT_RATE before AD_TYPE, so iteration order differs between the two maps.
	 */
	public Map<String, String> getPlayerTags(long playerPosition,
			long startTimePosition, long endTimePosition, int bitrate) {
		Map<String, String> map = new LinkedHashMap<>();
		map.put(ContextKeys.TIME_STAMP.getParamKey(),
				String.valueOf(System.currentTimeMillis()));
		map.put(ContextKeys.PLAYER_POSITION.getParamKey(),
				String.valueOf(playerPosition));
		map.put(ContextKeys.START_TIME_POSITION.getParamKey(),
				String.valueOf(startTimePosition));
		map.put(ContextKeys.END_TIME_POSITION.getParamKey(),
				String.valueOf(endTimePosition));
		map.put(ContextKeys.BIT_RATE.getParamKey(), String.valueOf(bitrate));
		map.put(ContextKeys.AD_TYPE.getParamKey(), "-1");
		map.put(ContextKeys.EVENT_MESSAGE.getParamKey(), "-1");
		map.put(ContextKeys.VIDEO_LENGTH.getParamKey(),
				String.valueOf(getTotalDuration()));
		return map;
	}

	/**
	 * Error tags: only the position and the message carry data, and every other tag except the
	 * timestamp and video length is "-1".
	 */
	public Map<String, String> getPlayerTags(long playerPosition,
			String eventMessage) {
		Map<String, String> map = new LinkedHashMap<>();
		map.put(ContextKeys.TIME_STAMP.getParamKey(),
				String.valueOf(System.currentTimeMillis()));
		map.put(ContextKeys.PLAYER_POSITION.getParamKey(),
				String.valueOf(playerPosition));
		map.put(ContextKeys.START_TIME_POSITION.getParamKey(), "-1");
		map.put(ContextKeys.END_TIME_POSITION.getParamKey(), "-1");
		map.put(ContextKeys.BIT_RATE.getParamKey(), "-1");
		map.put(ContextKeys.AD_TYPE.getParamKey(), "-1");
		map.put(ContextKeys.EVENT_MESSAGE.getParamKey(), eventMessage);
		map.put(ContextKeys.VIDEO_LENGTH.getParamKey(),
				String.valueOf(getTotalDuration()));
		return map;
	}

	/**
	 * Ad tags: as for errors, but the ad type fills AD_TYPE and EVENT_MESSAGE is "-1".
	 */
	public Map<String, String> getPlayerAdTags(long playerPosition,
			String adType) {
		Map<String, String> map = new LinkedHashMap<>();
		map.put(ContextKeys.TIME_STAMP.getParamKey(),
				String.valueOf(System.currentTimeMillis()));
		map.put(ContextKeys.PLAYER_POSITION.getParamKey(),
				String.valueOf(playerPosition));
		map.put(ContextKeys.START_TIME_POSITION.getParamKey(), "-1");
		map.put(ContextKeys.END_TIME_POSITION.getParamKey(), "-1");
		map.put(ContextKeys.BIT_RATE.getParamKey(), "-1");
		map.put(ContextKeys.AD_TYPE.getParamKey(), adType);
		map.put(ContextKeys.EVENT_MESSAGE.getParamKey(), "-1");
		map.put(ContextKeys.VIDEO_LENGTH.getParamKey(),
				String.valueOf(getTotalDuration()));
		return map;
	}

	/**
	 * Provides the current state of the player as being IDLE, BUFFERING,
	 * PAUSED or PLAYING.
	 * 
	 * @return The Current Player State.
	 */
	public String getCurrentPlayState() {
		String state = "";
		switch (currentPlayState) {
		case PLAYING:
		case RESUMED:
		case CONTINUE_PLAYING:
		case SEEK:
			state = "playing";
			break;
		case BUFFERSTART:
		case BUFFEREND:
			state = "buffering";

			break;
		case PAUSED:
			state = "paused";
			break;
		// STOPPED, LOAD and UNKNOWN all fall here and read as "idle".
		default:
			state = "idle";
		}
		return state;
	}

	/**
	 * Sets the current state of the player i.e. PLAY, PAUSE, BUFFER etc. and
	 * reports it to the analytics plugin.
	 * 
	 */
	public void setPlayerState(PlayerState playState) {

		// The state is stored before the plugin is called, so a callback that reads
		// getCurrentPlayState already sees the new state.
		currentPlayState = playState;

		switch (playState) {
		case PLAYING:
			mAbstractVideoPlugin.handlePlayStart(getPlayerTags(
					getCurrentDuration(), -1, -1));
			break;
		case RESUMED:
			mAbstractVideoPlugin.handleResume(getPlayerTags(
					getCurrentDuration(), -1, -1));
			break;

		case SEEK:
			// Uses the stored seek range, so setSeekStartDuration and setSeekEndDuration must be
			// called before SEEK is set.
			mAbstractVideoPlugin.handleSeek(getPlayerTags(getCurrentDuration(),
					getSeekStartDuration(), getSeekEndDuration()));
			break;
		case BUFFERSTART:
			mAbstractVideoPlugin.handleBufferStart(getPlayerTags(
					getCurrentDuration(), -1, -1));
			break;
		case BUFFEREND:
			mAbstractVideoPlugin.handleBufferEnd(getPlayerTags(
					getCurrentDuration(), -1, -1));
			break;
		case PAUSED:
			// Only the first of consecutive PAUSED calls is reported: PAUSED, PAUSED gives one
			// handlePause, while PAUSED, PLAYING, PAUSED gives two.
			if (tempCurrentState != PlayerState.PAUSED) {
				mAbstractVideoPlugin.handlePause(getPlayerTags(
						getCurrentDuration(), -1, -1));
			}
			break;
		case LOAD:
			mAbstractVideoPlugin.handlePlayerLoad(getPlayerTags(
					getCurrentDuration(), -1, -1));
			break;
		// CONTINUE_PLAYING, STOPPED and UNKNOWN only change the stored state and report nothing.
		case CONTINUE_PLAYING:
			break;
		case STOPPED:
			break;
		case UNKNOWN:
			break;
		default:
			break;
		}
		// Recorded after the switch so that the PAUSED check compares against the previous call,
		// not this one.
		tempCurrentState = currentPlayState;
	}

	public void setBitrateKbps(int bitrateKbps) {
		// Values of -1 and above are stored; -2 or lower are ignored and the old bitrate stays, so
		// -5 changes nothing while -1 stores -1.
		if (bitrateKbps > -2) {
			setBitRate(bitrateKbps);
		}
	}

	/**
	 * Use this method to send player errors.
	 * 
	 * @param msg
	 *            custom error message
	 */
	public void sendError(String msg) {
		// Reports the error, then handlePlayEnd reports the end and resets, so every error also
		// ends the session.
		mAbstractVideoPlugin.handleError(getPlayerTags(getCurrentDuration(),
				msg));

		handlePlayEnd();

	}

	public void handleAdStart(String adType) {
		if (mAbstractVideoPlugin != null)
			mAbstractVideoPlugin.handleAdStart(getPlayerAdTags(
					getCurrentDuration(), adType));
		// The flag is set even when no plugin is registered, so a later end call still needs a
		// plugin to report anything.
		adStarted = true;
		this.adType = adType;
	}

	public void handleAdEnd(String adType) {
		if (adStarted && mAbstractVideoPlugin != null) {
			// The flag is cleared before the callback, so a second end call during or after it
			// reports nothing.
			adStarted = false;
			mAbstractVideoPlugin.handleAdEnd(getPlayerAdTags(
					getCurrentDuration(), adType));
		}
	}

	public void handleAdSkip(String adType) {
		if (mAbstractVideoPlugin != null) {
			mAbstractVideoPlugin.handleAdSkip(getPlayerAdTags(
					getCurrentDuration(), adType));
		}
		// Cleared whether or not a plugin exists, so a later handleAdEnd for the same ad is not
		// reported.
		adStarted = false;
	}

	public void handleAdEndedByUser(String adType) {
		if (adStarted && mAbstractVideoPlugin != null) {
			adStarted = false;
			mAbstractVideoPlugin.handleAdEndByUser(getPlayerAdTags(
					getCurrentDuration(), adType));
		}
	}

	public void handlePlayEndedByUser() {
		// An open ad is closed first as ended by the user, using the remembered ad type; the play
		// end by user is reported next, then the state is reset.
		if (adStarted) {
			adStarted = false;
			if (mAbstractVideoPlugin != null) {
				mAbstractVideoPlugin.handleAdEndByUser(getPlayerAdTags(
						getCurrentDuration(), adType));
			}
		}
		if (mAbstractVideoPlugin != null) {
			mAbstractVideoPlugin.handlePlayEndByUser(getPlayerTags(
					getCurrentDuration(), -1, -1));
		}
		reset();
	}

	public void handlePlayEnd() {

		if (mAbstractVideoPlugin != null) {
			mAbstractVideoPlugin.handlePlayEnd(getPlayerTags(
					getCurrentDuration(), -1, -1));
		}
		reset();
	}

	/**
	 * Provides the Bitrate of the video being played.
	 * 
	 * @return the bitRate
	 */
	public int getBitRate() {

		return bitRate;
	}

	/**
	 * Sets the Bitrate of the video being played.
	 * 
	 * @param bitRate
	 *            the bitRate to set
	 */
	public void setBitRate(int bitRate) {
		this.bitRate = bitRate;
	}

	/**
	 * Provides the name of the Player.
	 * 
	 * @return the playerName
	 */
	public String getPlayerName() {
		return playerName;
	}

	/**
	 * Sets the Player name.
	 * 
	 * @param playerName
	 *            the playerName to set
	 */
	public void setPlayerName(String playerName) {
		this.playerName = playerName;
	}

	/**
	 * Provides the version of the Player.
	 * 
	 * @return the playerVersion
	 */
	public String getPlayerVersion() {
		return playerVersion;
	}

	/**
	 * Sets the Player version.
	 * 
	 * @param playerVersion
	 *            the playerVersion to set
	 */
	public void setPlayerVersion(String playerVersion) {
		this.playerVersion = playerVersion;
	}

	public static StateMachine instance() {
		return STATE_MACHINE;
	}

	/**
	 * Same as reset; it returns this so that calls can be chained onto instance().
	 */
	public StateMachine load() {
		return reset();
	}

	/**
	 * Clears only the durations and the play state; bitrate, player name, version, ad type, the ad
	 * flag and tempCurrentState keep their values.
	 */
	public StateMachine reset() {
		currentDuration = -1L;
		totalDuration = -1L;
		seekStartDuration = -1L;
		seekEndDuration = -1L;
		currentPlayState = PlayerState.UNKNOWN;
		return this;
	}

	private StateMachine() {
		super();
	}

	public void handle(final Event event) {
		// The cast assumes the EVENT_TYPE entry is a String; any other type throws
		// ClassCastException.
		EventContextKeys
				.parse((String) event.getParameterMap().get(
						EventContextKeys.EVENT_TYPE.getParamKey()));
	}

	public enum PlayerState
	{
		STOPPED, PLAYING, CONTINUE_PLAYING, BUFFERSTART, BUFFEREND, PAUSED, RESUMED, SEEK, LOAD, UNKNOWN;
	}
}

package com.evberen.analytics.plugin.intf;

import java.util.Map;

/**
 * Receives the playback events that the StateMachine reports. Each call carries the event's tags,
 * keyed by ContextKeys param keys.
 */
public interface VideoAnalyticsPlugin {

	void handlePlayStart(Map<String, String> tags);

	void handleResume(Map<String, String> tags);

	void handleSeek(Map<String, String> tags);

	void handleBufferStart(Map<String, String> tags);

	void handleBufferEnd(Map<String, String> tags);

	void handlePause(Map<String, String> tags);

	void handlePlayerLoad(Map<String, String> tags);

	void handleError(Map<String, String> tags);

	void handleAdStart(Map<String, String> tags);

	void handleAdEnd(Map<String, String> tags);

	void handleAdSkip(Map<String, String> tags);

	void handleAdEndByUser(Map<String, String> tags);

	void handlePlayEndByUser(Map<String, String> tags);

	void handlePlayEnd(Map<String, String> tags);
}

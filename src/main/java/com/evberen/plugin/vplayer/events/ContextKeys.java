package com.evberen.plugin.vplayer.events;

/**
 * Keys of the tags that go with every player event.
 */
public enum ContextKeys {

	TIME_STAMP("time_stamp"),
	PLAYER_POSITION("player_position"),
	START_TIME_POSITION("start_time_position"),
	END_TIME_POSITION("end_time_position"),
	AD_TYPE("ad_type"),
	EVENT_MESSAGE("event_message"),
	BIT_RATE("bit_rate"),
	VIDEO_LENGTH("video_length");

	private final String paramKey;

	ContextKeys(String paramKey) {
		this.paramKey = paramKey;
	}

	public String getParamKey() {
		return paramKey;
	}
}

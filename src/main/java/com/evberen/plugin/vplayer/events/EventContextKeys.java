package com.evberen.plugin.vplayer.events;

/**
 * Keys that describe an event itself, as opposed to the player tags in ContextKeys.
 */
public enum EventContextKeys {

	EVENT_TYPE("event_type");

	private final String paramKey;

	EventContextKeys(String paramKey) {
		this.paramKey = paramKey;
	}

	public String getParamKey() {
		return paramKey;
	}

	/**
	 * Returns the key whose param key is the given text, or null when none is.
	 */
	public static EventContextKeys parse(String paramKey) {
		for (EventContextKeys key : values()) {
			if (key.paramKey.equals(paramKey)) {
				return key;
			}
		}
		return null;
	}
}

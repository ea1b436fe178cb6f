package com.evberen.analytics.plugin.events;

import java.util.Map;

/**
 * An analytics event: its parameters keyed by param key (EventContextKeys.EVENT_TYPE gives its
 * type).
 */
public interface Event {

	Map getParameterMap();
}

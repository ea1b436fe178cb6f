/*
 * A lazily created singleton that holds the event-name constants. All three track methods have
 * empty bodies, so calling them does nothing and their arguments are never read.
 */
package com.dratatix.tvapp.util;

import com.dratatix.tvapp.enums.ScreenType;
import com.evberen.ottsdk.model.User;

/**
 * App event tracking (player and sign-in events). No analytics service is wired into this build,
 * so the events are dropped.
 */
public class AnalyticsUtils {

    public static final String EVENT_PLAYER = "player";
    public static final String EVENT_DOCK = "dock";
    public static final String EVENT_SEEK = "seek";
    public static final String EVENT_PLAY = "play";
    public static final String EVENT_PAUSE = "pause";
    public static final String SCREEN_SOURCE_SIGN_IN = "sign_in";
    public static final String SCREEN_SOURCE_MOVIE_DETAILS = "movie_details";

    /**
     * Null until the first getInstance call creates it.
     */
    private static AnalyticsUtils sInstance;

    private AnalyticsUtils() {
    }

    /**
     * Synchronized so that two threads calling at the same time still create only one instance.
     */
    public static synchronized AnalyticsUtils getInstance() {
        if (sInstance == null) {
            sInstance = new AnalyticsUtils();
        }
        return sInstance;
    }

    public void trackPlayerEvents(int playerType, Object item, String event, String sourceScreen) {
    }

    public void trackPlayerErrorEvents(int playerType, Object item, String url, String errorMsg, String errorCode) {
    }

    public void trackLocalyticsEvent(ScreenType screenType, Object item, int position, User user, Object section, Object page, String sourceScreen) {
    }
}

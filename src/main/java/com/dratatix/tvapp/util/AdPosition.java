package com.dratatix.tvapp.util;

/**
 * Where an ad plays in the content, as reported to analytics.
 */
public enum AdPosition {
    PREROLL
}

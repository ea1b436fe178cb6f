package com.conviva.api;

/**
 * Stand-in for the Conviva SDK's SystemSettings (not served by any registry here): only the log
 * levels that player interfaces switch on.
 */
public final class SystemSettings {

    private SystemSettings() {
    }

    public enum LogLevel {
        DEBUG, INFO, WARNING, ERROR, NONE
    }
}

package com.conviva.api;

/**
 * Stand-in for the Conviva SDK's Client (not served by any registry here): only the error
 * severity that player interfaces pass to PlayerStateManager.sendError. Sends nothing anywhere.
 */
public final class Client {

    private Client() {
    }

    public enum ErrorSeverity {
        FATAL, WARNING
    }
}

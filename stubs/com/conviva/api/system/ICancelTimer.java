package com.conviva.api.system;

/**
 * Stand-in for the Conviva SDK's ICancelTimer (not served by any registry here): cancels a timer
 * made by AndroidTimerInterface.
 */
public interface ICancelTimer {

    void cancel();
}

package com.conviva.platforms.android;

import android.os.Handler;
import android.os.Looper;

import com.conviva.api.system.ICancelTimer;

/**
 * Stand-in for the Conviva SDK's AndroidTimerInterface (not served by any registry here): runs a
 * task every given number of milliseconds on the main looper until it is cancelled.
 */
public class AndroidTimerInterface {

    public ICancelTimer createTimer(final Runnable task, final int intervalMs, String tag) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable tick = new Runnable() {
            @Override
            public void run() {
                task.run();
                handler.postDelayed(this, intervalMs);
            }
        };
        handler.postDelayed(tick, intervalMs);
        return new ICancelTimer() {
            @Override
            public void cancel() {
                handler.removeCallbacks(tick);
            }
        };
    }
}

package com.dratatix.tvapp.ui.interfaces;

/**
 * Called by the Retry button of the error layout.
 */
public interface ErrorCallback {

    void onRetryClicked();
}

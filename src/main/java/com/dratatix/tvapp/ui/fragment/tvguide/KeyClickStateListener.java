package com.dratatix.tvapp.ui.fragment.tvguide;

/**
 * Told by the TV guide grid when D-pad navigation runs past its top row.
 */
public interface KeyClickStateListener {

    void upReached();

    void upDownReached();
}

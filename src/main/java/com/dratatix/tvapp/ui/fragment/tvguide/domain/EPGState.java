package com.dratatix.tvapp.ui.fragment.tvguide.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Saved state of a TV guide view: the selected programme. The programme lives only in memory, so
 * a state rebuilt from a parcel carries none.
 */
public class EPGState extends View.BaseSavedState {

    public static final Parcelable.Creator<EPGState> CREATOR = new Parcelable.Creator<EPGState>() {
        @Override
        public EPGState createFromParcel(Parcel in) {
            return new EPGState(in);
        }

        @Override
        public EPGState[] newArray(int size) {
            return new EPGState[size];
        }
    };

    private EPGEvent currentEvent;

    public EPGState(Parcelable superState) {
        super(superState);
    }

    private EPGState(Parcel in) {
        super(in);
    }

    public EPGEvent getCurrentEvent() {
        return currentEvent;
    }

    public void setCurrentEvent(EPGEvent currentEvent) {
        this.currentEvent = currentEvent;
    }
}

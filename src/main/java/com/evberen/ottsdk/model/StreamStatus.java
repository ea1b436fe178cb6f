/*
 * Moves stream status through an Android Parcel as an empty shell: writeToParcel writes nothing
 * and the Parcel constructor reads nothing, so any unparceled StreamStatus holds no data.
 */
package com.evberen.ottsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Part of a content page that is carried along; no member is read.
 */
public class StreamStatus implements Parcelable {


    public StreamStatus() {
    }

    protected StreamStatus(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Android unparcels by this public static CREATOR; createFromParcel takes no bytes, so
     * neighbouring values in the same Parcel stay aligned.
     */
    public static final Parcelable.Creator<StreamStatus> CREATOR = new Parcelable.Creator<StreamStatus>() {
        @Override
        public StreamStatus createFromParcel(Parcel source) {
            return new StreamStatus(source);
        }

        @Override
        public StreamStatus[] newArray(int size) {
            return new StreamStatus[size];
        }
    };
}

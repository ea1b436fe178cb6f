/*
 * Passes unchanged through Android Parcel transport as part of a content page: writeToParcel
 * writes no bytes and the Parcel constructor reads none, so a round trip through CREATOR always
 * yields a fresh empty instance.
 */
package com.evberen.ottsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Part of a content page that is carried along; no member is read.
 */
public class Downloadable implements Parcelable {


    public Downloadable() {
    }

    protected Downloadable(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Android finds this public static field by name when unparceling; newArray only sizes the
     * array and fills nothing.
     */
    public static final Parcelable.Creator<Downloadable> CREATOR = new Parcelable.Creator<Downloadable>() {
        @Override
        public Downloadable createFromParcel(Parcel source) {
            return new Downloadable(source);
        }

        @Override
        public Downloadable[] newArray(int size) {
            return new Downloadable[size];
        }
    };
}

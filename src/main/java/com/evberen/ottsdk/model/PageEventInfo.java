/*
 * Lets page event info ride along in a Parcel with nothing inside: writeToParcel writes nothing
 * and the Parcel constructor reads nothing, so unparceling always gives an empty object.
 */
package com.evberen.ottsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Part of a content page that is carried along; no member is read.
 */
public class PageEventInfo implements Parcelable {


    public PageEventInfo() {
    }

    protected PageEventInfo(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Android looks up this public static CREATOR by name; createFromParcel consumes no bytes from
     * the source.
     */
    public static final Parcelable.Creator<PageEventInfo> CREATOR = new Parcelable.Creator<PageEventInfo>() {
        @Override
        public PageEventInfo createFromParcel(Parcel source) {
            return new PageEventInfo(source);
        }

        @Override
        public PageEventInfo[] newArray(int size) {
            return new PageEventInfo[size];
        }
    };
}

/*
 * Carries share info through an Android Parcel without content: writeToParcel adds no bytes and
 * the Parcel constructor reads none, so every unparceled copy is empty.
 */
package com.evberen.ottsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Part of a content page that is carried along; no member is read.
 */
public class ShareInfo implements Parcelable {


    public ShareInfo() {
    }

    protected ShareInfo(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Found by Android through this public static name; newArray returns an array of nulls of the
     * given size.
     */
    public static final Parcelable.Creator<ShareInfo> CREATOR = new Parcelable.Creator<ShareInfo>() {
        @Override
        public ShareInfo createFromParcel(Parcel source) {
            return new ShareInfo(source);
        }

        @Override
        public ShareInfo[] newArray(int size) {
            return new ShareInfo[size];
        }
    };
}

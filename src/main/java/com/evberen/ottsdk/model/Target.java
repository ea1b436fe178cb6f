/*
 * Wraps a single path string read from the JSON key path and carries it through a Parcel. It is
 * written with writeString and read back with readString in the Parcel constructor, and CREATOR
 * lets the platform rebuild it.
 */
package com.evberen.ottsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Target implements Parcelable {

    @SerializedName("path")
    @Expose
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so a missing path comes back as null rather than failing.
        dest.writeString(this.path);
    }

    public Target() {
    }

    protected Target(Parcel in) {
        this.path = in.readString();
    }

    public static final Parcelable.Creator<Target> CREATOR = new Parcelable.Creator<Target>() {
        public Target createFromParcel(Parcel source) {
            return new Target(source);
        }

        public Target[] newArray(int size) {
            return new Target[size];
        }
    };
}

/*
 * Holds a banner's image URL and its Target, filled by Gson from the imageUrl and target keys, and
 * can cross Android components as a Parcelable. The Parcel constructor must read fields in the
 * same order that writeToParcel writes them, or values land in the wrong fields.
 */
package com.evberen.ottsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Banner implements Parcelable {

    @SerializedName("imageUrl")
    @Expose
    private String imageUrl;

    @SerializedName("target")
    @Expose
    private Target target;

    public String getImageUrl() {
        return imageUrl;
    }

    public Target getTarget() {
        return target;
    }

    public Banner() {
    }

    protected Banner(Parcel in) {
        this.imageUrl = in.readString();
        // Target is read with its own class loader to pair with writeParcelable, which records the
        // object's class name.
        this.target = in.readParcelable(Target.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imageUrl);
        dest.writeParcelable(this.target, flags);
    }

    public static final Parcelable.Creator<Banner> CREATOR = new Parcelable.Creator<Banner>() {
        @Override
        public Banner createFromParcel(Parcel source) {
            return new Banner(source);
        }

        @Override
        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };
}

/*
 * Carries a page filter through Android parcels without its data: the Parcel constructor and
 * writeToParcel move no bytes, so an unparceled Filter is always empty.
 */
package com.evberen.ottsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A page filter. Only its items' codes are read.
 */
public class Filter implements Parcelable {


    public Filter() {
    }

    protected Filter(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<Filter> CREATOR = new Parcelable.Creator<Filter>() {
        @Override
        public Filter createFromParcel(Parcel source) {
            return new Filter(source);
        }

        @Override
        public Filter[] newArray(int size) {
            return new Filter[size];
        }
    };

    /**
     * Gson-mapped filter entry holding only a code; unlike its outer class it is not Parcelable,
     * so it cannot be written to a Parcel by itself.
     */
    public static class FilterItem {

        @SerializedName("code")
        @Expose
        private String code;

        public String getCode() {
            return code;
        }
    }
}

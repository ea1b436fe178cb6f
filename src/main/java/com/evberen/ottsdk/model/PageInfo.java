/*
 * Holds a page's code, path and pageType, filled by Gson and copied through Android parcels.
 * writeToParcel writes the three strings as code, path, pageType and the Parcel constructor reads
 * them back in that order; swapping either side would put one value into another field.
 */
package com.evberen.ottsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The info of a content page. pageType is content, details, list, player or error.
 */
public class PageInfo implements Parcelable {

    @SerializedName("code")
    @Expose
    private String code;

    @SerializedName("path")
    @Expose
    private String path;

    @SerializedName("pageType")
    @Expose
    private String pageType;

    public String getCode() {
        return code;
    }

    /**
     * code is the only field with a setter, so path and pageType can only come from JSON or a
     * Parcel.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public String getPath() {
        return path;
    }

    public String getPageType() {
        return pageType;
    }

    public PageInfo() {
    }

    protected PageInfo(Parcel in) {
        // A null string written by writeString reads back as null here.
        this.code = in.readString();
        this.path = in.readString();
        this.pageType = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeString(this.path);
        dest.writeString(this.pageType);
    }

    public static final Parcelable.Creator<PageInfo> CREATOR = new Parcelable.Creator<PageInfo>() {
        @Override
        public PageInfo createFromParcel(Parcel source) {
            return new PageInfo(source);
        }

        @Override
        public PageInfo[] newArray(int size) {
            return new PageInfo[size];
        }
    };
}

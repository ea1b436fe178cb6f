/*
 * Holds the favourite-button flags and the download details for a page. Gson fills it from JSON
 * through the serialized names below, and it travels between Android components as a Parcelable. A
 * Parcel is read back by position, so writeToParcel and the Parcel constructor must handle the
 * three fields in the same order. CREATOR is what the platform calls to rebuild instances.
 */
package com.evberen.ottsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PageButtons implements Parcelable {

    /**
     * These are boxed Booleans rather than boolean, so a key missing from the JSON stays null
     * instead of becoming false, and writeValue keeps that null across a Parcel.
     */
    @SerializedName("showFavouriteButton")
    @Expose
    private Boolean showFavouriteButton;
    @SerializedName("isFavourite")
    @Expose
    private Boolean isFavourite;

    @SerializedName("download")
    @Expose
    private Downloadable  downloadable;

    public Downloadable getDownloadable() {
        return downloadable;
    }

    public void setDownloadable(Downloadable downloadable) {
        this.downloadable = downloadable;
    }

    public Boolean getShowFavouriteButton() {
        return showFavouriteButton;
    }

    public void setShowFavouriteButton(Boolean showFavouriteButton) {
        this.showFavouriteButton = showFavouriteButton;
    }

    public Boolean getIsFavourite() {
        return isFavourite;
    }

    public void setIsFavourite(Boolean isFavourite) {
        this.isFavourite = isFavourite;
    }

    public PageButtons() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written as showFavouriteButton, isFavourite, then downloadable. The Parcel
        // constructor must read them in exactly this order, or values land in the wrong fields.
        dest.writeValue(this.showFavouriteButton);
        dest.writeValue(this.isFavourite);
        dest.writeParcelable(this.downloadable, flags);
    }

    protected PageButtons(Parcel in) {
        this.showFavouriteButton = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isFavourite = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.downloadable = in.readParcelable(Downloadable.class.getClassLoader());
    }

    public static final Parcelable.Creator<PageButtons> CREATOR = new Parcelable.Creator<PageButtons>() {
        public PageButtons createFromParcel(Parcel source) {
            return new PageButtons(source);
        }

        public PageButtons[] newArray(int size) {
            return new PageButtons[size];
        }
    };
}

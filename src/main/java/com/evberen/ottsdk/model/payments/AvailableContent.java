/*
 * Gson model of the content a package covers, grouped into PackageContent blocks that each carry a
 * data type, a message and a list of Card items. Both types are Parcelable. The outer type writes
 * its block list with writeTypedList, and each block writes its two strings and then its cards.
 * Each constructor reads back in that same order, using PackageContent.CREATOR and Card.CREATOR to
 * recreate the list elements.
 */
package com.evberen.ottsdk.model.payments;

import android.os.Parcel;
import android.os.Parcelable;

import com.evberen.ottsdk.model.Card;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AvailableContent implements Parcelable {

    @SerializedName("packageContent")
    @Expose
    private List<PackageContent> packageContent;

    public List<PackageContent> getPackageContent() {
        return packageContent;
    }

    public AvailableContent() {
    }

    /**
     * createTypedArrayList returns null when a null list was written, so a missing packageContent
     * stays null after a round trip.
     */
    protected AvailableContent(Parcel in) {
        this.packageContent = in.createTypedArrayList(PackageContent.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.packageContent);
    }

    public static final Parcelable.Creator<AvailableContent> CREATOR = new Parcelable.Creator<AvailableContent>() {
        @Override
        public AvailableContent createFromParcel(Parcel source) {
            return new AvailableContent(source);
        }

        @Override
        public AvailableContent[] newArray(int size) {
            return new AvailableContent[size];
        }
    };

    /**
     * One block of package content. dataType and message are plain strings passed through as
     * received, and data holds the cards of that block.
     */
    public static class PackageContent implements Parcelable {

        @SerializedName("dataType")
        @Expose
        private String dataType;

        @SerializedName("message")
        @Expose
        private String message;

        @SerializedName("data")
        @Expose
        private List<Card> data;

        public String getDataType() {
            return dataType;
        }

        public String getMessage() {
            return message;
        }

        public List<Card> getData() {
            return data;
        }

        public PackageContent() {
        }

        protected PackageContent(Parcel in) {
            this.dataType = in.readString();
            this.message = in.readString();
            // writeTypedList hands each card to Card's own writeToParcel, so Card.CREATOR must
            // read exactly what that method writes.
            this.data = in.createTypedArrayList(Card.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.dataType);
            dest.writeString(this.message);
            dest.writeTypedList(this.data);
        }

        public static final Parcelable.Creator<PackageContent> CREATOR = new Parcelable.Creator<PackageContent>() {
            @Override
            public PackageContent createFromParcel(Parcel source) {
                return new PackageContent(source);
            }

            @Override
            public PackageContent[] newArray(int size) {
                return new PackageContent[size];
            }
        };
    }
}

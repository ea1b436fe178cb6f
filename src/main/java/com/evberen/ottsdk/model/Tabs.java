/*
 * One tab of a page, filled by Gson with a code, a title, the codes of the sections it shows and
 * an infiniteScroll flag, and copied through Android parcels. writeToParcel writes code, title,
 * the string list and a byte, and the Parcel constructor reads them back in that same order; a
 * mismatch would shift every later value.
 */
package com.evberen.ottsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Tabs implements Parcelable {

    @SerializedName("code")
    @Expose
    private String code;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("sectionCodes")
    @Expose
    private List<String> sectionCodes;

    @SerializedName("infiniteScroll")
    @Expose
    private boolean infiniteScroll;

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getSectionCodes() {
        return sectionCodes;
    }

    public boolean getInfiniteScroll() {
        return infiniteScroll;
    }

    public Tabs() {
    }

    protected Tabs(Parcel in) {
        this.code = in.readString();
        this.title = in.readString();
        // createStringArrayList rebuilds the list that writeStringList wrote, and a null list
        // comes back as null.
        this.sectionCodes = in.createStringArrayList();
        this.infiniteScroll = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeString(this.title);
        dest.writeStringList(this.sectionCodes);
        // true goes out as byte 1 and false as 0; the reader treats any non-zero byte as true.
        dest.writeByte(this.infiniteScroll ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<Tabs> CREATOR = new Parcelable.Creator<Tabs>() {
        @Override
        public Tabs createFromParcel(Parcel source) {
            return new Tabs(source);
        }

        @Override
        public Tabs[] newArray(int size) {
            return new Tabs[size];
        }
    };
}

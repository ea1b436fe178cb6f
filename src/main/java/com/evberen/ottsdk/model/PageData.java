/*
 * Holds one pane of a page and carries it between Android components as a Parcel, with paneType
 * telling which of section and content a reader should use. The Parcel constructor reads the three
 * fields in exactly the order writeToParcel writes them: the string first, then section, then
 * content.
 */
package com.evberen.ottsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One pane of a page: paneType "section" holds a section, "content" holds a content pane.
 */
public class PageData implements Parcelable {

    @SerializedName("paneType")
    @Expose
    private String paneType;

    @SerializedName("section")
    @Expose
    private Section section;

    @SerializedName("content")
    @Expose
    private Content content;

    public String getPaneType() {
        return paneType;
    }

    public Section getSection() {
        return section;
    }

    public Content getContent() {
        return content;
    }

    public PageData() {
    }

    protected PageData(Parcel in) {
        this.paneType = in.readString();
        // readParcelable needs each nested type's class loader to find its CREATOR; a null written
        // by writeParcelable comes back as null, so the unused half of a pane stays null.
        this.section = in.readParcelable(Section.class.getClassLoader());
        this.content = in.readParcelable(Content.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.paneType);
        dest.writeParcelable(this.section, flags);
        dest.writeParcelable(this.content, flags);
    }

    public static final Parcelable.Creator<PageData> CREATOR = new Parcelable.Creator<PageData>() {
        @Override
        public PageData createFromParcel(Parcel source) {
            return new PageData(source);
        }

        @Override
        public PageData[] newArray(int size) {
            return new PageData[size];
        }
    };
}

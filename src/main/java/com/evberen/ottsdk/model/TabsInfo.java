/*
 * Holds whether a page shows tabs and the Tabs themselves, filled by Gson and copied through
 * Android parcels. writeToParcel puts the flag as one byte before the typed list, and the Parcel
 * constructor reads them in that order.
 */
package com.evberen.ottsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TabsInfo implements Parcelable {

    /**
     * Primitive, so a missing showTabs key leaves it false.
     */
    @SerializedName("showTabs")
    @Expose
    private boolean showTabs;

    @SerializedName("tabs")
    @Expose
    private List<Tabs> tabs;

    public boolean getShowTabs() {
        return showTabs;
    }

    public List<Tabs> getTabs() {
        return tabs;
    }

    public TabsInfo() {
    }

    protected TabsInfo(Parcel in) {
        this.showTabs = in.readByte() != 0;
        // Tabs.CREATOR rebuilds each tab from the typed list; a null list written by
        // writeTypedList returns as null.
        this.tabs = in.createTypedArrayList(Tabs.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.showTabs ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.tabs);
    }

    public static final Parcelable.Creator<TabsInfo> CREATOR = new Parcelable.Creator<TabsInfo>() {
        @Override
        public TabsInfo createFromParcel(Parcel source) {
            return new TabsInfo(source);
        }

        @Override
        public TabsInfo[] newArray(int size) {
            return new TabsInfo[size];
        }
    };
}

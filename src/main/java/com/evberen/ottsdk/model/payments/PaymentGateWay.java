/*
 * Gson model of one payment gateway, with a code, name, description and icon address, all as
 * strings. It is Parcelable so that PackagesV2 can write a list of them. writeToParcel and the
 * Parcel constructor handle the four strings in the same order.
 */
package com.evberen.ottsdk.model.payments;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentGateWay implements Parcelable {

    /**
     * Each value is kept exactly as sent; nothing here validates it or checks that iconUrl is a
     * well-formed address.
     */
    @SerializedName("code")
    @Expose
    private String code;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("iconUrl")
    @Expose
    private String iconUrl;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public PaymentGateWay() {
    }

    /**
     * All four fields are strings, so a misordered read would not fail; it would silently put, for
     * instance, the description into name.
     */
    protected PaymentGateWay(Parcel in) {
        this.code = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.iconUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.iconUrl);
    }

    public static final Parcelable.Creator<PaymentGateWay> CREATOR = new Parcelable.Creator<PaymentGateWay>() {
        @Override
        public PaymentGateWay createFromParcel(Parcel source) {
            return new PaymentGateWay(source);
        }

        @Override
        public PaymentGateWay[] newArray(int size) {
            return new PaymentGateWay[size];
        }
    };
}

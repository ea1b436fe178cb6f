/*
 * Gson model for the amounts returned when a coupon is applied to a package cart, made Parcelable
 * so it can be passed between Android components. writeToParcel and the Parcel constructor handle
 * the three amounts in the same order (sale, discount, pay), and CREATOR rebuilds the object from
 * that stream.
 */
package com.evberen.ottsdk.model.payments;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Amounts of a package cart with a coupon applied.
 */
public class AppliedCoupon implements Parcelable {

    /**
     * Double wrappers keep a missing amount as null. payAmount is not computed from the other two
     * amounts; it holds whatever the server sends.
     */
    @SerializedName("saleAmount")
    @Expose
    private Double saleAmount;

    @SerializedName("discountAmount")
    @Expose
    private Double discountAmount;

    @SerializedName("payAmount")
    @Expose
    private Double payAmount;

    public Double getSaleAmount() {
        return saleAmount;
    }

    public Double getDiscountAmount() {
        return discountAmount;
    }

    public Double getPayAmount() {
        return payAmount;
    }

    public AppliedCoupon() {
    }

    /**
     * The reads match the order of writeToParcel. All three fields share one type, so a swapped
     * pair would silently exchange amounts instead of failing.
     */
    protected AppliedCoupon(Parcel in) {
        this.saleAmount = (Double) in.readValue(Double.class.getClassLoader());
        this.discountAmount = (Double) in.readValue(Double.class.getClassLoader());
        this.payAmount = (Double) in.readValue(Double.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.saleAmount);
        dest.writeValue(this.discountAmount);
        dest.writeValue(this.payAmount);
    }

    public static final Parcelable.Creator<AppliedCoupon> CREATOR = new Parcelable.Creator<AppliedCoupon>() {
        @Override
        public AppliedCoupon createFromParcel(Parcel source) {
            return new AppliedCoupon(source);
        }

        @Override
        public AppliedCoupon[] newArray(int size) {
            return new AppliedCoupon[size];
        }
    };
}

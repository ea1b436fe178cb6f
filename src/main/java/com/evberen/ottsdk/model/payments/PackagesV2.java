/*
 * Gson model that groups three parts of one package offer (package info, available content and
 * payment gateways) and parcels them together. writeToParcel delegates the first two to their own
 * writeToParcel through writeParcelable, and writes the gateway list element by element through
 * PaymentGateWay. The constructor reads them back in that same order. DataHelper maps
 * PaymentContentResponse to a list of these.
 */
package com.evberen.ottsdk.model.payments;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One package master with its plans, the content it covers and its payment gateways (packages/info).
 */
public class PackagesV2 implements Parcelable {

    @SerializedName("packageInfo")
    @Expose
    private PackageInfo packageInfo;

    @SerializedName("availableContent")
    @Expose
    private AvailableContent availableContent;

    /**
     * The gateways keep the order in which they were received.
     */
    @SerializedName("supportedPaymentGateways")
    @Expose
    private List<PaymentGateWay> supportedPaymentGateways;

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public AvailableContent getAvailableContent() {
        return availableContent;
    }

    public List<PaymentGateWay> getSupportedPaymentGateways() {
        return supportedPaymentGateways;
    }

    public PackagesV2() {
    }

    /**
     * The reading order must match writeToParcel. The two nested objects load with their own class
     * loaders, and a null gateway list stays null.
     */
    protected PackagesV2(Parcel in) {
        this.packageInfo = in.readParcelable(PackageInfo.class.getClassLoader());
        this.availableContent = in.readParcelable(AvailableContent.class.getClassLoader());
        this.supportedPaymentGateways = in.createTypedArrayList(PaymentGateWay.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.packageInfo, flags);
        dest.writeParcelable(this.availableContent, flags);
        dest.writeTypedList(this.supportedPaymentGateways);
    }

    public static final Parcelable.Creator<PackagesV2> CREATOR = new Parcelable.Creator<PackagesV2>() {
        @Override
        public PackagesV2 createFromParcel(Parcel source) {
            return new PackagesV2(source);
        }

        @Override
        public PackagesV2[] newArray(int size) {
            return new PackagesV2[size];
        }
    };
}

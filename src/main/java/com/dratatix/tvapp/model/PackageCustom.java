/*
 * Holds one purchasable package's name, prices, currency, duration code, ids, subscription flag
 * and attributes, plus a radio-selection flag for the UI, and moves it between Android components
 * as a Parcelable. writeToParcel and the Parcel constructor must stay in lockstep: fields are
 * written and read in the same fixed order, and CREATOR is what the framework calls to rebuild
 * instances.
 */
package com.dratatix.tvapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evberen.ottsdk.model.payments.PackageInfo;

public class PackageCustom implements Parcelable {

    private String name;
    private Boolean isSubscribed;
    private String durationCode;
    private Integer id;
    private Double listPrice;
    private Integer packageMasterId;
    private String currency;
    private Double salePrice;
    private PackageInfo.Attributes attributes;
    /**
     * Boxed like the other flags and numbers, so it stays null until set; callers unboxing
     * getRadioChecked must expect that.
     */
    private Boolean isRadioChecked;

    public Boolean getRadioChecked() {
        return isRadioChecked;
    }

    public void setRadioChecked(Boolean radioChecked) {
        isRadioChecked = radioChecked;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getIsSubscribed() {
        return isSubscribed;
    }

    public void setIsSubscribed(Boolean isSubscribed) {
        this.isSubscribed = isSubscribed;
    }

    public String getDurationCode() {
        return durationCode;
    }

    public void setDurationCode(String durationCode) {
        this.durationCode = durationCode;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Double getListPrice() {
        return listPrice;
    }

    public void setListPrice(Double listPrice) {
        this.listPrice = listPrice;
    }

    public Integer getPackageMasterId() {
        return packageMasterId;
    }

    public void setPackageMasterId(Integer packageMasterId) {
        this.packageMasterId = packageMasterId;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Double getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(Double salePrice) {
        this.salePrice = salePrice;
    }

    public PackageInfo.Attributes getAttributes() {
        return attributes;
    }

    public void setAttributes(PackageInfo.Attributes attributes) {
        this.attributes = attributes;
    }

    public PackageCustom() {
    }

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        // writeValue is used for the boxed fields because it records a type tag and accepts null,
        // which writeInt or writeDouble would not.
        dest.writeValue(this.isSubscribed);
        // Written second, not in declaration order; the reading constructor mirrors this position,
        // and reordering one side alone would shift every later field.
        dest.writeValue(this.isRadioChecked);
        dest.writeString(this.durationCode);
        dest.writeValue(this.id);
        dest.writeValue(this.listPrice);
        dest.writeValue(this.packageMasterId);
        dest.writeString(this.currency);
        dest.writeValue(this.salePrice);
        // The flags are passed through so the nested Parcelable sees the same write context.
        dest.writeParcelable(this.attributes, flags);
    }

    protected PackageCustom(Parcel in) {
        this.name = in.readString();
        this.isSubscribed = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isRadioChecked = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.durationCode = in.readString();
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.listPrice = (Double) in.readValue(Double.class.getClassLoader());
        this.packageMasterId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.currency = in.readString();
        this.salePrice = (Double) in.readValue(Double.class.getClassLoader());
        // Loaded through this class's loader, so the Attributes type must be resolvable by it; a
        // null attributes field round-trips as null.
        this.attributes = in.readParcelable(PackageCustom.class.getClassLoader());
    }

    /**
     * Required by the Parcelable contract; createFromParcel delegates to the protected constructor
     * and newArray gives an empty typed array for bulk unparceling.
     */
    public static final Parcelable.Creator<PackageCustom> CREATOR = new Parcelable.Creator<PackageCustom>() {
        @Override
        public PackageCustom createFromParcel(Parcel source) {
            return new PackageCustom(source);
        }

        @Override
        public PackageCustom[] newArray(int size) {
            return new PackageCustom[size];
        }
    };
}

/*
 * Gson model of a package description: a Master with a name, and a list of Package plans. Each
 * plan carries prices, currency, a duration code, a subscription flag, and Attributes that wrap a
 * CurrencySymbol. Every type is Parcelable and nests by delegation: PackageInfo writes its Master
 * with writeParcelable and its plans with writeTypedList, each Package writes its Attributes, and
 * Attributes writes its CurrencySymbol. Each Parcel constructor reads its fields in exactly the
 * order its writeToParcel writes them, and each CREATOR is what the enclosing type uses to read
 * the nested objects back.
 */
package com.evberen.ottsdk.model.payments;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PackageInfo implements Parcelable {

    @SerializedName("master")
    @Expose
    private Master master;

    @SerializedName("packages")
    @Expose
    private List<Package> packages;

    public Master getMaster() {
        return master;
    }

    public List<Package> getPackages() {
        return packages;
    }

    public PackageInfo() {
    }

    /**
     * master goes through readParcelable, which relies on the class name that writeParcelable
     * stored. packages uses the typed form, which stores no class name and relies on
     * Package.CREATOR. Either way, a null value comes back null.
     */
    protected PackageInfo(Parcel in) {
        this.master = in.readParcelable(Master.class.getClassLoader());
        this.packages = in.createTypedArrayList(Package.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is passed down to the nested Parcelables so they are written in the same context as
     * this object.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.master, flags);
        dest.writeTypedList(this.packages);
    }

    public static final Parcelable.Creator<PackageInfo> CREATOR = new Parcelable.Creator<PackageInfo>() {
        @Override
        public PackageInfo createFromParcel(Parcel source) {
            return new PackageInfo(source);
        }

        @Override
        public PackageInfo[] newArray(int size) {
            return new PackageInfo[size];
        }
    };

    /**
     * Holder for the master's display name, written and read as a single string.
     */
    public static class Master implements Parcelable {

        @SerializedName("name")
        @Expose
        private String name;

        public String getName() {
            return name;
        }

        public Master() {
        }

        protected Master(Parcel in) {
            this.name = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
        }

        public static final Parcelable.Creator<Master> CREATOR = new Parcelable.Creator<Master>() {
            @Override
            public Master createFromParcel(Parcel source) {
                return new Master(source);
            }

            @Override
            public Master[] newArray(int size) {
                return new Master[size];
            }
        };
    }

    /**
     * One purchasable plan. listPrice and salePrice are kept separately as sent, and no arithmetic
     * is done on them here. A caller that shows a discount works it out itself; for example, 10.0
     * and 7.5 give 2.5.
     */
    public static class Package implements Parcelable {

        @SerializedName("id")
        @Expose
        private Integer id;

        @SerializedName("name")
        @Expose
        private String name;

        @SerializedName("listPrice")
        @Expose
        private Double listPrice;

        @SerializedName("salePrice")
        @Expose
        private Double salePrice;

        @SerializedName("currency")
        @Expose
        private String currency;

        /**
         * durationCode is an opaque string from the server; nothing here interprets it.
         */
        @SerializedName("durationCode")
        @Expose
        private String durationCode;

        /**
         * packageMasterId links the plan to a master by id. PackageInfo does not check it against
         * its Master, which holds no id.
         */
        @SerializedName("packageMasterId")
        @Expose
        private Integer packageMasterId;

        /**
         * This is a Boolean wrapper, so null means the server left the flag out, which is distinct
         * from false.
         */
        @SerializedName("isSubscribed")
        @Expose
        private Boolean isSubscribed;

        @SerializedName("attributes")
        @Expose
        private Attributes attributes;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Double getListPrice() {
            return listPrice;
        }

        public Double getSalePrice() {
            return salePrice;
        }

        public String getCurrency() {
            return currency;
        }

        public String getDurationCode() {
            return durationCode;
        }

        public Integer getPackageMasterId() {
            return packageMasterId;
        }

        public Boolean getIsSubscribed() {
            return isSubscribed;
        }

        public Attributes getAttributes() {
            return attributes;
        }

        public Package() {
        }

        /**
         * The nine fields are read in write order. id, the prices, the master id and the flag go
         * through readValue so that nulls survive, the strings go through readString, and
         * attributes comes last through readParcelable.
         */
        protected Package(Parcel in) {
            this.id = (Integer) in.readValue(Integer.class.getClassLoader());
            this.name = in.readString();
            this.listPrice = (Double) in.readValue(Double.class.getClassLoader());
            this.salePrice = (Double) in.readValue(Double.class.getClassLoader());
            this.currency = in.readString();
            this.durationCode = in.readString();
            this.packageMasterId = (Integer) in.readValue(Integer.class.getClassLoader());
            this.isSubscribed = (Boolean) in.readValue(Boolean.class.getClassLoader());
            this.attributes = in.readParcelable(Attributes.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(this.id);
            dest.writeString(this.name);
            dest.writeValue(this.listPrice);
            dest.writeValue(this.salePrice);
            dest.writeString(this.currency);
            dest.writeString(this.durationCode);
            dest.writeValue(this.packageMasterId);
            dest.writeValue(this.isSubscribed);
            // attributes is written last. A new field needs its write and its read at the same
            // position on both sides.
            dest.writeParcelable(this.attributes, flags);
        }

        public static final Parcelable.Creator<Package> CREATOR = new Parcelable.Creator<Package>() {
            @Override
            public Package createFromParcel(Parcel source) {
                return new Package(source);
            }

            @Override
            public Package[] newArray(int size) {
                return new Package[size];
            }
        };
    }

    /**
     * Extra display data for a plan. For now it holds only the currency symbol, kept as its own
     * object because the JSON nests the symbol under a value key.
     */
    public static class Attributes implements Parcelable {

        @SerializedName("currencySymbol")
        @Expose
        private CurrencySymbol currencySymbol;

        public CurrencySymbol getCurrencySymbol() {
            return currencySymbol;
        }

        public Attributes() {
        }

        protected Attributes(Parcel in) {
            this.currencySymbol = in.readParcelable(CurrencySymbol.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.currencySymbol, flags);
        }

        public static final Parcelable.Creator<Attributes> CREATOR = new Parcelable.Creator<Attributes>() {
            @Override
            public Attributes createFromParcel(Parcel source) {
                return new Attributes(source);
            }

            @Override
            public Attributes[] newArray(int size) {
                return new Attributes[size];
            }
        };
    }

    /**
     * Wraps the symbol string that the JSON holds as {"value": ...}. Package's currency is a
     * separate field, and neither value is derived from the other here.
     */
    public static class CurrencySymbol implements Parcelable {

        @SerializedName("value")
        @Expose
        private String value;

        public String getValue() {
            return value;
        }

        public CurrencySymbol() {
        }

        protected CurrencySymbol(Parcel in) {
            this.value = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.value);
        }

        public static final Parcelable.Creator<CurrencySymbol> CREATOR = new Parcelable.Creator<CurrencySymbol>() {
            @Override
            public CurrencySymbol createFromParcel(Parcel source) {
                return new CurrencySymbol(source);
            }

            @Override
            public CurrencySymbol[] newArray(int size) {
                return new CurrencySymbol[size];
            }
        };
    }
}

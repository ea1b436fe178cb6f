/*
 * Gson model of the user answer that can also travel between Android components as a Parcelable.
 * Gson fills the private fields from the JSON keys named in @SerializedName, and callers read them
 * only through the getters, since there are no setters. writeToParcel writes the fields in a fixed
 * order and the Parcel constructor reads them back in that same order, with the nested Attributes
 * doing the same for its one field. CREATOR is what Android calls to rebuild either type.
 */
package com.evberen.ottsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user (signin, signup, user/info). status 1 is ok, 2 is the device limit.
 */
public class User implements Parcelable {

    /**
     * Boxed types are used throughout, so a key missing from the JSON stays null instead of
     * becoming 0 or false. writeValue and readValue carry that null across a Parcel.
     */
    @SerializedName("userId")
    @Expose
    private Integer userId;

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("phoneNumber")
    @Expose
    private String phoneNumber;

    @SerializedName("isPhoneNumberVerified")
    @Expose
    private Boolean isPhoneNumberVerified;

    @SerializedName("isEmailVerified")
    @Expose
    private Boolean isEmailVerified;

    @SerializedName("status")
    @Expose
    private Integer status;

    @SerializedName("message")
    @Expose
    private String message;

    /**
     * The element type is Object, so Gson fills this list with its generic values: maps, lists,
     * strings, doubles and booleans. Each element is later written with Parcel.writeValue, which
     * must support its type.
     */
    @SerializedName("packages")
    @Expose
    private List<Object> packages;

    @SerializedName("attributes")
    @Expose
    private Attributes attributes;

    public Integer getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Boolean getIsPhoneNumberVerified() {
        return isPhoneNumberVerified;
    }

    public Boolean getIsEmailVerified() {
        return isEmailVerified;
    }

    public Integer getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<Object> getPackages() {
        return packages;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public User() {
    }

    /**
     * Reads must follow the exact order of writeToParcel. Swapping two string reads would put, for
     * example, the phone number into email, with no error raised.
     */
    protected User(Parcel in) {
        this.userId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.email = in.readString();
        this.phoneNumber = in.readString();
        this.isPhoneNumberVerified = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isEmailVerified = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.message = in.readString();
        // readList fills an existing list instead of returning one, so a fresh list is made first.
        // A null list written by writeList therefore comes back as this empty list, not as null.
        this.packages = new ArrayList<Object>();
        in.readList(this.packages, Object.class.getClassLoader());
        this.attributes = in.readParcelable(Attributes.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.userId);
        dest.writeString(this.email);
        dest.writeString(this.phoneNumber);
        dest.writeValue(this.isPhoneNumberVerified);
        dest.writeValue(this.isEmailVerified);
        dest.writeValue(this.status);
        dest.writeString(this.message);
        dest.writeList(this.packages);
        dest.writeParcelable(this.attributes, flags);
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Holds the object under the user's "attributes" key. It is written as a Parcelable of its
     * own, so a null attributes value comes back null.
     */
    public static class Attributes implements Parcelable {

        @SerializedName("displayLanguage")
        @Expose
        private String displayLanguage;

        public String getDisplayLanguage() {
            return displayLanguage;
        }

        public Attributes() {
        }

        protected Attributes(Parcel in) {
            this.displayLanguage = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.displayLanguage);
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
}

/*
 * Holds one country as Gson fills it from the keys name, code, isdCode and iconUrl; it has only
 * getters, so values come from deserialization alone and a key missing from the JSON leaves its
 * field null.
 */
package com.evberen.ottsdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the country list (get/country).
 */
public class Country {

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("code")
    @Expose
    private String code;

    @SerializedName("isdCode")
    @Expose
    private String isdCode;

    @SerializedName("iconUrl")
    @Expose
    private String iconUrl;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getIsdCode() {
        return isdCode;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}

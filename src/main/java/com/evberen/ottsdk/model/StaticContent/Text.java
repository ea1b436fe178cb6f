/*
 * One country's contact line inside a ContactDetail, filled by Gson from countryName and contact;
 * both stay null if missing.
 */
package com.evberen.ottsdk.model.StaticContent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Text {

    @SerializedName("countryName")
    @Expose
    private String countryName;

    @SerializedName("contact")
    @Expose
    private String contact;

    public String getCountryName() {
        return countryName;
    }

    public String getContact() {
        return contact;
    }
}

/*
 * Contact page that Gson fills with a main title, a subtitle and a list of ContactDetail blocks;
 * each ContactDetail holds the per-country Text entries, so a reader walks contactDetails and then
 * each block's text.
 */
package com.evberen.ottsdk.model.StaticContent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContactUs {

    @SerializedName("mainTitle")
    @Expose
    private String mainTitle;

    @SerializedName("subTitle")
    @Expose
    private String subTitle;

    @SerializedName("contactDetails")
    @Expose
    private List<ContactDetail> contactDetails;

    public String getMainTitle() {
        return mainTitle;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public List<ContactDetail> getContactDetails() {
        return contactDetails;
    }
}

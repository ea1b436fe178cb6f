/*
 * Top of the static content answer: Gson fills faq, contactUs, termsAndConditions and waysToWatch,
 * each its own type, and every getter returns null for a part the JSON leaves out.
 * TermsAndConditions has no fields, so its object is parsed but keeps nothing.
 */
package com.evberen.ottsdk.model.StaticContent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of static/content.
 */
public class StaticContent {

    @SerializedName("faq")
    @Expose
    private Faq faq;

    @SerializedName("contactUs")
    @Expose
    private ContactUs contactUs;

    @SerializedName("termsAndConditions")
    @Expose
    private TermsAndConditions termsAndConditions;

    @SerializedName("waysToWatch")
    @Expose
    private WaysToWatch waysToWatch;

    public Faq getFaq() {
        return faq;
    }

    public ContactUs getContactUs() {
        return contactUs;
    }

    public TermsAndConditions getTermsAndConditions() {
        return termsAndConditions;
    }

    public WaysToWatch getWaysToWatch() {
        return waysToWatch;
    }
}

/*
 * One titled block of contact details that Gson fills; its text list holds one Text per country
 * with that country's contact entry.
 */
package com.evberen.ottsdk.model.StaticContent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContactDetail {

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("text")
    @Expose
    private List<Text> text;

    public String getTitle() {
        return title;
    }

    public List<Text> getText() {
        return text;
    }
}

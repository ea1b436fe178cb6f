/*
 * FAQ part of static content: a main title, a link, and a list of Query groups that each hold
 * Content question and answer pairs; Gson fills every field and nothing sets them later.
 */
package com.evberen.ottsdk.model.StaticContent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Faq {

    @SerializedName("mainTitle")
    @Expose
    private String mainTitle;

    @SerializedName("link")
    @Expose
    private String link;

    @SerializedName("queries")
    @Expose
    private List<Query> queries;

    public String getMainTitle() {
        return mainTitle;
    }

    public String getLink() {
        return link;
    }

    public List<Query> getQueries() {
        return queries;
    }
}

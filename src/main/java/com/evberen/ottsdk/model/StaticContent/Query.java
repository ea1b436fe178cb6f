/*
 * Groups FAQ entries: Gson fills its content list with question and answer pairs, or leaves it
 * null if the key is absent.
 */
package com.evberen.ottsdk.model.StaticContent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Query {

    @SerializedName("content")
    @Expose
    private List<Content> content;

    public List<Content> getContent() {
        return content;
    }
}

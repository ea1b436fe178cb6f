package com.evberen.ottsdk.model.StaticContent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Ways to watch of the static content: a title and its text.
 */
public class WaysToWatch {

    @SerializedName("mainTitle")
    @Expose
    private String mainTitle;

    @SerializedName("content")
    @Expose
    private String content;

    public String getMainTitle() {
        return mainTitle;
    }

    public String getContent() {
        return content;
    }
}

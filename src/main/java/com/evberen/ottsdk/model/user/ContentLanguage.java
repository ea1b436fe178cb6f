/*
 * Gson model of one content language, given as a code and a display name. Both strings are read
 * straight from the JSON without checks.
 */
package com.evberen.ottsdk.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A content language of the system configuration.
 */
public class ContentLanguage {

    @SerializedName("code")
    @Expose
    private String code;

    @SerializedName("name")
    @Expose
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}

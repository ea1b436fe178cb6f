package com.evberen.ottsdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Image location profile: an image given as "code,file" is served from urlPrefix + file.
 */
public class ResourceProfile {

    @SerializedName("code")
    @Expose
    private String code;

    @SerializedName("urlPrefix")
    @Expose
    private String urlPrefix;

    public String getCode() {
        return code;
    }

    public String getUrlPrefix() {
        return urlPrefix;
    }
}

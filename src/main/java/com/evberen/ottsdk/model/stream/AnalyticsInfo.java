/*
 * Gson model holding the single dataKey string from the analytics block of a stream answer.
 */
package com.evberen.ottsdk.model.stream;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Analytics part of a stream answer.
 */
public class AnalyticsInfo {

    @SerializedName("dataKey")
    @Expose
    private String dataKey;

    public String getDataKey() {
        return dataKey;
    }
}

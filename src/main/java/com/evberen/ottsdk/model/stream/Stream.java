/*
 * Gson model of one stream entry: its address, its type, and a nested StreamKeys that holds the
 * licence key. The fields are plain and have no setters, and the class is not Parcelable; only
 * Gson fills it.
 */
package com.evberen.ottsdk.model.stream;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One playable stream. streamType "widevine" needs the licence key.
 */
public class Stream {

    @SerializedName("url")
    @Expose
    private String url;

    @SerializedName("streamType")
    @Expose
    private String streamType;

    /**
     * This is null when the JSON has no streamKeys object, so check it before calling
     * getLicenseKey.
     */
    @SerializedName("streamKeys")
    @Expose
    private StreamKeys streamKeys;

    public String getUrl() {
        return url;
    }

    public String getStreamType() {
        return streamType;
    }

    public StreamKeys getStreamKeys() {
        return streamKeys;
    }

    public static class StreamKeys {

        @SerializedName("licenseKey")
        @Expose
        private String licenseKey;

        public String getLicenseKey() {
            return licenseKey;
        }
    }
}

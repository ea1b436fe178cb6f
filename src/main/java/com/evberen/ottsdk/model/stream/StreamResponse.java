/*
 * Gson model of a stream answer: a list of Stream entries plus one AnalyticsInfo. DataHelper maps
 * both PlayerResponse and EncryptedStreamResponse to it.
 */
package com.evberen.ottsdk.model.stream;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of page/stream.
 */
public class StreamResponse {

    @SerializedName("streams")
    @Expose
    private List<Stream> streams;

    @SerializedName("analyticsInfo")
    @Expose
    private AnalyticsInfo analyticsInfo;

    public List<Stream> getStreams() {
        return streams;
    }

    public AnalyticsInfo getAnalyticsInfo() {
        return analyticsInfo;
    }
}

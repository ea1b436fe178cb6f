package com.evberen.ottsdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of get/token, parsed directly by Retrofit and stored as Gson JSON.
 */
public class SessionInfo {

    @SerializedName("session")
    @Expose
    private Session session;

    public Session getSession() {
        return session;
    }
}

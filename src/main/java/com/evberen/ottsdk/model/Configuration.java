/*
 * Gson model of the system configuration. Each field is filled from the JSON key named in its
 * SerializedName, and a key missing from the answer leaves that field null. The getters return the
 * lists themselves, so a caller that changes one changes this object's contents.
 */
package com.evberen.ottsdk.model;

import com.evberen.ottsdk.model.user.ClientConfigs;
import com.evberen.ottsdk.model.user.Configs;
import com.evberen.ottsdk.model.user.ContentLanguage;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The stored system configuration (service/api/v1/system/config). Not the analytics plugin's Configuration.
 */
public class Configuration {

    /**
     * Expose has an effect only when the Gson instance is built to exclude fields that lack it.
     */
    @SerializedName("configs")
    @Expose
    private Configs configs;

    @SerializedName("clientConfigs")
    @Expose
    private ClientConfigs clientConfigs;

    @SerializedName("menus")
    @Expose
    private List<Menu> menus;

    @SerializedName("resourceProfiles")
    @Expose
    private List<ResourceProfile> resourceProfiles;

    @SerializedName("contentLanguages")
    @Expose
    private List<ContentLanguage> contentLanguages;

    public Configs getConfigs() {
        return configs;
    }

    public ClientConfigs getClientConfigs() {
        return clientConfigs;
    }

    public List<Menu> getMenus() {
        return menus;
    }

    public List<ResourceProfile> getResourceProfiles() {
        return resourceProfiles;
    }

    public List<ContentLanguage> getContentLanguages() {
        return contentLanguages;
    }
}

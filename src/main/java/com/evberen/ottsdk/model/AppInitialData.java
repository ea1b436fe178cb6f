/*
 * Gson-mapped holder for the initial app configuration: location, api and search values, tenant
 * code, product, and a support flag. The @Expose annotations only take effect when the Gson
 * instance excludes fields without them.
 */
package com.evberen.ottsdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppInitialData {

    @SerializedName("location")
    @Expose
    private String location;
    @SerializedName("api")
    @Expose
    private String api;
    @SerializedName("search")
    @Expose
    private String search;
    @SerializedName("tenantCode")
    @Expose
    private String tenantCode;
    @SerializedName("product")
    @Expose
    private String product;

    @SerializedName("isSupported")
    @Expose
    private Boolean isSupported;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    /**
     * Returns false when isSupported was absent from the JSON or set to null, so callers can unbox
     * the result without a null check.
     */
    public Boolean getIsSupported() {
        return isSupported == null ? false : isSupported;
    }

    public void setIsSupported(Boolean isSupported) {
        this.isSupported = isSupported;
    }
}

/*
 * Gson fills the four parts of a location answer from ipInfo, productInfo, clientInfo and
 * analyticsInfo; only IpInfo declares fields, so country code, country name and city are the sole
 * values a caller can read. The three empty nested classes take their objects but keep nothing,
 * because Gson skips JSON keys that have no matching field.
 */
package com.evberen.ottsdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the location service. Not the same as stream.AnalyticsInfo.
 */
public class LocationInfo {

    @SerializedName("ipInfo")
    @Expose
    private IpInfo ipInfo;

    @SerializedName("productInfo")
    @Expose
    private ProductInfo productInfo;

    @SerializedName("clientInfo")
    @Expose
    private ClientInfo clientInfo;

    @SerializedName("analyticsInfo")
    @Expose
    private AnalyticsInfo analyticsInfo;

    public IpInfo getIpInfo() {
        return ipInfo;
    }

    public ProductInfo getProductInfo() {
        return productInfo;
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    public AnalyticsInfo getAnalyticsInfo() {
        return analyticsInfo;
    }

    /**
     * Country and city from the IP lookup as the service reports them; each getter returns null
     * when its key is missing.
     */
    public static class IpInfo {

        @SerializedName("countryCode")
        @Expose
        private String countryCode;

        @SerializedName("countryName")
        @Expose
        private String countryName;

        @SerializedName("city")
        @Expose
        private String city;

        public String getCountryCode() {
            return countryCode;
        }

        public String getCountryName() {
            return countryName;
        }

        public String getCity() {
            return city;
        }
    }

    public static class ProductInfo {
    }

    public static class ClientInfo {
    }

    public static class AnalyticsInfo {
    }
}

/*
 * Declares the Retrofit requests the app makes at start-up: countries, configuration, location,
 * static content, and an initial-data document fetched from a URL the caller supplies.
 */
package com.evberen.ottsdk.rest.api;

import com.google.gson.JsonObject;
import com.evberen.ottsdk.model.AppInitialData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApplicationAPI {
    @GET("/service/api/v1/get/country")
    public Call<JsonObject> getCountriesList();

    @GET("/service/api/v1/system/config")
    Call<JsonObject> getConfigurationInfo(@Query("version") String version);

    @GET
    Call<AppInitialData> getInitialInfo(@Url String url);

    @GET("/service/location/api/v1/locationinfo")
    Call<JsonObject> getLocationInfo(@Query("tenant_code") String tenantCode,@Query("product") String product,@Query("client") String client);

    @GET("/service/api/v1/static/content")
    Call<JsonObject> getStaticContent (@Query("tenant_code") String tenantCode);
}

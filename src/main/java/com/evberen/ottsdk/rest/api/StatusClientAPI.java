/*
 * Declares the Retrofit requests for getting a session token and for the premium movie flow:
 * verification link, terms, stream status, ZIP check and link resend. It also declares two POSTs
 * whose only input is a header map built by the caller.
 */
package com.evberen.ottsdk.rest.api;

import com.google.gson.JsonObject;
import com.evberen.ottsdk.model.SessionInfo;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface StatusClientAPI {
    /**
     * The response is converted into SessionInfo rather than left as a JsonObject, so the Retrofit
     * instance needs a converter for that model. Null arguments are left out of the query.
     */
    @GET("/service/api/v1/get/token")
    Call<SessionInfo> getSession(@Query("box_id") String boxId,@Query("device_id") String deviceId,@Query("tenant_code") String tenantCode,@Query("device_sub_type") String deviceSubType,@Query("product") String product,@Query("display_lang_code") String display_lang_code);




    /**
     * Paths without a leading slash are resolved relative to the base URL's path, unlike the paths
     * here that start with a slash.
     */
    @FormUrlEncoded
    @POST("evberen/yuppflix/api/v1/premium/movie/play")
    Call<JsonObject> sendVerificationLink(@Field("movie_id") int movie_id,@Field("Is_verify") boolean Is_verify);

    @FormUrlEncoded
    @POST("evberen/yuppflix/api/v1/premium/movie/terms/accept")
    Call<JsonObject> acceptTerms(@Field("movie_id") String movie_id, @Field("accept") boolean accept);

    @FormUrlEncoded
    @POST("evberen/yuppflix/api/v1/premium/movie/stream/status")
    Call<JsonObject> sendStreamStatus(@Field("stream_key") String stream_key, @Field("status_code") String status_code);

    @GET("evberen/yuppflix/api/v1/premium/movie/geo/availability")
    Call<JsonObject> validateZIPCode(@Query("movie_id") int movie_id, @Query("zip_code") String zip_code);

    @FormUrlEncoded
    @POST("evberen/yuppflix/api/v1/premium/geoauth/url/resend")
    Call<JsonObject> resendVerificationLink(@Field("movie_id") int movie_id, @Field("mobile_no") long mobile_no);

    /**
     * The map's entries become request headers, and Retrofit throws rather than sending if the
     * map, a key or a value is null. No body is declared for this POST.
     */
    @POST("auth/api/v2/freetrials/list")
    Call<JsonObject> getfreeTrialList(@HeaderMap Map<String, String> requestHeaders );

    @POST("auth/api/v2/delink/device")
    Call<JsonObject> delinkDevice(@HeaderMap Map<String, String> requestHeaders );
}

/*
 * Declares the Retrofit requests for sign-in, sign-up, OTP, passwords, profile, preferences,
 * favourites, linked devices, notification tokens and account updates, each building a Call that
 * yields a JsonObject. Form-encoded methods send their arguments as fields, and the rest take a
 * RequestBody the caller has already built. Four methods post to the same generic send path,
 * leaving the body to say which action is meant.
 */
package com.evberen.ottsdk.rest.api;

import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UserClientAPI {

    @FormUrlEncoded
    @POST("auth/api/v2/signin")
    Call<JsonObject> loginWithEmail(@Field("email") String email, @Field("password") String password, @Field("manufacturer") String manufacturer,
                                   @Field("os_version") String os_version, @Field("app_version") String app_version);

    /**
     * The email and mobile OTP sign-ins share one path and differ only in sending an email or a
     * mobile field. The int otp is always present in the form.
     */
    @FormUrlEncoded
    @POST("auth/api/v2/signin/otp")
    Call<JsonObject> loginWithOTP_Email(@Field("email") String email,@Field("otp") int otp);

    @FormUrlEncoded
    @POST("auth/api/v2/signin/otp")
    Call<JsonObject> loginWithOTP_Mobile(@Field("mobile") String mobile,@Field("otp") int otp);

    /**
     * mobile is a long and otp an int, so both are always written into the form body as decimal
     * digits. A null password drops only that field.
     */
    @FormUrlEncoded
    @POST("auth/api/v2/forgot/password")
    Call<JsonObject> resetPasswordByMobile(@Field("mobile") long mobile, @Field("otp") int otp, @Field("password") String password);

    @FormUrlEncoded
    @POST("auth/api/v2/forgot/password")
    Call<JsonObject> resetPasswordByEmail(@Field("email") String email, @Field("otp") int otp, @Field("password") String password);


    /**
     * Sign-up and sign-in each exist both as a dedicated path and as a post to the generic send
     * path; the caller picks the route by choosing the method. The body's media type comes from
     * the RequestBody itself.
     */
    @POST("/service/api/auth/signup")
    Call<JsonObject> registerUser(@Body RequestBody body);

    @POST("/service/api/v1/send")
    Call<JsonObject> registerUserEnc(@Body RequestBody body);

    @GET("/service/api/auth/user/info")
    Call<JsonObject> getUserInfo();

    @GET("evberen/api/v2/user/account/details")
    Call<JsonObject> getUserAccountDetails();

    @GET("evberen/api/v2/user/purchase/history")
    Call<JsonObject> getUserTranscations(@Query("count") int count,@Query("last_index") int index);

    @POST("/service/api/auth/signin")
    Call<JsonObject> loginUser(@Body RequestBody body);

    @POST("/service/api/v1/send")
    Call<JsonObject> loginEnc(@Body RequestBody body);

    /**
     * Logout sends only the caller's header map, with no body. A null map, key or value makes
     * Retrofit throw instead of sending.
     */
    @POST("/service/api/auth/signout")
    Call<JsonObject> logout(@HeaderMap Map<String, String> requestHeaders);

    @POST("/service/api/auth/get/otp")
    Call<JsonObject> generateOTP(@Body RequestBody body);


    @POST("/service/api/auth/verify/mobile")
    Call<JsonObject> verifyMobileOTP(@Body RequestBody body);

    @POST("/service/api/auth/resend/otp")
    Call<JsonObject> resendOTP(@Body RequestBody body);

    @POST("/service/api/auth/verify/email")
    Call<JsonObject> verifyEmailOTP(@Body RequestBody body);

    @POST("/service/api/auth/update/password")
    Call<JsonObject> updatePassword(@Body RequestBody body);

    @POST("/service/api/auth/change/password")
    Call<JsonObject> changePassword(@Body RequestBody body);

    @POST("/service/api/v1/send")
    Call<JsonObject> changePasswordEnc(@Body RequestBody body);

    /**
     * rating is an int and is always sent, while a null path or description drops that field from
     * the form.
     */
    @FormUrlEncoded
    @POST("/service/api/auth/content/feedback/submit")
    Call<JsonObject> submitUserFeeback(@Field("path") String path,@Field("rating") int rating,@Field("description") String description);

    @POST("/service/api/auth/update/preference")
    Call<JsonObject> updateUserPreferences(@Body RequestBody body);

    @POST("/service/api/auth/update/session/preference")
    Call<JsonObject> updateUserDisplayPreferences(@Body RequestBody body);

    @GET("evberen/api/v2/user/preferences")
    Call<JsonObject> getUserPreferences();

    @GET("/service/api/auth/user/favourites/list")
    Call<JsonObject> getUserFavourites();

    @GET("/service/api/auth/user/favourite/item")
    Call<JsonObject> updateUserFavourites(@Query("path") String path, @Query("action") int action);

    /**
     * This delinkDevice posts a RequestBody on the /service path, whereas the StatusClientAPI
     * method of the same name sends only headers to a relative auth path.
     */
    @POST("/service/api/auth/delink/device")
    Call<JsonObject> delinkDevice(@Body RequestBody body);
    @GET("/service/api/auth/linked/devices/list")
    Call<JsonObject> getUserLinkedDevices();


    @POST("/service/api/auth/v1/signup")
    Call<JsonObject> registerWithSocialLogin(@Body RequestBody body);


    @POST("/service/api/auth/v1/signin")
    Call<JsonObject> socilaLogin(@Body RequestBody body);
    @POST("/service/api/v1/send")
    Call<JsonObject> socilaLoginEnc(@Body RequestBody body);

    @POST("/service/notification/v1/send/token")
    Call<JsonObject> sendNotificationToken(@Body RequestBody body);

    //update mobile
    @FormUrlEncoded
    @POST("auth/api/v1/mobile/update")
    Call<JsonObject> updateMobile(@Field("new_mobile") long new_mobile);

    //addUserPayCard
    @FormUrlEncoded
    @POST("auth/api/v1/card/update")
    Call<JsonObject> updateCardDetails(@Field("card_no") long card_no,@Field("vcc") int vcc,@Field("exp_date") int exp_date);

    /**
     * Unlike the form-encoded update calls above it, the address update takes a whole RequestBody
     * on a path resolved relative to the base URL.
     */
    @POST("auth/api/v1/address/update")
    Call<JsonObject> updateUserAdddress(@Body RequestBody body);
}

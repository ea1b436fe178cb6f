/*
 * Declares the Retrofit requests for listing packages, payment gateways, order checkout and
 * status, subscription cancellation, coupons, gifts and transaction history. Each returns a Call
 * for a JsonObject body. Some calls send form fields, others a RequestBody the caller has built,
 * and getOrderIdEnc posts to the generic send path that other interfaces also use.
 */
package com.evberen.ottsdk.rest.api;

import com.google.gson.JsonObject;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PaymentAPI {
    /**
     * These paths start with a slash, so Retrofit resolves them from the host root and drops any
     * path the base URL carries.
     */
    @GET("/package/api/v1/packages/list")
    Call<JsonObject> getPackages();

    @GET("/package/api/v1/packages/info")
    Call<JsonObject> getPackagesWithContent();

    @GET("/package/api/v1/packages/for/content")
    Call<JsonObject> getPackagesForContent(@Query("path") String path);

    @GET("/package/api/v1/packages/info/for/content")
    Call<JsonObject> getPackagesForContentWithContent(@Query("path") String path);

    @GET("/payment/api/gateway/list")
    Call<JsonObject> getPaymentGateWay(@Query("tenant_code") String tenant_code);

    @GET("/payment/api/v1/payment/instructions")
    Call<JsonObject> getPayBillDetails(@Query("package_id") String package_id);

    @GET("/payment/api/v1/cellulant/get/api")
    Call<JsonObject> getCellulantPackDetails(@Query("package_id") String package_id);

    @GET("/payment/api/v1/order/status")
    Call<JsonObject> getOrderStatus(@Query("order_id") String orderId , @Query("time") String time);

    @POST("/payment/api/v1/order/checkout")
    Call<JsonObject> getOrderId(@Body RequestBody body);

    @POST("/service/api/v1/send")
    Call<JsonObject> getOrderIdEnc(@Body RequestBody body);

    @FormUrlEncoded
    @POST("/payment/api/v1/cancel/subscription")
    Call<JsonObject> cancelSubscription(@Field("package_id") Long packageId, @Field("gateway") String gateway);

    @GET("/service/api/auth/user/activepackages")
    Call<JsonObject> getActivePackages();


    //mpesa
    @FormUrlEncoded
    @POST("/payment/api/v1/mpesa/enquiry/request")
    Call<JsonObject> getPaymentStatus(@Field("order_id") String orderId, @Field("gateway") String gateway);

    //paypal
    @POST("/service/payment/v1/paypal/execute")
    Call<JsonObject> executePayPalPayment(@Body RequestBody body);
    //paypal
    @POST("/service/payment/v1/paypal/agreement/execute")
    Call<JsonObject> agreementPayPalPayment(@Body RequestBody body);
    //gift pack
    @POST("/payment/api/v1/gift/packages")
    Call<JsonObject> giftPack(@Body RequestBody body);
    //coupon apply
    @POST("/package/api/v1/package/cart")
    Call<JsonObject> applyCoupon(@Body RequestBody body);
    //transaction history
    @GET("/service/api/auth/transaction/history")
    Call<JsonObject> getTransactionHistory(@Query("page") int page, @Query("count") int count);
}

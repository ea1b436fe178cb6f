/*
 * Sends the payment requests: package lists, checkout orders, PayPal execution, coupons,
 * subscription cancelling, transaction history and gateway lookups. Each method builds a Retrofit
 * call on a new PaymentAPI proxy, adds a JSON body where the endpoint takes one, and passes the
 * call to requestAPI with the Gson type to parse into, mostly taken from DataHelper.typeOf.
 * Methods that build JSON catch any exception and report it through the callback as
 * API_REQUEST_FAILED instead of throwing. getEncryptedOrderId reads the stored configuration to
 * choose between the sealed checkout and getOrderId.
 */
package com.evberen.ottsdk.managers.Payment;

import android.content.Context;

import com.evberen.ottsdk.constants.Constants;
import com.evberen.ottsdk.enums.ResponseType;
import com.evberen.ottsdk.managers.Preferences.PreferenceManager;
import com.evberen.ottsdk.model.Configuration;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.payments.ActivePackagesResponse;
import com.evberen.ottsdk.model.payments.AppliedCoupon;
import com.evberen.ottsdk.model.payments.CellulantPackageDetails;
import com.evberen.ottsdk.model.payments.OrderIdResponse;
import com.evberen.ottsdk.model.payments.OrderStatusResponse;
import com.evberen.ottsdk.model.payments.Packages;
import com.evberen.ottsdk.model.payments.PackagesV2;
import com.evberen.ottsdk.model.payments.PayBillDetails;
import com.evberen.ottsdk.model.payments.PaymentGateWay;
import com.evberen.ottsdk.model.payments.TransactionHistory;
import com.evberen.ottsdk.rest.DataHelper;
import com.evberen.ottsdk.rest.api.PaymentAPI;
import com.evberen.ottsdk.rest.network.ApiRequest;
import com.evberen.ottsdk.rest.network.RestAdapter;
import com.evberen.ottsdk.utils.CipherUtils;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;

//****************************************************************************************************************
//*   Description :   Manager class for packages, orders, coupons and subscriptions                               *
//****************************************************************************************************************
public class PaymentManagerImpl implements PaymentManager {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private Context mContext;
    private PreferenceManager preferenceManager;

    public PaymentManagerImpl(Context context, PreferenceManager prefMgs) {
        mContext = context;
        preferenceManager = prefMgs;
    }

    private PaymentAPI api() {
        return RestAdapter.getInstance(mContext).getApiClient().create(PaymentAPI.class);
    }

    /**
     * Accepts any object and sends its toString, which for a JSONObject is its JSON text; json
     * must not be null.
     */
    private static RequestBody body(Object json) {
        return RequestBody.create(JSON, json.toString());
    }

    @Override
    public void getPackages(PaymentCallback<List<Packages>> callback) {
        // getPackages and getPackagesForContent share PaymentResponse, and the two WithContentInfo
        // variants share PaymentContentResponse, matching their List<Packages> and
        // List<PackagesV2> callbacks.
        requestAPI(api().getPackages(), DataHelper.typeOf(ResponseType.PaymentResponse), callback);
    }

    @Override
    public void getPackagesWithContentInfo(PaymentCallback<List<PackagesV2>> callback) {
        requestAPI(api().getPackagesWithContent(), DataHelper.typeOf(ResponseType.PaymentContentResponse), callback);
    }

    @Override
    public void getPackagesForContent(String contentId, PaymentCallback<List<Packages>> callback) {
        requestAPI(api().getPackagesForContent(contentId), DataHelper.typeOf(ResponseType.PaymentResponse), callback);
    }

    @Override
    public void getPackagesForContentWithContentInfo(String contentId, PaymentCallback<List<PackagesV2>> callback) {
        requestAPI(api().getPackagesForContentWithContent(contentId), DataHelper.typeOf(ResponseType.PaymentContentResponse), callback);
    }

    @Override
    public void getActivePackages(PaymentCallback<List<ActivePackagesResponse>> callback) {
        requestAPI(api().getActivePackages(), DataHelper.typeOf(ResponseType.ActivePackagesResponse), callback);
    }

    @Override
    public void giftPack(String userId, String productIds, PaymentCallback<OrderIdResponse> listener) {
        try {
            // productIds is sent as one string under "packages", not as a JSON array.
            JSONObject json = new JSONObject().put("user_id", userId).put("packages", productIds);
            requestAPI(api().giftPack(body(json)), DataHelper.typeOf(ResponseType.GiftPackResponse), listener);
        } catch (Exception e) {
            listener.onFailure(new Error(Constants.API_REQUEST_FAILED, e.getMessage()));
        }
    }

    /**
     * The card checkout. The body goes sealed by CipherUtils to /service/api/v1/send when the
     * configuration's encryptAuthApi is "true"; otherwise it goes plain to order/checkout.
     */
    @Override
    public void getEncryptedOrderId(JSONObject productIds, PaymentCallback<OrderIdResponse> listener) {
        Configuration configuration = preferenceManager.getConfigurationData();
        // Any missing piece falls back to the plain checkout: no stored configuration, no configs,
        // or an encryptAuthApi that is null or anything other than true. The test ignores case, so
        // "TRUE" also seals.
        if (configuration == null || configuration.getConfigs() == null || !"true".equalsIgnoreCase(configuration.getConfigs().getEncryptAuthApi())) {
            getOrderId(productIds, listener);
            return;
        }
        try {
            // The order JSON is sealed as given, with no fields added.
            RequestBody sealed = RequestBody.create(JSON, CipherUtils.encrypt(productIds));
            // Uses a different response type from getOrderId's PaymentOrderResponse, although both
            // give the caller an OrderIdResponse.
            requestAPI(api().getOrderIdEnc(sealed), DataHelper.typeOf(ResponseType.EncryptedPaymentOrderIdResponse), listener);
        } catch (Exception e) {
            listener.onFailure(new Error(Constants.API_REQUEST_FAILED, e.getMessage()));
        }
    }

    @Override
    public void getOrderId(JSONObject productIds, PaymentCallback<OrderIdResponse> listener) {
        requestAPI(api().getOrderId(body(productIds)), DataHelper.typeOf(ResponseType.PaymentOrderResponse), listener);
    }

    @Override
    public void executePayPalPayment(String orderId, String payerId, String paymentId, boolean deviceFlag, PaymentCallback<String> callback) {
        try {
            // device is sent as a JSON boolean and the three ids as strings.
            JSONObject json = new JSONObject().put("order_id", orderId).put("payer_id", payerId)
                    .put("payment_id", paymentId).put("device", deviceFlag);
            requestAPI(api().executePayPalPayment(body(json)), DataHelper.typeOf(ResponseType.PayPalMessageResponse), callback);
        } catch (Exception e) {
            callback.onFailure(new Error(Constants.API_REQUEST_FAILED, e.getMessage()));
        }
    }

    @Override
    public void getOrderStatus(String orderId, PaymentCallback<OrderStatusResponse> callback) {
        // The current time is sent along with the order id, so repeated status checks for one
        // order always differ in that value.
        requestAPI(api().getOrderStatus(orderId, String.valueOf(System.currentTimeMillis())),
                DataHelper.typeOf(ResponseType.PaymentStatusResponse), callback);
    }

    /**
     * Sends the package ids as a comma-separated string, as the checkout body does.
     */
    @Override
    public void applyCoupon(List<Long> productIds, String coupon, PaymentCallback<AppliedCoupon> callback) {
        try {
            StringBuilder ids = new StringBuilder();
            // For example, [12, 7, 30] becomes "12,7,30" and an empty list gives ""; a null list
            // throws here and is reported through the callback.
            for (Long id : productIds) {
                ids.append(ids.length() > 0 ? "," : "").append(id);
            }
            JSONObject json = new JSONObject().put("packages", ids.toString()).put("coupon_code", coupon);
            requestAPI(api().applyCoupon(body(json)), DataHelper.typeOf(ResponseType.ApplyCouponResponse), callback);
        } catch (Exception e) {
            callback.onFailure(new Error(Constants.API_REQUEST_FAILED, e.getMessage()));
        }
    }

    @Override
    public void cancelSubscription(Long subscriptionId, String gateway, PaymentCallback<String> callback) {
        // subscriptionId and gateway are passed on as given.
        requestAPI(api().cancelSubscription(subscriptionId, gateway), DataHelper.typeOf(ResponseType.cancelSubscriptionResponse), callback);
    }

    @Override
    public void getTransactionHistory(int refresh, int limit, PaymentCallback<List<TransactionHistory>> callback) {
        requestAPI(api().getTransactionHistory(refresh, limit), DataHelper.typeOf(ResponseType.TransactionHistoryResponse), callback);
    }

    @Override
    public void getPayBillNumber(String id, String isMsisdn, PaymentCallback<PayBillDetails> callback) {
        requestAPI(api().getPayBillDetails(id), DataHelper.typeOf(ResponseType.PayBillDetailsResponse), callback);
    }

    @Override
    public void getPackageDetailsForCellulant(String id, PaymentCallback<CellulantPackageDetails> callback) {
        requestAPI(api().getCellulantPackDetails(id), DataHelper.typeOf(ResponseType.CellulantPackDetailsResponse), callback);
    }

    @Override
    public void getPaymentGateWays(String brand, PaymentCallback<PaymentGateWay> callback) {
        // These two parse with a plain class instead of a DataHelper type: the gateway answer into
        // PaymentGateWay and the status into a String.
        requestAPI(api().getPaymentGateWay(brand), PaymentGateWay.class, callback);
    }

    @Override
    public void getPaymentStatus(String reference, String orderId, PaymentCallback<String> callback) {
        requestAPI(api().getPaymentStatus(orderId, reference), String.class, callback);
    }

    /**
     * Wraps the PaymentCallback as the ApiRequest.Result that enqueue reports to, passing both
     * outcomes on unchanged.
     */
    private <T> void requestAPI(Call<JsonObject> call, Type type, final PaymentCallback<T> callback) {
        ApiRequest.enqueue(mContext, preferenceManager, call, type, new ApiRequest.Result<T>() {
            @Override
            public void onSuccess(T response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(Error error) {
                callback.onFailure(error);
            }
        });
    }
}

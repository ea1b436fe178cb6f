package com.evberen.ottsdk.managers.Payment;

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

import java.util.List;

import org.json.JSONObject;

/**
 * Public interface for {@code PaymentManager}, defining the core functionalities for handling payment-related operations.
 * This interface abstracts the details of payment services and provides access to essential payment features
 * such as package management, subscription handling, and transaction history retrieval.
 *
 * <p><b>Functionalities Provided:</b></p>
 * <ul>
 *     <li>Fetching available subscription packages with or without associated content.</li>
 *     <li>Retrieving user-specific active subscription packages.</li>
 *     <li>Managing subscription cancellation, package gifting, and transaction history.</li>
 *     <li>Generating order IDs.</li>
 *     <li>Supporting payment gateway details and payment status queries.</li>
 * </ul>
 *
 * <p><b>Callback Mechanism:</b></p>
 * All methods use {@link PaymentCallback} to return results or handle errors asynchronously.
 *
 * @see PaymentCallback
 */
public interface PaymentManager {

    /**
     * Initiates a request to fetch subscription packages.
     *
     * @param callback A listener to handle success or failure.
     */
    void getPackages(PaymentCallback<List<Packages>> callback);

    /**
     * Initiates a request to fetch subscription packages including content info.
     *
     * @param callback A listener to handle success or failure.
     */
    void getPackagesWithContentInfo(PaymentCallback<List<PackagesV2>> callback);

    /**
     * Initiates a request to fetch packages for a specific content ID.
     *
     * @param contentId The ID of the content.
     * @param callback  A listener to handle success or failure.
     */
    void getPackagesForContent(String contentId, PaymentCallback<List<Packages>> callback);

    /**
     * Initiates a request to fetch packages for a specific content ID including content info.
     *
     * @param contentId The ID of the content.
     * @param callback  A listener to handle success or failure.
     */
    void getPackagesForContentWithContentInfo(String contentId, PaymentCallback<List<PackagesV2>> callback);

    /**
     * Initiates a request to fetch user-active packages.
     *
     * @param callback A listener to handle success or failure.
     */
    void getActivePackages(PaymentCallback<List<ActivePackagesResponse>> callback);

    /**
     * Initiates a request to gift a package to a user.
     *
     * @param userId     The ID of the user.
     * @param productIds The product details as JSON.
     * @param listener   A listener to handle success or failure.
     */
    void giftPack(String userId, String productIds, PaymentCallback<OrderIdResponse> listener);

    /**
     * Initiates a request to fetch encrypted order ID.
     *
     * @param productIds The product details as JSON.
     * @param listener   A listener to handle success or failure.
     */
    void getEncryptedOrderId(JSONObject productIds, PaymentCallback<OrderIdResponse> listener);

    /**
     * Initiates a request to fetch an order ID.
     *
     * @param productIds The product details as JSON.
     * @param listener   A listener to handle success or failure.
     */
    void getOrderId(JSONObject productIds, PaymentCallback<OrderIdResponse> listener);


    /**
     * Initiates a request to execute a PayPal payment.
     *
     * @param orderId  The order ID.
     * @param payerId  The payer ID.
     * @param paymentId The payment ID.
     * @param deviceFlag A flag passed with the request.
     * @param callback A listener to handle success or failure.
     */
    void executePayPalPayment(String orderId, String payerId, String paymentId, boolean deviceFlag, PaymentCallback<String> callback);

    /**
     * Initiates a request to fetch order status.
     *
     * @param orderId The order ID.
     * @param callback A listener to handle success or failure.
     */
    void getOrderStatus(String orderId, PaymentCallback<OrderStatusResponse> callback);

    /**
     * Initiates a request to apply a coupon code.
     *
     * @param productIds List of product IDs.
     * @param coupon     The coupon code.
     * @param callback   A listener to handle success or failure.
     */
    void applyCoupon(List<Long> productIds, String coupon, PaymentCallback<AppliedCoupon> callback);

    /**
     * Initiates a request to cancel a subscription.
     *
     * @param subscriptionId The subscription ID to cancel.
     * @param gateway        The payment gateway of the subscription.
     * @param callback       A listener to handle success or failure.
     */
    void cancelSubscription(Long subscriptionId, String gateway, PaymentCallback<String> callback);

    /**
     * Initiates a request to fetch transaction history.
     *
     * @param refresh  The refresh value of the request.
     * @param limit    Number of records to fetch.
     * @param callback A listener to handle success or failure.
     */
    void getTransactionHistory(int refresh, int limit, PaymentCallback<List<TransactionHistory>> callback);

    /**
     * Fetches the PayBill number and reference number for a given package or content and payment gateway.
     *
     * @param id       The package ID or content ID for which the PayBill number is required.
     * @param isMsisdn Indicates whether to use MSISDN (mobile number) for identifying the package ID.
     * @param callback A listener to handle response.
     */
    void getPayBillNumber(String id, String isMsisdn, PaymentCallback<PayBillDetails> callback);

    /**
     * Retrieves package details for a given package ID, formatted for Cellulant operator billing.
     *
     * @param id       The ID of the package for which details are required.
     * @param callback A listener to handle response.
     */
    void getPackageDetailsForCellulant(String id, PaymentCallback<CellulantPackageDetails> callback);

     /**
      * Requests the payment gateway details for the given brand. The result comes back through the
      * callback as one PaymentGateWay object, not a list like the package queries in this
      * interface. Like every other method here, the call returns nothing directly. Either
      * onSuccess receives the gateway data or onFailure receives an Error, so callers must treat
      * both paths as possible.
      */
     void getPaymentGateWays(String brand, PaymentCallback<PaymentGateWay> callback);

     /**
      * Requests the status of a payment identified by both a reference and an order ID, and the
      * request needs both values. Unlike getOrderStatus, which delivers an OrderStatusResponse
      * model, this method hands the status to onSuccess as a plain String. Any interpretation of
      * that text is left to the caller. Failures arrive through onFailure as an Error.
      */
     void getPaymentStatus(String reference, String orderId, PaymentCallback<String> callback);

    /**
     * Callback interface for handling the result of payment-related API operations.
     * <p>
     * This interface defines methods for handling both successful responses and errors
     * that may occur during payment processing or interaction with payment gateways.
     * </p>
     *
     * @param <T> The type of data returned upon a successful operation.
     */
    interface PaymentCallback<T> {

        /**
         * Called when the payment operation succeeds.
         *
         * @param result The result of the successful payment operation. The type is generic and depends on
         *               the type of data returned from the payment operation.
         */
        void onSuccess(T result);

        /**
         * Called when an error occurs during the payment operation.
         *
         * @param error The error containing details about the failure.
         */
        void onFailure(com.evberen.ottsdk.model.Error error);
    }

}

/*
 * Turns answer text into model objects or Error values for the managers. One shared instance holds
 * one Gson. typeOf picks the target Type for a ResponseType, parse unwraps the envelope and
 * converts the payload to that Type, and getStatusManagerResponseData chains the two and passes
 * the outcome to a callback. parse catches every Exception and returns an Error in its place, so
 * callers tell success from failure with instanceof Error.
 */
package com.evberen.ottsdk.rest;

import android.content.Context;

import com.evberen.ottsdk.constants.Constants;
import com.evberen.ottsdk.enums.ResponseType;
import com.evberen.ottsdk.managers.Status.StatusManager;
import com.evberen.ottsdk.model.AWSMap;
import com.evberen.ottsdk.model.Card;
import com.evberen.ottsdk.model.ContentPage;
import com.evberen.ottsdk.model.EPG;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.OTP;
import com.evberen.ottsdk.model.OfflineDownload;
import com.evberen.ottsdk.model.PlayLists;
import com.evberen.ottsdk.model.Section;
import com.evberen.ottsdk.model.UploadCategoryItem;
import com.evberen.ottsdk.model.User;
import com.evberen.ottsdk.model.payments.ActivePackagesResponse;
import com.evberen.ottsdk.model.payments.AppliedCoupon;
import com.evberen.ottsdk.model.payments.CellulantPackageDetails;
import com.evberen.ottsdk.model.payments.OrderIdResponse;
import com.evberen.ottsdk.model.payments.OrderStatusResponse;
import com.evberen.ottsdk.model.payments.Packages;
import com.evberen.ottsdk.model.payments.PackagesV2;
import com.evberen.ottsdk.model.payments.PayBillDetails;
import com.evberen.ottsdk.model.payments.TransactionHistory;
import com.evberen.ottsdk.model.stream.StreamResponse;
import com.evberen.ottsdk.model.user.UserLinkedDevices;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

/**
 * Reads the envelope of the JsonObject calls: {"status":true,"response":payload} gives the payload
 * parsed as the type of the ResponseType; {"status":false,"error":{"code":N,"message":"..."}}
 * gives Error(N, message). A String result is the payload text, or its "message". The managers
 * call parse with typeOf(ResponseType) or, for answers no ResponseType names, with the model class.
 */
public class DataHelper {

    private static DataHelper sInstance;
    private final Gson gson = new Gson();

    /**
     * The context argument is not used. synchronized makes the null check and the creation atomic,
     * so two threads cannot create two instances.
     */
    public static synchronized DataHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DataHelper();
        }
        return sInstance;
    }

    /**
     * The cast to U is unchecked, so U must match the type that typeOf returns, or a
     * ClassCastException appears where the callback uses the value. A success envelope with no
     * payload reaches onSuccess as null for model types.
     */
    public <U> void getStatusManagerResponseData(String json, ResponseType responseType, StatusManager.StatusCallback<U> cb) {
        Object result = parse(json, typeOf(responseType));
        if (result instanceof Error) cb.onFailure((Error) result); else cb.onSuccess((U) result);
    }

    /**
     * The parsed payload, or an Error for a failure envelope or a body that does not parse.
     */
    public Object parse(String json, Type type) {
        try {
            // A body that is not a JSON object, such as a bare array or plain text, throws here
            // and ends in the catch as an Error.
            JsonObject envelope = new JsonParser().parse(json).getAsJsonObject();
            // Only an explicit false status means failure. A missing status key counts as success,
            // so {"response":...} on its own still parses.
            if (envelope.has("status") && !envelope.get("status").getAsBoolean()) {
                Error error = envelope.has("error") ? gson.fromJson(envelope.get("error"), Error.class) : null;
                // An error object with a code is returned as it is, for example code 401 with its
                // message. One without a code becomes Error(0, its message). No error object at
                // all becomes Error(0, json), with the whole body as the message.
                return error != null && error.getCode() != null ? error : new Error(0, error != null ? error.getMessage() : json);
            }
            JsonElement payload = envelope.get(Constants.RESPONSE_OBJECT_RESPONSE);
            if (type == String.class) {
                // An absent or JSON null payload gives the empty string. A primitive gives its
                // text; for example, true gives "true" and 5 gives "5".
                if (payload == null || payload.isJsonNull()) return "";
                if (payload.isJsonPrimitive()) return payload.getAsString();
                JsonElement message = payload.isJsonObject() ? payload.getAsJsonObject().get("message") : null;
                // An object with a message key yields that message. Any other object, or an array,
                // yields its JSON text; for example, [1,2] gives "[1,2]". A message that is itself
                // an object throws and ends as an Error.
                return message != null ? message.getAsString() : payload.toString();
            }
            if (type == JSONObject.class) {
                // The payload passes through its text into org.json. A missing payload, or one
                // that is not an object, throws and ends as an Error.
                return new JSONObject(payload.toString());
            }
            // A shape mismatch, such as an object where a list type is expected, throws
            // JsonSyntaxException and ends as an Error.
            return gson.fromJson(payload, type);
        } catch (Exception e) {
            // Every exception ends here with the API_REQUEST_FAILED code and the exception's
            // message, which may be null.
            return new Error(Constants.API_REQUEST_FAILED, e.getMessage());
        }
    }

    /**
     * The type each ResponseType parses into; one that no case names gives the String message.
     */
    public static Type typeOf(ResponseType responseType) {
        switch (responseType) {
            case ConfigDataResponse:
                return JSONObject.class;
            case PageResponse:
                return ContentPage.class;
            case PageSectionResponse:
            case UserWatchListResponse:
            case UserFavouritesListResponse:
                // Answers that are lists use TypeToken so Gson knows the element class. With a
                // plain List, Gson would fill the list with generic maps instead of models.
                return new TypeToken<List<Section.SectionData>>() { }.getType();
            case sectionDataResponse:
            case NextVideoResponse:
            case PlayListsDataResponse:
            case GroupListsDataResponse:
                return Section.SectionData.class;
            case PlayerResponse:
            case EncryptedStreamResponse:
                return StreamResponse.class;
            case SearchResultsResponse:
                return new TypeToken<List<Card>>() { }.getType();
            case SearchSuggestionResponse:
                return new TypeToken<List<String>>() { }.getType();
            case EPGResponse:
                return EPG.class;
            case PaymentResponse:
                // Packages, TransactionHistory, PayBillDetails, CellulantPackageDetails,
                // UserLinkedDevices and UploadCategoryItem declare no fields. Their answers are
                // only checked for shape, and they yield empty objects.
                return new TypeToken<List<Packages>>() { }.getType();
            case PaymentContentResponse:
                return new TypeToken<List<PackagesV2>>() { }.getType();
            case PaymentOrderResponse:
            case EncryptedPaymentOrderIdResponse:
            case GiftPackResponse:
                return OrderIdResponse.class;
            case PaymentStatusResponse:
                return OrderStatusResponse.class;
            case ActivePackagesResponse:
                return new TypeToken<List<ActivePackagesResponse>>() { }.getType();
            case TransactionHistoryResponse:
                return new TypeToken<List<TransactionHistory>>() { }.getType();
            case PayBillDetailsResponse:
                return PayBillDetails.class;
            case CellulantPackDetailsResponse:
                return CellulantPackageDetails.class;
            case ApplyCouponResponse:
                return AppliedCoupon.class;
            case UserObjectResponse:
            case EncryptedLoginResponse:
            case EncryptedSocialLoginResponse:
            case EncryptedRegisterResponse:
            case EncryptedSocialRegisterResponse:
                return User.class;
            case GenerateOTPmessageResponse:
                return OTP.class;
            case UserLinkedDevicesResponse:
                return new TypeToken<List<UserLinkedDevices>>() { }.getType();
            case PlayListResponse:
                return new TypeToken<List<PlayLists>>() { }.getType();
            case UploadCategoriesResponse:
                return new TypeToken<List<UploadCategoryItem>>() { }.getType();
            case EncryptedUploadDetailsResponse:
                return AWSMap.class;
            case offlineDownloadSalientDelete:
                return OfflineDownload.class;
            default:
                return String.class;
        }
    }
}

/*
 * Implements UserManager by turning each account call into one HTTP request. A method builds a
 * JSON body, either as plain text via body or passed through CipherUtils via sealed. It gets a
 * call from a fresh UserClientAPI proxy and hands it, with a ResponseType, to requestAPI, which
 * routes the parsed result back to the caller's UserCallback. Calls that sign a user in or refresh
 * the user go through storing first, so a successful user is saved in the shared PreferenceManager
 * before the caller hears of it. Errors raised while building a request become an Error with
 * Constants.API_REQUEST_FAILED and never reach the network.
 */
package com.evberen.ottsdk.managers.User;

import android.content.Context;
import android.os.Build;

import com.evberen.ottsdk.constants.Constants;
import com.evberen.ottsdk.enums.Device;
import com.evberen.ottsdk.enums.ResponseType;
import com.evberen.ottsdk.managers.Preferences.PreferenceManager;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.OTP;
import com.evberen.ottsdk.model.Section;
import com.evberen.ottsdk.model.User;
import com.evberen.ottsdk.model.user.UserLinkedDevices;
import com.evberen.ottsdk.rest.DataHelper;
import com.evberen.ottsdk.rest.api.UserClientAPI;
import com.evberen.ottsdk.rest.network.ApiRequest;
import com.evberen.ottsdk.rest.network.RestAdapter;
import com.evberen.ottsdk.utils.CipherUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;

//****************************************************************************************************************
//*   Description :   Manager class for sign in, sign up, password, OTP and user preferences                      *
//****************************************************************************************************************
public class UserManagerImpl implements UserManager {
    /**
     * Content type of every request body, used both for plain JSON text and for the encrypted form
     * produced by sealed.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private Context mContext;
    /**
     * Passed to ApiRequest.enqueue on every request and written by storing when a user signs in.
     */
    private PreferenceManager preferenceManager;
    /**
     * Used only to turn a signed-in User back into JSON text for
     * PreferenceManager.setLoggedInUser.
     */
    private final Gson gson = new Gson();

    public UserManagerImpl(Context context, PreferenceManager prefMgs) {
        mContext = context;
        preferenceManager = prefMgs;
    }

    private UserClientAPI api() {
        // Builds a new UserClientAPI proxy from the RestAdapter singleton's client on each call,
        // so every request goes through that one shared client.
        return RestAdapter.getInstance(mContext).getApiClient().create(UserClientAPI.class);
    }

    private static RequestBody body(JSONObject json) {
        // Sends the JSON as its toString text; a key put with a null value is absent, since
        // JSONObject.put with null removes the key.
        return RequestBody.create(JSON, json.toString());
    }

    private static RequestBody sealed(JSONObject json) throws Exception {
        // The body carries the CipherUtils.encrypt output in place of the JSON text; an exception
        // from encrypting falls into the calling method's catch before requestAPI runs, so no
        // request is sent.
        return RequestBody.create(JSON, CipherUtils.encrypt(json));
    }

    /**
     * Wraps callback so that a signed-in user (status 1, or no status) is stored as the logged-in
     * user before onSuccess. A device-limit answer (status 2) is handed on without storing it.
     */
    private UserCallback<User> storing(final UserCallback<User> callback) {
        return new UserCallback<User>() {
            @Override
            public void onSuccess(User user) {
                // Example: status 1 or a missing status stores the user; status 2 or a null user
                // stores nothing, yet the callback still receives the user, or null.
                if (user != null && (user.getStatus() == null || user.getStatus() == 1)) {
                    // Saved before onSuccess runs, so code in the callback that reads the
                    // logged-in user from preferences sees this one.
                    preferenceManager.setLoggedInUser(gson.toJson(user));
                }
                callback.onSuccess(user);
            }

            @Override
            public void onFailure(Error error) {
                // Failures pass through unchanged and leave any stored user as it was.
                callback.onFailure(error);
            }
        };
    }

    @Override
    public void generateOTP(String phoneNumber, String email, UserCallback<OTP> callback) {
        // JSONObject.put throws the checked JSONException, hence the try; any failure here is
        // reported to the callback at once, on the calling thread, and no call is made.
        try {
            requestAPI(api().generateOTP(body(new JSONObject().put("mobile", phoneNumber).put("email", email))),
                    ResponseType.GenerateOTPmessageResponse, callback);
        } catch (Exception e) {
            // The Error text is the exception's message, which can be null for some exceptions
            // such as NullPointerException.
            callback.onFailure(new Error(Constants.API_REQUEST_FAILED, e.getMessage()));
        }
    }

    @Override
    public void login(String email, String password, UserCallback<User> callback) {
        try {
            requestAPI(api().loginUser(body(new JSONObject().put("email", email).put("password", password))),
                    ResponseType.UserObjectResponse, storing(callback));
        } catch (Exception e) {
            callback.onFailure(new Error(Constants.API_REQUEST_FAILED, e.getMessage()));
        }
    }

    @Override
    public void loginWithOTP(String phoneNumber, int otpID, UserCallback<User> callback) {
        // Phone number and OTP id go to the call as arguments rather than in a JSON body, so
        // nothing here throws JSONException and no try is needed.
        requestAPI(api().loginWithOTP_Mobile(phoneNumber, otpID), ResponseType.UserObjectResponse, storing(callback));
    }

    @Override
    public void registerUserEnc(String fName, String lName, String pwd, String email, String phoneNumber, String otp, UserCallback<User> callback) {
        try {
            JSONObject json = new JSONObject().put("first_name", fName).put("last_name", lName).put("password", pwd)
                    .put("email", email).put("mobile", phoneNumber).put("otp", otp);
            // The encrypted variant is parsed as EncryptedRegisterResponse, and storing still
            // saves the resulting user on status 1 or no status.
            requestAPI(api().registerUserEnc(sealed(json)), ResponseType.EncryptedRegisterResponse, storing(callback));
        } catch (Exception e) {
            callback.onFailure(new Error(Constants.API_REQUEST_FAILED, e.getMessage()));
        }
    }

    @Override
    public void registerUser(String fName, String lName, String password, String email, String phoneNumber, UserCallback<User> callback) {
        // Reorders the arguments for the seven-argument overload, which takes email first and the
        // names fourth and fifth; mid is null, so its key is left out of the body.
        registerUser(email, phoneNumber, password, fName, lName, null, callback);
    }

    @Override
    public void registerUser(String fName, String lName, String password, String email, UserCallback<User> callback) {
        // Same reordering with mobile also null, so neither mobile nor mid is sent.
        registerUser(email, null, password, fName, lName, null, callback);
    }

    @Override
    public void registerUser(String email, String mobileNumber, String password, String fName, String lName, String mid, UserCallback<User> callback) {
        try {
            // A null mobile or mid drops out of the body rather than being sent as JSON null.
            JSONObject json = new JSONObject().put("email", email).put("mobile", mobileNumber).put("password", password)
                    .put("first_name", fName).put("last_name", lName).put("mid", mid);
            requestAPI(api().registerUser(body(json)), ResponseType.UserObjectResponse, storing(callback));
        } catch (Exception e) {
            callback.onFailure(new Error(Constants.API_REQUEST_FAILED, e.getMessage()));
        }
    }

    @Override
    public void resendOTP(Long transactionId, UserCallback<String> callback) {
        try {
            // transactionId is a boxed Long, so put resolves to the Object overload; a null id
            // removes the key and the body is then an empty object.
            requestAPI(api().resendOTP(body(new JSONObject().put("transaction_id", transactionId))), ResponseType.ServermessageResponse, callback);
        } catch (Exception e) {
            callback.onFailure(new Error(Constants.API_REQUEST_FAILED, e.getMessage()));
        }
    }

    @Override
    public void changePasswordEnc(String mobileNumber, String email, String authCode, UserCallback<String> callback) {
        try {
            JSONObject json = new JSONObject().put("mobile", mobileNumber).put("email", email).put("auth_code", authCode);
            requestAPI(api().changePasswordEnc(sealed(json)), ResponseType.EncryptedChangePasswordResponse, callback);
        } catch (Exception e) {
            callback.onFailure(new Error(Constants.API_REQUEST_FAILED, e.getMessage()));
        }
    }

    @Override
    public void changePassword(String email, String oldPassword, String newPassword, UserCallback<String> callback) {
        try {
            JSONObject json = new JSONObject().put("email", email).put("old_password", oldPassword).put("new_password", newPassword);
            requestAPI(api().changePassword(body(json)), ResponseType.UpdatePasswordResponse, callback);
        } catch (Exception e) {
            callback.onFailure(new Error(Constants.API_REQUEST_FAILED, e.getMessage()));
        }
    }

    @Override
    public void getUserLinkedDevices(UserCallback<List<UserLinkedDevices>> callback) {
        // No body is sent; the answer is parsed as UserLinkedDevicesResponse into a list of
        // UserLinkedDevices.
        requestAPI(api().getUserLinkedDevices(), ResponseType.UserLinkedDevicesResponse, callback);
    }

    @Override
    public void delinkUserDevice(String appDeviceId, int partnerDeviceId, UserCallback<String> callback) {
        try {
            // partner_device_id goes out as a JSON number and app_device_id as a string.
            JSONObject json = new JSONObject().put("app_device_id", appDeviceId).put("partner_device_id", partnerDeviceId);
            requestAPI(api().delinkDevice(body(json)), ResponseType.ServermessageResponse, callback);
        } catch (Exception e) {
            callback.onFailure(new Error(Constants.API_REQUEST_FAILED, e.getMessage()));
        }
    }

    @Override
    public void doSocialLoginEnc(String email, String socialId, int socialType, UserCallback<User> callback) {
        try {
            JSONObject json = new JSONObject().put("email", email).put("social_id", socialId).put("social_type", socialType);
            // Same fields as doSocialLogin, but encrypted and parsed as
            // EncryptedSocialLoginResponse before storing.
            requestAPI(api().socilaLoginEnc(sealed(json)), ResponseType.EncryptedSocialLoginResponse, storing(callback));
        } catch (Exception e) {
            callback.onFailure(new Error(Constants.API_REQUEST_FAILED, e.getMessage()));
        }
    }

    @Override
    public void doSocialLogin(String email, String socialId, int socialType, UserCallback<User> callback) {
        try {
            JSONObject json = new JSONObject().put("email", email).put("social_id", socialId).put("social_type", socialType);
            requestAPI(api().socilaLogin(body(json)), ResponseType.UserObjectResponse, storing(callback));
        } catch (Exception e) {
            callback.onFailure(new Error(Constants.API_REQUEST_FAILED, e.getMessage()));
        }
    }

    @Override
    public void registerWithSocialLogin(String fName, String lName, String email, String socialId, String socialType, UserCallback<User> callback) {
        try {
            // socialType is a String here, unlike the int in doSocialLogin, so social_type is sent
            // as a JSON string.
            JSONObject json = new JSONObject().put("first_name", fName).put("last_name", lName).put("email", email)
                    .put("social_id", socialId).put("social_type", socialType);
            requestAPI(api().registerWithSocialLogin(body(json)), ResponseType.UserObjectResponse, storing(callback));
        } catch (Exception e) {
            callback.onFailure(new Error(Constants.API_REQUEST_FAILED, e.getMessage()));
        }
    }

    @Override
    public void registerWithSocialLoginEnc(String fName, String lName, String email, String socialId, String socialType, UserCallback<User> callback) {
        try {
            JSONObject json = new JSONObject().put("first_name", fName).put("last_name", lName).put("email", email)
                    .put("social_id", socialId).put("social_type", socialType);
            // Goes through the same registerUserEnc call as registerUserEnc, with the social
            // fields in place of password, mobile and otp, and is parsed as
            // EncryptedSocialRegisterResponse.
            requestAPI(api().registerUserEnc(sealed(json)), ResponseType.EncryptedSocialRegisterResponse, storing(callback));
        } catch (Exception e) {
            callback.onFailure(new Error(Constants.API_REQUEST_FAILED, e.getMessage()));
        }
    }

    @Override
    public void loginEnc(String phoneNumber, String otp, UserCallback<User> callback) {
        try {
            JSONObject json = new JSONObject().put("mobile", phoneNumber).put("otp", otp);
            // The otp is a String here and is sent in the encrypted body, whereas loginWithOTP
            // passes an int id as a call argument.
            requestAPI(api().loginEnc(sealed(json)), ResponseType.EncryptedLoginResponse, storing(callback));
        } catch (Exception e) {
            callback.onFailure(new Error(Constants.API_REQUEST_FAILED, e.getMessage()));
        }
    }

    /**
     * The session travels in the session-id header of every request, so the header map is empty.
     * The caller clears the stored user.
     */
    @Override
    public void logout(UserCallback<String> callback) {
        requestAPI(api().logout(new HashMap<String, String>()), ResponseType.LogoutResponse, callback);
    }

    @Override
    public void verifyMobileOTP(String sdi, int mobileOtp, UserCallback<String> callback) {
        try {
            // The sdi value is sent under mobile here and under email in verifyEmailOTP; the OTP
            // goes as a JSON number.
            requestAPI(api().verifyMobileOTP(body(new JSONObject().put("mobile", sdi).put("otp", mobileOtp))), ResponseType.VerifyOTPResponse, callback);
        } catch (Exception e) {
            callback.onFailure(new Error(Constants.API_REQUEST_FAILED, e.getMessage()));
        }
    }

    @Override
    public void verifyEmailOTP(String sdi, int emailOtp, UserCallback<String> callback) {
        try {
            requestAPI(api().verifyEmailOTP(body(new JSONObject().put("email", sdi).put("otp", emailOtp))), ResponseType.VerifyOTPResponse, callback);
        } catch (Exception e) {
            callback.onFailure(new Error(Constants.API_REQUEST_FAILED, e.getMessage()));
        }
    }

    @Override
    public void submitUserFeedback(String appname, int rating, String review, UserCallback<String> callback) {
        // Rating and review are passed as call arguments, so no body is built and no try is
        // needed.
        requestAPI(api().submitUserFeeback(appname, rating, review), ResponseType.ServermessageResponse, callback);
    }

    /**
     * Refreshes the stored logged-in user.
     */
    @Override
    public void getUserInfo(UserCallback<User> callback) {
        requestAPI(api().getUserInfo(), ResponseType.UserObjectResponse, storing(callback));
    }

    @Override
    public void updateUserPreferences(String playerData, UserCallback<String> callback) {
        try {
            // playerData must be the text of a JSON object; new JSONObject throws on malformed
            // text, and that is reported as a failure instead of sending anything.
            requestAPI(api().updateUserPreferences(body(new JSONObject(playerData))), ResponseType.UserPreferencesResponse, callback);
        } catch (Exception e) {
            callback.onFailure(new Error(Constants.API_REQUEST_FAILED, e.getMessage()));
        }
    }

    @Override
    public void getUserFavourites(UserCallback<List<Section.SectionData>> callback) {
        requestAPI(api().getUserFavourites(), ResponseType.UserFavouritesListResponse, callback);
    }

    @Override
    public void addUserFavourite(String contenId, UserCallback<String> callback) {
        // Adding and removing share updateFavourites and differ only in the second argument, 1
        // here and 2 in removeUserFavourite.
        requestAPI(api().updateUserFavourites(contenId, 1), ResponseType.ServermessageResponse, callback);
    }

    @Override
    public void removeUserFavourite(String contenId, UserCallback<String> callback) {
        requestAPI(api().updateUserFavourites(contenId, 2), ResponseType.ServermessageResponse, callback);
    }

    @Override
    public void updatePassword(String oldPassword, int updateAll, String newPassword, UserCallback<String> callback) {
        try {
            // update_all is sent exactly as the int the caller passed.
            JSONObject json = new JSONObject().put("old_password", oldPassword).put("update_all", updateAll).put("new_password", newPassword);
            requestAPI(api().updatePassword(body(json)), ResponseType.UpdatePasswordResponse, callback);
        } catch (Exception e) {
            callback.onFailure(new Error(Constants.API_REQUEST_FAILED, e.getMessage()));
        }
    }

    @Override
    public void updateUserDisplayPreference(String preference, UserCallback<String> callback) {
        try {
            requestAPI(api().updateUserDisplayPreferences(body(new JSONObject().put("display_language", preference))),
                    ResponseType.UserLanguagePreferenceResponse, callback);
        } catch (Exception e) {
            callback.onFailure(new Error(Constants.API_REQUEST_FAILED, e.getMessage()));
        }
    }

    @Override
    public void sendNotificationToken(String token, String notificationType, Device deviceType, UserCallback<String> callback) {
        try {
            // A null deviceType throws NullPointerException, which the catch turns into a failure;
            // os_version is the device's Android release string, for example "13".
            JSONObject json = new JSONObject().put("token", token).put("type", notificationType)
                    .put("device_id", deviceType.getValue()).put("os_version", Build.VERSION.RELEASE);
            requestAPI(api().sendNotificationToken(body(json)), ResponseType.NotificationTokenResponse, callback);
        } catch (Exception e) {
            callback.onFailure(new Error(Constants.API_REQUEST_FAILED, e.getMessage()));
        }
    }

    /**
     * T is not checked against responseType: the type chosen by DataHelper.typeOf must match what
     * the callback expects, or the mismatch shows only when the callback uses the value.
     */
    private <T> void requestAPI(Call<JsonObject> call, ResponseType responseType, final UserCallback<T> callback) {
        // Adapts ApiRequest.Result to UserCallback one for one, passing the context and preference
        // manager along with the call.
        ApiRequest.enqueue(mContext, preferenceManager, call, DataHelper.typeOf(responseType), new ApiRequest.Result<T>() {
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

/*
 * Declares the user-account operations: OTP, login, registration, password, device linking, social
 * login, favourites, feedback and preference calls. Every method returns void and delivers its
 * outcome through a UserCallback<T>, whose T fixes the result type: User for login and
 * registration, String for simple acknowledgements, and lists for devices and favourites. Callers
 * must therefore wait for onSuccess or onFailure rather than for a return value.
 */
package com.evberen.ottsdk.managers.User;

import com.evberen.ottsdk.enums.Device;
import com.evberen.ottsdk.model.OTP;
import com.evberen.ottsdk.model.Section;
import com.evberen.ottsdk.model.User;
import com.evberen.ottsdk.model.user.UserLinkedDevices;

import java.util.List;

public interface UserManager {

    void generateOTP(String phoneNumber , String email , UserCallback<OTP> callback);


    void login(String email, String password,UserCallback<User> callback);

    void loginWithOTP(String phoneNumber , int otpID , UserCallback<User> callback);

    /**
     * The Enc variants take the same kind of data as their plain counterparts; here an otp is
     * passed alongside the registration fields.
     */
    void registerUserEnc(String fName,
                      String lName,
                      String pwd,
                      String email,
                      String phoneNumber,
                      String otp,
                      UserCallback<User> callback);

    /**
     * The registerUser overloads differ by the number of String arguments, and this one puts names
     * first. The six-String overload puts email and mobile first, so a caller switching overloads
     * must reorder its arguments.
     */
    void registerUser(String fName,
                      String lName,
                      String password,
                      String email,
                      String phoneNumber,
                      UserCallback<User> callback);

    /**
     * With only four Strings, this form takes no phone number.
     */
    void registerUser(String fName,
                      String lName,
                      String password,
                      String email,
                      UserCallback<User> callback);

    /**
     * Takes the email and mobile number first, as the sign-up screen passes them.
     */
    void registerUser(String email,
                      String mobileNumber,
                      String password,
                      String fName,
                      String lName,
                      String mid,
                      UserCallback<User> callback);

    /**
     * transactionId is a boxed Long, so null is accepted at compile time.
     */
    void resendOTP(Long transactionId,UserCallback<String> callback);

    void changePasswordEnc(String mobileNumber, String email, String authCode, final UserCallback<String> callback);

    void changePassword(String email, String oldPassword, String newPassword, final UserCallback<String> callback);

    void getUserLinkedDevices(UserCallback<List<UserLinkedDevices>> callback);

    /**
     * The app device id is text while the partner device id is an int.
     */
    void delinkUserDevice(String appDeviceId, int partnerDeviceId,UserCallback<String> callback);

    void doSocialLoginEnc(String email,
                      String socialId,
                      int socialType,
                      UserCallback<User> callback);

    /**
     * socialType is an int here but a String in the registerWithSocialLogin methods, so callers
     * convert between the two forms.
     */
    void doSocialLogin(String email,
                       String socialId,
                       int socialType,
                       UserCallback<User> callback);

    void registerWithSocialLogin(String fName,
                       String lName,
                       String email,
                       String socialId,
                       String socialType,
                       UserCallback<User> callback);

    void registerWithSocialLoginEnc(String fName,
                                 String lName,
                                 String email,
                                 String socialId,
                                 String socialType,
                                 UserCallback<User> callback);

    void loginEnc(String phoneNumber, String otp, UserCallback<User> callback);

    void logout(UserCallback<String> callback);

    /**
     * The OTP is passed as an int, so a code typed as 0123 arrives as 123; leading zeros are not
     * carried by the value.
     */
    void verifyMobileOTP(String sdi , int  mobileOtp ,UserCallback<String> callback);

    void verifyEmailOTP(String sdi , int  emailOtp ,UserCallback<String> callback);

    void submitUserFeedback(String appname , int rating , String review  ,UserCallback<String> callback);

    void getUserInfo(final UserCallback<User> callback);

    void updateUserPreferences(String playerData, UserCallback<String> callback);

    void getUserFavourites(final UserCallback<List<Section.SectionData>> callback);

    void addUserFavourite(String contenId, UserCallback<String> callback);

    void removeUserFavourite(String contenId, UserCallback<String> callback);

    void updatePassword(String oldPassword,int updateAll,String newPassword,final UserCallback<String> callback);
    void updateUserDisplayPreference(String preference, UserCallback<String> callback);

    /**
     * The device type is the SDK's Device enum rather than the numeric id stored elsewhere.
     */
    void sendNotificationToken(String token, String notificationType, Device deviceType, UserCallback<String> callback);
    /**
     * Nested interfaces are implicitly static, so callers implement UserManager.UserCallback
     * without an enclosing instance. onFailure names the SDK's Error model in full because an
     * unqualified Error here would resolve to java.lang.Error.
     */
    interface UserCallback<T> {
        void onSuccess(T T);

        void onFailure(com.evberen.ottsdk.model.Error error);
    }
}

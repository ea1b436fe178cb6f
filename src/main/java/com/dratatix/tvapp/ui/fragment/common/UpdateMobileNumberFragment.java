/*
 * Two-step phone verification on a numeric on-screen keyboard: a number step and a code step,
 * shown one at a time. The visibility of otpLayout is the current step, read by both the buttons
 * and the keyboard. sendOTP moves to the code step only after the SDK sends a code, and verifyOTP
 * finishes the activity on success. callAPI keeps one request out at a time. The host must be a
 * FragmentHelperActivity, since onActivityCreated casts to it.
 */
package com.dratatix.tvapp.ui.fragment.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratatix.tvapp.R;
import com.dratatix.tvapp.enums.DialogType;
import com.dratatix.tvapp.enums.ScreenType;
import com.dratatix.tvapp.ui.activity.FragmentHelperActivity;
import com.dratatix.tvapp.ui.fragment.BaseFragment;
import com.dratatix.tvapp.util.Constants;
import com.dratatix.tvapp.util.NavigationUtils;
import com.dratatix.tvapp.util.PreferenceUtils;
import com.dratatix.tvapp.util.UiUtils;
import com.dratatix.tvapp.util.Utils;
import com.evberen.keyboard.KeyboardHelper;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.managers.Preferences.PreferenceManager;
import com.evberen.ottsdk.managers.User.UserManager;
import com.evberen.ottsdk.model.Country;
import com.evberen.ottsdk.model.OTP;

import java.util.HashMap;
import java.util.List;

/**
 * Mobile number verification. MOBILE_VERIFY sends a code to the signed-in user's number at once;
 * UPDATE_MOBILE and GET_OTP_FOR_LEBARA first take a number (sent with the country's ISD code and
 * no plus sign, as sign up does). A verified code returns RESULT_OK to the caller.
 */
public class UpdateMobileNumberFragment extends BaseFragment implements KeyboardHelper.OnKeyClickListener {
    private Activity mActivity;
    private View view;
    private ScreenType mScreenType;
    private TextView countryMobileCode, mobileNumberField, mobileNumberErrorField, otpMessage, otpField, otpErrorField, inputFieldHint;
    private View mobileNumberLayout, otpLayout;
    private Button action_left, action_right;
    /**
     * isdCode holds the country's ISD code as digits with no plus. verifyNumber is the full number
     * a code was last sent to, and verifyOTP sends it back with the code.
     */
    private String isdCode, verifyNumber;
    /**
     * False while a generate or verify request is out; sendOTP and verifyOTP return at once while
     * it is false.
     */
    private boolean callAPI = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
        // A missing arguments bundle, or any other failure while reading the screen type, falls
        // back to UPDATE_MOBILE.
        try {
            mScreenType = ScreenType.getType(getArguments().getString(Constants.SCREEN_TYPE));
        } catch (Exception e) {
            mScreenType = ScreenType.UPDATE_MOBILE;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_update_mobile_number, container, false);
        return view;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initBasicViews(view);
        setOnKeyClickListener(this);
        countryMobileCode = view.findViewById(R.id.countryMobileCode);
        mobileNumberField = view.findViewById(R.id.mobileNumberField);
        mobileNumberErrorField = view.findViewById(R.id.mobileNumberErrorField);
        mobileNumberLayout = view.findViewById(R.id.mobileNumberLayout);
        otpLayout = view.findViewById(R.id.otpLayout);
        otpMessage = view.findViewById(R.id.otpMessage);
        otpField = view.findViewById(R.id.otpField);
        otpErrorField = view.findViewById(R.id.otpErrorField);
        inputFieldHint = view.findViewById(R.id.inputFieldHint);
        action_left = view.findViewById(R.id.action_left);
        action_right = view.findViewById(R.id.action_right);

        // 1 = numeric keyboard
        RecyclerView numericKeyboard = UiUtils.getKeyBoardHelperWithCustomKeyBoardColors(mActivity, this).requestKeyboard(1);
        ((LinearLayout) view.findViewById(R.id.keyboardView)).addView(numericKeyboard);
        // The keyboard takes the first focus, so the remote can type straight away.
        numericKeyboard.requestFocus();

        PreferenceManager preferenceManager = OttSDK.getInstance().getPreferenceManager();
        List<Country> countries = preferenceManager.getCountriesList();
        PreferenceUtils preferenceUtils = PreferenceUtils.instance(mActivity);
        String countryName = preferenceUtils.getStringPreference("pref_key_country_name");
        if (countryName.isEmpty()) { countryName = preferenceManager.getLocationCountryName(); }
        String countryCode = preferenceUtils.getStringPreference("pref_key_country_code");
        if (countryCode.isEmpty()) { countryCode = preferenceManager.getLocationCountryCode(); }
        // Finds the current country and turns its ISD code into a string by concatenation. For
        // example, an ISD code of 55 gives isdCode "55" and the label "+55".
        isdCode = countries.get(Utils.getCountryObjectIndex(countries, countryName, countryCode)).getIsdCode() + "";
        countryMobileCode.setText("+" + isdCode);

        action_left.setOnClickListener(actionOnClickListener);
        action_right.setOnClickListener(actionOnClickListener);
        ((FragmentHelperActivity) mActivity).hideProgressBar();

        // MOBILE_VERIFY skips the number step and asks for a code for the logged-in user's stored
        // phone number right away.
        if (mScreenType == ScreenType.MOBILE_VERIFY) {
            sendOTP(preferenceManager.getLoggedUser().getPhoneNumber());
        } else {
            showMobileNumberStep();
        }
    }

    /**
     * Number step: shows the number layout, hides the code layout and labels the buttons cancel
     * and get code.
     */
    private void showMobileNumberStep() {
        mobileNumberLayout.setVisibility(View.VISIBLE);
        otpLayout.setVisibility(View.GONE);
        inputFieldHint.setText(getString(R.string.enter_your_mobile));
        action_left.setText(getString(R.string.action_cancel));
        action_right.setText(getString(R.string.action_get_otp));
    }

    @SuppressLint("SetTextI18n")
    private void showOTPStep() {
        mobileNumberLayout.setVisibility(View.GONE);
        otpLayout.setVisibility(View.VISIBLE);
        // The code field is emptied each time, so going back and asking again never keeps an old
        // code.
        otpField.setText("");
        otpMessage.setText(getString(R.string.otp_sent_to_mobile, "+" + verifyNumber));
        inputFieldHint.setText(getString(R.string.enter_otp));
        // In MOBILE_VERIFY there is no number step to return to, so the left button reads cancel.
        action_left.setText(getString(mScreenType == ScreenType.MOBILE_VERIFY ? R.string.action_cancel : R.string.action_previous));
        action_right.setText(getString(R.string.action_verify));
    }

    /**
     * Asks the SDK to send a code to number. Only on success is number stored in verifyNumber and
     * the code step shown, so a failure leaves the screen on its current step with a failure
     * dialog.
     */
    private void sendOTP(final String number) {
        if (!callAPI) {
            return;
        }
        // Cleared before the call and set again in both callbacks, so repeated presses while
        // waiting send one request.
        callAPI = false;
        showProgress(true);
        OttSDK.getInstance().getUserManager().generateOTP(number, null, new UserManager.UserCallback<OTP>() {
            @Override
            public void onSuccess(OTP otp) {
                callAPI = true;
                showProgress(false);
                verifyNumber = number;
                showOTPStep();
            }

            @Override
            public void onFailure(com.evberen.ottsdk.model.Error error) {
                callAPI = true;
                showFailure(error.getMessage());
            }
        });
    }

    private void verifyOTP() {
        String otp = otpField.getText().toString();
        // An empty code shows the error and sends nothing. This check runs before the callAPI
        // guard, so the error also shows while a request is out.
        if (otp.isEmpty()) {
            otpErrorField.setVisibility(View.VISIBLE);
            return;
        }
        otpErrorField.setVisibility(View.INVISIBLE);
        if (!callAPI) {
            return;
        }
        callAPI = false;
        showProgress(true);
        // The field holds only digits, because onKeyClick appends nothing else, so it parses to
        // the int the SDK call takes.
        OttSDK.getInstance().getUserManager().verifyMobileOTP(verifyNumber, Integer.parseInt(otp), new UserManager.UserCallback<String>() {
            @Override
            public void onSuccess(String message) {
                // callAPI is not reset here because the activity finishes with RESULT_OK.
                mActivity.setResult(Activity.RESULT_OK);
                mActivity.finish();
            }

            @Override
            public void onFailure(com.evberen.ottsdk.model.Error error) {
                callAPI = true;
                showFailure(error.getMessage());
            }
        });
    }

    /**
     * Hides the progress and shows the message in the failure popup dialog; the step on screen
     * stays as it was.
     */
    private void showFailure(String message) {
        showProgress(false);
        HashMap<String, String> data = new HashMap<>();
        data.put("dialog_key_message", message);
        NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_FAILURE_POPUP, data, null);
    }

    private final View.OnClickListener actionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The visible layout tells which step is on screen, so no separate step field is kept.
            boolean onOTPStep = otpLayout.getVisibility() == View.VISIBLE;
            switch (v.getId()) {
                case R.id.action_left:
                    // Left goes back from the code step to the number step, except in
                    // MOBILE_VERIFY. In every other case it finishes without setting a result, so
                    // the caller gets Activity.RESULT_CANCELED.
                    if (onOTPStep && mScreenType != ScreenType.MOBILE_VERIFY) {
                        showMobileNumberStep();
                    } else {
                        mActivity.finish();
                    }
                    break;
                case R.id.action_right:
                    if (onOTPStep) {
                        verifyOTP();
                    } else {
                        String mobileNumber = mobileNumberField.getText().toString();
                        // The typed number must lie between the minimum and maximum lengths from
                        // resources, both ends included.
                        if (mobileNumber.length() < getResources().getInteger(R.integer.mobile_number_length_min) || mobileNumber.length() > getResources().getInteger(R.integer.mobile_number_length_max)) {
                            mobileNumberErrorField.setVisibility(View.VISIBLE);
                        } else {
                            mobileNumberErrorField.setVisibility(View.INVISIBLE);
                            // The ISD code is put in front with no plus. For example, isdCode "55"
                            // and a typed 123456789 send 55123456789, and the code step then shows
                            // +55123456789.
                            sendOTP(isdCode + mobileNumber);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onKeyClick(Keyboard.Key key) {
        // Typing goes to whichever field the current step shows, capped by that step's own maximum
        // length.
        TextView field = otpLayout.getVisibility() == View.VISIBLE ? otpField : mobileNumberField;
        int maxLength = getResources().getInteger(otpLayout.getVisibility() == View.VISIBLE ? R.integer.otp_length_max : R.integer.mobile_number_length_max);
        String text = field.getText().toString();
        switch (key.codes[0]) {
            case Keyboard.KEYCODE_DELETE:
                // Delete removes the last character and does nothing on an empty field.
                if (text.length() > 0) {
                    field.setText(text.substring(0, text.length() - 1));
                }
                break;
            // Key code 123124 empties the field.
            case 123124:
                field.setText("");
                break;
            default:
                // Only single-digit labels are appended, and only below the maximum. With a
                // maximum of 10, for example, an eleventh digit is dropped.
                if (key.label != null && key.label.toString().matches("[0-9]") && text.length() < maxLength) {
                    field.setText(text + key.label);
                }
        }
    }
}

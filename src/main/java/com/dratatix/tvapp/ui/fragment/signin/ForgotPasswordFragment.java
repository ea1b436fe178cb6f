/*
 * Runs a two-step flow in one layout: first the user-name step with the e-mail keyboard, then the
 * code step with the numeric keyboard. The visibility of otpLayout marks the current step for both
 * the buttons and the key handler. requestOTP validates the entry and decides which of
 * mobileNumber and email is set. resetPassword reuses that pair with the typed code, so the reset
 * goes to the same identity the code was sent to. callAPI blocks a second request while one is
 * pending, and input arrives through onKeyClick from the on-screen keyboards built here.
 */
package com.dratatix.tvapp.ui.fragment.signin;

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
import com.dratatix.tvapp.ui.activity.FragmentHelperActivity;
import com.dratatix.tvapp.ui.fragment.BaseFragment;
import com.dratatix.tvapp.ui.interfaces.DialogListener;
import com.dratatix.tvapp.util.NavigationUtils;
import com.dratatix.tvapp.util.PreferenceUtils;
import com.dratatix.tvapp.util.UiUtils;
import com.dratatix.tvapp.util.Utils;
import com.evberen.keyboard.KeyboardHelper;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.managers.User.UserManager;
import com.evberen.ottsdk.model.OTP;

import java.util.HashMap;

/**
 * Password reset, opened over sign in. The e-mail or mobile number (typing only digits switches
 * to mobile, sent with the ISD code of sign in) gets a code; the code is sent back with it and
 * the server resets the password. The server's message is shown, then the screen closes.
 */
public class ForgotPasswordFragment extends BaseFragment implements KeyboardHelper.OnKeyClickListener {
    private Activity mActivity;
    private View view;
    private TextView userNameField, userNameErrorField, countryMobileCode, otpMessage, otpField, otpErrorField, inputFieldHint;
    private View countryCodeContainer, otpLayout;
    private Button action_left, action_right;
    private LinearLayout keyboardView;
    private RecyclerView emailKeyboard, numericKeyboard;
    /**
     * After a valid requestOTP, exactly one of these is non-null; the other is passed to the SDK
     * as null.
     */
    private String mobileNumber, email;
    /**
     * False from the moment a request is sent until its reply arrives. After a successful reset it
     * stays false.
     */
    private boolean callAPI = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        return view;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initBasicViews(view);
        setOnKeyClickListener(this);
        userNameField = view.findViewById(R.id.userNameField);
        userNameErrorField = view.findViewById(R.id.userNameErrorField);
        countryCodeContainer = view.findViewById(R.id.countryCodeContainer);
        countryMobileCode = view.findViewById(R.id.countryMobileCode);
        otpLayout = view.findViewById(R.id.otpLayout);
        otpMessage = view.findViewById(R.id.otpMessage);
        otpField = view.findViewById(R.id.otpField);
        otpErrorField = view.findViewById(R.id.otpErrorField);
        inputFieldHint = view.findViewById(R.id.inputFieldHint);
        action_left = view.findViewById(R.id.action_left);
        action_right = view.findViewById(R.id.action_right);
        keyboardView = view.findViewById(R.id.keyboardView);

        // 3 = e-mail keyboard, 1 = numeric keyboard
        emailKeyboard = UiUtils.getKeyBoardHelperWithCustomKeyBoardColors(mActivity, this).requestKeyboard(3);
        // Both keyboards are built once here and swapped in and out of keyboardView by the two
        // step methods.
        numericKeyboard = UiUtils.getKeyBoardHelperWithCustomKeyBoardColors(mActivity, this).requestKeyboard(1);
        // Sign in has stored the ISD code of the country it shows.
        countryMobileCode.setText("+" + PreferenceUtils.instance(mActivity).getStringPreference("pref_key_mobile_code"));

        // One listener serves both buttons; what each button does depends on the step.
        action_left.setOnClickListener(actionOnClickListener);
        action_right.setOnClickListener(actionOnClickListener);
        showUserNameStep();
        ((FragmentHelperActivity) mActivity).hideProgressBar();
    }

    /**
     * Going back keeps the typed user name, so Previous lets the user correct it and request a new
     * code.
     */
    private void showUserNameStep() {
        otpLayout.setVisibility(View.GONE);
        keyboardView.removeAllViews();
        keyboardView.addView(emailKeyboard);
        emailKeyboard.requestFocus();
        inputFieldHint.setText(getString(R.string.enter_your_email_or_mobile));
        action_left.setText(getString(R.string.action_cancel));
        action_right.setText(getString(R.string.action_get_otp));
    }

    private void showOTPStep() {
        otpLayout.setVisibility(View.VISIBLE);
        // The code field is emptied each time this step is entered, so a code typed for an earlier
        // request is not sent again.
        otpField.setText("");
        otpMessage.setText(getString(R.string.otp_sent_to, userNameField.getText().toString()));
        keyboardView.removeAllViews();
        keyboardView.addView(numericKeyboard);
        numericKeyboard.requestFocus();
        inputFieldHint.setText(getString(R.string.enter_otp));
        action_left.setText(getString(R.string.action_previous));
        action_right.setText(getString(R.string.action_reset_password));
    }

    private boolean isMobileNumber() {
        // True only for one or more digits. An empty field counts as e-mail and so fails the
        // e-mail check.
        return userNameField.getText().toString().matches("[0-9]+");
    }

    private void requestOTP() {
        String userName = userNameField.getText().toString();
        if (isMobileNumber()) {
            // Both length bounds are inclusive resource integers, so a number exactly the minimum
            // or maximum length passes.
            if (userName.length() < getResources().getInteger(R.integer.mobile_number_length_min) || userName.length() > getResources().getInteger(R.integer.mobile_number_length_max)) {
                userNameErrorField.setText(getString(R.string.error_valid_mobile_number));
                userNameErrorField.setVisibility(View.VISIBLE);
                return;
            }
            // The stored ISD code is prefixed without the plus sign shown on screen, so code 44
            // and digits 700 give 44700.
            mobileNumber = PreferenceUtils.instance(mActivity).getStringPreference("pref_key_mobile_code") + userName;
            email = null;
        } else {
            if (!Utils.validateEmail(userName)) {
                userNameErrorField.setText(getString(R.string.errorWrongEmailField));
                userNameErrorField.setVisibility(View.VISIBLE);
                return;
            }
            mobileNumber = null;
            email = userName;
        }
        // Validation errors show even while a request is pending, because the callAPI check comes
        // after them.
        userNameErrorField.setVisibility(View.INVISIBLE);
        if (!callAPI) {
            return;
        }
        callAPI = false;
        showProgress(true);
        // On success the progress is hidden and the code step is shown. On failure, showMessage
        // hides the progress and the user stays on this step to retry.
        OttSDK.getInstance().getUserManager().generateOTP(mobileNumber, email, new UserManager.UserCallback<OTP>() {
            @Override
            public void onSuccess(OTP otp) {
                callAPI = true;
                showProgress(false);
                showOTPStep();
            }

            @Override
            public void onFailure(com.evberen.ottsdk.model.Error error) {
                callAPI = true;
                showMessage(error.getMessage(), null);
            }
        });
    }

    private void resetPassword() {
        String otp = otpField.getText().toString();
        // Only emptiness is checked here; the digit limit is enforced while typing.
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
        OttSDK.getInstance().getUserManager().changePasswordEnc(mobileNumber, email, otp, new UserManager.UserCallback<String>() {
            @Override
            public void onSuccess(String message) {
                // The popup's button goes back and closes the screen. callAPI is not reset, so no
                // further reset can be sent before the screen closes.
                showMessage(message, new DialogListener() {
                    @Override
                    public void onButtonClicked(Button button) {
                        mActivity.onBackPressed();
                    }

                    @Override
                    public void onDismiss() {
                    }
                });
            }

            @Override
            public void onFailure(com.evberen.ottsdk.model.Error error) {
                callAPI = true;
                showMessage(error.getMessage(), null);
            }
        });
    }

    /**
     * Passing a listener selects the plain message popup, used for success; without one the
     * failure popup is shown. Progress is hidden in both cases, which is why the failure callbacks
     * call only this method.
     */
    private void showMessage(String message, DialogListener listener) {
        showProgress(false);
        HashMap<String, String> data = new HashMap<>();
        data.put("dialog_key_message", message);
        NavigationUtils.showDialog(getActivity(), listener == null ? DialogType.DIALOG_FAILURE_POPUP : DialogType.DIALOG_POPUP_MESSAGE, data, listener);
    }

    private final View.OnClickListener actionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Read at click time, so each button follows the step the user currently sees.
            boolean onOTPStep = otpLayout.getVisibility() == View.VISIBLE;
            switch (v.getId()) {
                case R.id.action_left:
                    if (onOTPStep) {
                        showUserNameStep();
                    } else {
                        mActivity.onBackPressed();
                    }
                    break;
                case R.id.action_right:
                    if (onOTPStep) {
                        resetPassword();
                    } else {
                        requestOTP();
                    }
                    break;
            }
        }
    };

    @Override
    public void onKeyClick(Keyboard.Key key) {
        boolean onOTPStep = otpLayout.getVisibility() == View.VISIBLE;
        TextView field = onOTPStep ? otpField : userNameField;
        String text = field.getText().toString();
        // The first code of the key decides the action.
        switch (key.codes[0]) {
            case Keyboard.KEYCODE_DELETE:
                // Removes the last character; on an empty field the key does nothing.
                if (text.length() > 0) {
                    field.setText(text.substring(0, text.length() - 1));
                }
                break;
            // This code empties the field on either step. Shift and the two codes below it change
            // nothing.
            case 123124:
                field.setText("");
                break;
            case Keyboard.KEYCODE_SHIFT:
            case 123123:
            case 123125:
                break;
            case 54319:
            case 54320:
            case 54321:
                // e-mail domain keys replace any domain already typed
                if (!onOTPStep) {
                    // With "ab@x", the text up to the last '@' is kept and the label is appended,
                    // giving "ab" plus the label. With no '@', or an '@' only at index 0, the
                    // label is appended to the whole text.
                    field.setText((text.lastIndexOf('@') > 0 ? text.substring(0, text.lastIndexOf('@')) : text) + key.label);
                }
                break;
            default:
                // On the user-name step any label is appended. On the code step a key adds a
                // single digit, and only while the code is shorter than otp_length_max.
                if (!onOTPStep) {
                    field.setText(text + key.label);
                } else if (key.label != null && key.label.toString().matches("[0-9]") && text.length() < getResources().getInteger(R.integer.otp_length_max)) {
                    field.setText(text + key.label);
                }
        }
        if (!onOTPStep) {
            // The +ISD code is shown only while the entry is all digits, the same test requestOTP
            // uses to send a mobile number.
            countryCodeContainer.setVisibility(isMobileNumber() ? View.VISIBLE : View.GONE);
        }
    }
}

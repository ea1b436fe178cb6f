/*
 * Runs the code-entry screen: the user types the code on an on-screen numeric keypad and submits
 * it with the action buttons. onActivityCreated looks up the views, adds the keypad and reads the
 * logged user's phone number and email from the SDK preferences. Both resend and verify reuse
 * those two fields. Keypad presses go to onKeyClick, which edits otpField. The two buttons share
 * one click listener that picks resend or verify by view id. A failure from either SDK call ends
 * in showFailure, which hides the progress and opens a failure dialog.
 */
package com.dratatix.tvapp.ui.fragment.signup;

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
import com.dratatix.tvapp.util.NavigationUtils;
import com.dratatix.tvapp.util.UiUtils;
import com.evberen.keyboard.KeyboardHelper;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.managers.User.UserManager;
import com.evberen.ottsdk.model.OTP;
import com.evberen.ottsdk.model.User;

import java.util.HashMap;

/**
 * Verifies the mobile number of the user who has just signed up, with the code the server sent
 * at sign up (Resend asks for a new one). A verified code goes home, as Back does.
 */
public class OTPVerificationFragment extends BaseFragment implements KeyboardHelper.OnKeyClickListener {
    private Activity mActivity;
    private View view;
    private TextView otpMessage, otpField, otpErrorField;
    private Button action_left, action_right;
    private String phoneNumber, email;
    /**
     * Stops a second verification request while one is pending. It is cleared before the call and
     * set back only on failure, so after a success it stays false while the activity finishes.
     */
    private boolean callVerifyAPI = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached because later steps, including the SDK callbacks, use mActivity rather than
        // calling getActivity again.
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_otp_verification, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the inflated view exists when the child views are looked up
        // below.
        initBasicViews(view);
        setOnKeyClickListener(this);
        otpMessage = view.findViewById(R.id.otpMessage);
        otpField = view.findViewById(R.id.otpField);
        otpErrorField = view.findViewById(R.id.otpErrorField);
        action_left = view.findViewById(R.id.action_left);
        action_right = view.findViewById(R.id.action_right);

        // 1 = numeric keyboard
        RecyclerView numericKeyboard = UiUtils.getKeyBoardHelperWithCustomKeyBoardColors(mActivity, this).requestKeyboard(1);
        ((LinearLayout) view.findViewById(R.id.keyboardView)).addView(numericKeyboard);
        // Focus starts on the keypad, so D-pad input lands on the keys as soon as the screen
        // opens.
        numericKeyboard.requestFocus();

        User user = OttSDK.getInstance().getPreferenceManager().getLoggedUser();
        // Read once here; every later resend and verify call sends these same values.
        phoneNumber = user.getPhoneNumber();
        email = user.getEmail();
        // The "+" is added only to the displayed text; the SDK calls receive phoneNumber without
        // it.
        otpMessage.setText(getString(R.string.otp_sent_to_mobile, "+" + phoneNumber));

        ((TextView) view.findViewById(R.id.inputFieldHint)).setText(getString(R.string.enter_otp));
        action_left.setText(getString(R.string.action_resend_otp));
        action_right.setText(getString(R.string.action_verify));
        action_left.setOnClickListener(actionOnClickListener);
        action_right.setOnClickListener(actionOnClickListener);
        ((FragmentHelperActivity) mActivity).hideProgressBar();
    }

    /**
     * Asks the SDK for a new code for the stored number and email. On success it only hides the
     * progress, because the Resend click has already emptied the field.
     */
    private void sendOTP() {
        showProgress(true);
        OttSDK.getInstance().getUserManager().generateOTP(phoneNumber, email, new UserManager.UserCallback<OTP>() {
            @Override
            public void onSuccess(OTP otp) {
                showProgress(false);
            }

            @Override
            public void onFailure(com.evberen.ottsdk.model.Error error) {
                // showFailure also turns the progress off, so both outcomes end with it hidden.
                showFailure(error.getMessage());
            }
        });
    }

    /**
     * Checks that the field is not empty, then sends the code unless a request is already pending.
     * The empty check comes before the pending check, so an empty field always shows the error.
     */
    private void verifyOTP() {
        String otp = otpField.getText().toString();
        if (otp.isEmpty()) {
            otpErrorField.setVisibility(View.VISIBLE);
            return;
        }
        // The error is hidden before the pending check, so a repeat click during a request still
        // clears an earlier error.
        otpErrorField.setVisibility(View.INVISIBLE);
        if (!callVerifyAPI) {
            return;
        }
        callVerifyAPI = false;
        showProgress(true);
        // onKeyClick adds only single digits, so parseInt sees digits only. Leading zeros are
        // dropped: "0123" is sent as 123.
        OttSDK.getInstance().getUserManager().verifyMobileOTP(phoneNumber, Integer.parseInt(otp), new UserManager.UserCallback<String>() {
            @Override
            public void onSuccess(String message) {
                NavigationUtils.navigateToHome(mActivity);
                mActivity.finish();
            }

            @Override
            public void onFailure(com.evberen.ottsdk.model.Error error) {
                // Reset so the user can submit again after a failed check.
                callVerifyAPI = true;
                showFailure(error.getMessage());
            }
        });
    }

    /**
     * Turns off the progress, then opens the failure popup with the message under
     * "dialog_key_message" and no listener.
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
            switch (v.getId()) {
                case R.id.action_left:
                    // The field is emptied before the request, so a code typed for the earlier
                    // send is not submitted afterwards.
                    otpField.setText("");
                    sendOTP();
                    break;
                case R.id.action_right:
                    verifyOTP();
                    break;
            }
        }
    };

    @Override
    public void onKeyClick(Keyboard.Key key) {
        String otp = otpField.getText().toString();
        // codes[0] is the key's primary code, and the branch is chosen from it alone.
        switch (key.codes[0]) {
            case Keyboard.KEYCODE_DELETE:
                if (otp.length() > 0) {
                    // Removes the last character; an empty field is left as it is.
                    otpField.setText(otp.substring(0, otp.length() - 1));
                }
                break;
            case 123124:
                // This key empties the whole field in one press.
                otpField.setText("");
                break;
            default:
                // Only digits make up a code.
                if (key.label != null && key.label.toString().matches("[0-9]")
                        && otp.length() < getResources().getInteger(R.integer.otp_length_max)) {
                    // The length cap comes from the otp_length_max resource. With a value of 6, a
                    // seventh digit press is ignored.
                    otpField.setText(otp + key.label);
                }
        }
    }
}

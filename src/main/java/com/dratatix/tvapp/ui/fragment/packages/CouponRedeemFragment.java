/*
 * Builds the coupon screen in onCreateView: reads the purchase id from the arguments, adds the
 * keyboard and wires the apply and back buttons. Each key press edits couponCodeField through
 * onKeyClick and hides the error line. applyCoupon sends the trimmed code. Its callbacks either
 * hand the result to the target fragment through onActivityResult and pop the back stack, or show
 * the error under the field with focus back on the keyboard.
 */
package com.dratatix.tvapp.ui.fragment.packages;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratatix.tvapp.R;
import com.dratatix.tvapp.ui.fragment.BaseFragment;
import com.dratatix.tvapp.util.Constants;
import com.dratatix.tvapp.util.UiUtils;
import com.evberen.keyboard.KeyboardHelper;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.managers.Payment.PaymentManager;
import com.evberen.ottsdk.model.payments.AppliedCoupon;

import java.util.Collections;

/**
 * Coupon code entry over the coupon screen. The code is typed on the on-screen keyboard and applied
 * to the selected package through the cart call. A valid code goes back to the target fragment as
 * PACKAGE_COUPON_APPLIED (the AppliedCoupon amounts) and PACKAGE_COUPON_CODE, and this screen
 * leaves the back stack. A refused code shows the server's message and the screen stays.
 */
public class CouponRedeemFragment extends BaseFragment implements KeyboardHelper.OnKeyClickListener {

    private View fragmentView;
    private TextView couponCodeField;
    private TextView couponCodeErrorField;
    private RecyclerView qwertyKeyboard;
    private AppCompatButton action_apply_coupon;
    /**
     * The package id sent with the coupon. It stays 0 when there are no arguments, and
     * Bundle.getInt also gives 0 for a missing key.
     */
    private int mPurchaseId;
    /**
     * True while an applyCoupon request is out; both callbacks reset it.
     */
    private boolean isApplying = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.us_fragment_package_coupon_redeem, container, false);
        initBasicViews(fragmentView);
        setOnKeyClickListener(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mPurchaseId = bundle.getInt(Constants.PACKAGE_SELECTED_PURCHASE_ID);
        }
        couponCodeField = fragmentView.findViewById(R.id.couponCodeField);
        couponCodeErrorField = fragmentView.findViewById(R.id.couponCodeErrorField);
        action_apply_coupon = fragmentView.findViewById(R.id.action_apply_coupon);
        AppCompatButton action_back_button = fragmentView.findViewById(R.id.action_back_button);

        qwertyKeyboard = UiUtils.getKeyBoardHelperWithCustomKeyBoardColors(getActivity(), this).requestKeyboard(2);
        ((LinearLayout) fragmentView.findViewById(R.id.keyboardView)).addView(qwertyKeyboard);
        // Focus goes to the keyboard once it is laid out, as on the card form.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs after Constants.DEFAULT_WAIT_300 milliseconds on the main thread's handler,
                // because this fragment's view is not yet attached while onCreateView runs.
                qwertyKeyboard.requestFocus();
            }
        }, Constants.DEFAULT_WAIT_300);

        action_apply_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyCoupon();
            }
        });
        action_back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves through the activity's back handling, so no result reaches the
                // target fragment.
                getActivity().onBackPressed();
            }
        });
        // Up from either button goes back to the keyboard.
        View.OnKeyListener toKeyboard = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the press of up is consumed. Every other key, and the release of up, keeps
                // the default focus handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    qwertyKeyboard.requestFocus();
                    return true;
                }
                return false;
            }
        };
        action_apply_coupon.setOnKeyListener(toKeyboard);
        action_back_button.setOnKeyListener(toKeyboard);
        return fragmentView;
    }

    @Override
    public void onKeyClick(Keyboard.Key key) {
        String code = couponCodeField.getText().toString();
        switch (key.codes[0]) {
            // Shift and key code 123123 leave the field unchanged.
            case Keyboard.KEYCODE_SHIFT:
            case 123123:
                break;
            case Keyboard.KEYCODE_DELETE:
                if (code.length() > 0) {
                    couponCodeField.setText(code.substring(0, code.length() - 1));
                }
                break;
            // Code 32 appends a space; the trim in applyCoupon later drops spaces at either end.
            case 32:
                couponCodeField.setText(code + " ");
                break;
            default:
                // Any other key appends its label.
                couponCodeField.setText(code + key.label);
                break;
        }
        // Every key hides the error line, so a message from a refused code clears once the user
        // edits.
        couponCodeErrorField.setVisibility(View.GONE);
    }

    /**
     * Sends the typed code with the selected package id. An empty code is not sent. A second press
     * while the request is out is ignored.
     */
    private void applyCoupon() {
        // Trimmed, so a code made only of spaces counts as empty. For example, "  AB12 " is sent
        // as "AB12".
        final String coupon = couponCodeField.getText().toString().trim();
        if (coupon.isEmpty()) {
            showError(getString(R.string.please_enter_coupon_code));
            return;
        }
        if (isApplying) {
            return;
        }
        isApplying = true;
        showProgress(true);
        // The single purchase id is widened to long and wrapped in a one-item list, the form the
        // SDK's cart call takes.
        OttSDK.getInstance().getPaymentManager().applyCoupon(Collections.singletonList((long) mPurchaseId), coupon,
                new PaymentManager.PaymentCallback<AppliedCoupon>() {
                    @Override
                    public void onSuccess(AppliedCoupon appliedCoupon) {
                        isApplying = false;
                        showProgress(false);
                        // If the fragment was detached while waiting, nothing is delivered and the
                        // back stack is left as it is.
                        if (getActivity() == null) {
                            return;
                        }
                        // The result goes straight to the target fragment's onActivityResult with
                        // its request code, so whoever opens this screen must set the target.
                        // Without a target the screen still closes, but nothing is delivered.
                        Fragment target = getTargetFragment();
                        if (target != null) {
                            Intent data = new Intent();
                            data.putExtra(Constants.PACKAGE_COUPON_APPLIED, appliedCoupon);
                            data.putExtra(Constants.PACKAGE_COUPON_CODE, coupon);
                            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                        }
                        // Popping removes this screen so that the target's screen shows again.
                        getActivity().getSupportFragmentManager().popBackStack();
                    }

                    @Override
                    public void onFailure(com.evberen.ottsdk.model.Error error) {
                        isApplying = false;
                        showProgress(false);
                        // The message is shown only while the fragment is still attached.
                        if (getActivity() != null) {
                            showError(error.getMessage());
                        }
                    }
                });
    }

    /**
     * Shows the message below the field and moves focus to the keyboard so the user can retype at
     * once.
     */
    private void showError(String message) {
        couponCodeErrorField.setText(message);
        couponCodeErrorField.setVisibility(View.VISIBLE);
        qwertyKeyboard.requestFocus();
    }
}

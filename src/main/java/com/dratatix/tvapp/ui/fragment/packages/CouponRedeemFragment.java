package com.dratatix.tvapp.ui.fragment.packages;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
 * Coupon entry over the coupon screen: the code is typed on the on-screen keyboard (or hardware
 * keys, through MainActivity) and applied to the selected package; the applied coupon goes back to
 * the target fragment under PACKAGE_COUPON_APPLIED_RESULT_CODE and this screen closes.
 */
public class CouponRedeemFragment extends BaseFragment implements KeyboardHelper.OnKeyClickListener {

    private TextView mCouponField;
    private TextView mErrorText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.us_fragment_coupon_redeem, container, false);
        initBasicViews(view);
        mCouponField = view.findViewById(R.id.coupon_code);
        mErrorText = view.findViewById(R.id.coupon_error);
        LinearLayout keyboardView = view.findViewById(R.id.keyboardView);
        keyboardView.addView(UiUtils.getKeyBoardHelperWithCustomKeyBoardColors(getActivity(), this).requestKeyboard(2));
        view.findViewById(R.id.action_apply_coupon).setOnClickListener(v -> applyCoupon());
        setOnKeyClickListener(this);
        return view;
    }

    @Override
    public void onKeyClick(Keyboard.Key key) {
        CharSequence code = mCouponField.getText();
        if (key.codes != null && key.codes.length > 0 && key.codes[0] == Keyboard.KEYCODE_DELETE) {
            if (code.length() > 0) {
                mCouponField.setText(code.subSequence(0, code.length() - 1));
            }
        } else if (key.label != null && (key.codes == null || key.codes.length == 0 || key.codes[0] > 0)) {
            mCouponField.setText(code.toString() + key.label);
        }
        mErrorText.setText("");
    }

    private void applyCoupon() {
        final String coupon = mCouponField.getText().toString().trim();
        if (coupon.isEmpty() || getArguments() == null) {
            return;
        }
        long packageId = getArguments().getInt(Constants.PACKAGE_SELECTED_PURCHASE_ID);
        showProgress(true);
        OttSDK.getInstance().getPaymentManager().applyCoupon(Collections.singletonList(packageId), coupon, new PaymentManager.PaymentCallback<AppliedCoupon>() {
            @Override
            public void onSuccess(AppliedCoupon appliedCoupon) {
                showProgress(false);
                if (getActivity() == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra(Constants.PACKAGE_COUPON_APPLIED, appliedCoupon);
                intent.putExtra(Constants.PACKAGE_COUPON_CODE, coupon);
                if (getTargetFragment() != null) {
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                }
                getActivity().getSupportFragmentManager().popBackStack();
            }

            @Override
            public void onFailure(com.evberen.ottsdk.model.Error error) {
                showProgress(false);
                mErrorText.setText(error.getMessage());
            }
        });
    }
}

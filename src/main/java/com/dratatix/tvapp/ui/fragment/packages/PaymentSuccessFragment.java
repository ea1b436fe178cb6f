/*
 * Shows a confirmation screen after a package payment, built from the amount, package name,
 * currency and currency type passed in the fragment arguments. Its single button leads to the home
 * screen. The button's key listener swallows all four D-pad directions, so focus cannot move off
 * it.
 */
package com.dratatix.tvapp.ui.fragment.packages;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dratatix.tvapp.R;
import com.dratatix.tvapp.ui.fragment.BaseFragment;
import com.dratatix.tvapp.util.Constants;
import com.dratatix.tvapp.util.NavigationUtils;

public class PaymentSuccessFragment extends BaseFragment {


    @SuppressLint("SetTextI18n")
    @Override
    public @Nullable
    View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.us_fragment_package_payment_success, container, false);
        AppCompatTextView your_payment_of = view.findViewById(R.id.your_payment_of);
        AppCompatButton action_start_watching = view.findViewById(R.id.action_start_watching);
        AppCompatTextView general_package = view.findViewById(R.id.general_package);
        ImageView background_image = view.findViewById(R.id.background_image);
        background_image.setImageResource(R.drawable.ic_subscription_payment_succes_icon);
        ImageView ellipse_image = view.findViewById(R.id.ellipse_image);
        ellipse_image.setImageResource(R.drawable.ic_payment_success_ellipse);
        Bundle bundle = getArguments();
        // Without arguments the text views keep whatever text the layout gives them.
        if (bundle != null) {
            Double mItemCustomPrice = bundle.getDouble(Constants.PACKAGE_SELECTED_AMOUNT);
            String mItemCustomName = bundle.getString(Constants.PACKAGE_SELECTED_ITEM);
            String mSelectedCurrency = bundle.getString(Constants.PACKAGE_SELECTED_CURRENCY);
            String mSelectedCurrencyType = bundle.getString(Constants.PACKAGE_SELECTED_CURRENCY_TYPE);
            // Currency and currency type are joined with no space between them; for example "USD",
            // "$" and 9.99 give "USD$9.99", placed between the two string resources.
            your_payment_of.setText(getResources().getString(R.string.your_payment_of) + " " + mSelectedCurrency + mSelectedCurrencyType + Html.fromHtml(mItemCustomPrice + "") + " " + getResources().getString(R.string.is_successful));
            // The package name is rendered as HTML, matching how the gateway screen shows the same
            // name in its header.
            general_package.setText(Html.fromHtml(mItemCustomName));
        }

        action_start_watching.requestFocus();
        action_start_watching.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationUtils.navigateToHome(getActivity());
            }
        });
        action_start_watching.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Every D-pad direction keeps focus on the button and is consumed; the centre
                    // key is not listed, so it still reaches the click listener.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        action_start_watching.requestFocus();
                        return true;
                    }
                }
                return false;
            }
        });
        return view;
    }
}

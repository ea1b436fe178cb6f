/*
 * Shows the price and contents of the package chosen on the previous screen, and lets the user go
 * on to payment or open a coupon screen. The package, the gateway list and the custom package item
 * come in through the arguments; onCreateView builds the header text from them and wires D-pad
 * focus moves among the four buttons. selectedPaymentAmount and symbol are shared state: they
 * start from the package's sale price, onActivityResult swaps in the coupon's pay amount, and the
 * remove-coupon button resets them. Both navigation buttons need a logged-in user with a non-null
 * id; otherwise they show a failure dialog. The coupon screen reports back through its
 * target-fragment request code, and this fragment is hidden while a screen added on top of it is
 * showing.
 */
package com.dratatix.tvapp.ui.fragment.packages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dratatix.tvapp.R;
import com.dratatix.tvapp.enums.DialogType;
import com.dratatix.tvapp.model.PackageCustom;
import com.dratatix.tvapp.ui.fragment.BaseFragment;
import com.dratatix.tvapp.util.Constants;
import com.dratatix.tvapp.util.NavigationUtils;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.model.User;
import com.evberen.ottsdk.model.payments.AppliedCoupon;
import com.evberen.ottsdk.model.payments.AvailableContent;
import com.evberen.ottsdk.model.payments.PackageInfo;
import com.evberen.ottsdk.model.payments.PackagesV2;
import com.evberen.ottsdk.model.payments.PaymentGateWay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("SetTextI18n")
public class CouponApplyFragment extends BaseFragment {
    private AppCompatButton action_proceed_package;
    private AppCompatButton action_have_a_coupon_button;
    private AppCompatButton action_back_button;
    private View fragmentView;
    private AppCompatTextView package_header_value;
    private RelativeLayout package_centre_relative_layout;
    private OttSDK instance;
    /**
     * Amount handed to the payment screen: the sale price at first, the coupon's pay amount after
     * a coupon is applied, and the sale price again after the coupon is removed.
     */
    private double selectedPaymentAmount;
    /**
     * HTML header markup that is forwarded as a plain string under PACKAGE_SELECTED_ITEM; it stays
     * null if packagesV2 is missing or building the title throws.
     */
    private String packageValue_name;
    /**
     * Plain title without markup, reused as the sub-title of the coupon summary panel.
     */
    private String package_selected_title;

    //===========================coupon=======================
    private RelativeLayout package_redeem_relative_layout;
    private AppCompatTextView package_redeem_basic_sub_title;
    private AppCompatTextView package_redeem_first_basic_sale_amount;
    private AppCompatTextView package_redeem_discount_amount;
    private AppCompatTextView package_redeem_coupon_name;
    private AppCompatButton action_remove_coupon_code;
    private AppCompatTextView package_redeem_after_applied_pack_amount;
    /**
     * May be null when the package has no currency symbol; every text that uses it checks for null
     * first and falls back to the price alone.
     */
    private PackageInfo.CurrencySymbol symbol;

    /**
     * The three fields below come from the arguments; any key that is absent leaves its field
     * null.
     */
    PackagesV2 packagesV2;
    ArrayList<PaymentGateWay> mPaymentGateWayList;
    PackageCustom mPackageCustom;


    /**
     * here onAttach() method is called when we attach any fragment to Activity
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    /**
     * In onCreateView() method, we  pass three parameters to LayoutInflater
     * LayoutInflater:  which is responsible for inflating layout
     * ViewGroup: is a container in which different views grouped
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        fragmentView = inflater.inflate(R.layout.us_fragment_package_coupon, container, false);

        package_header_value = fragmentView.findViewById(R.id.package_header_value);
        AppCompatTextView package_header_title = fragmentView.findViewById(R.id.package_header_title);
        action_proceed_package = fragmentView.findViewById(R.id.action_proceed_package);
        action_have_a_coupon_button = fragmentView.findViewById(R.id.action_have_a_coupon_button);
        action_back_button = fragmentView.findViewById(R.id.action_back_button);
        package_redeem_basic_sub_title = fragmentView.findViewById(R.id.package_redeem_basic_sub_title);
        package_redeem_first_basic_sale_amount = fragmentView.findViewById(R.id.package_redeem_first_basic_sale_amount);
        package_redeem_discount_amount = fragmentView.findViewById(R.id.package_redeem_discount_amount);
        package_centre_relative_layout = fragmentView.findViewById(R.id.package_centre_relative_layout);
        package_redeem_relative_layout = fragmentView.findViewById(R.id.package_redeem_relative_layout);
        package_redeem_coupon_name = fragmentView.findViewById(R.id.package_redeem_coupon_name);
        action_remove_coupon_code = fragmentView.findViewById(R.id.action_remove_coupon_code);
        this.package_redeem_after_applied_pack_amount = fragmentView.findViewById(R.id.package_redeem_after_applied_pack_amount);

        // Cached SDK handle; both click handlers fetch it again if it is null.
        instance = OttSDK.getInstance();

        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(Constants.PACKAGE_SELECTED)) {
                packagesV2 = bundle.getParcelable(Constants.PACKAGE_SELECTED);
            }
            if (bundle.containsKey(Constants.PACKAGE_ALL_PAYMENT_GET_WAY)) {
                mPaymentGateWayList = bundle.getParcelableArrayList(Constants.PACKAGE_ALL_PAYMENT_GET_WAY);
            }
            if (bundle.containsKey(Constants.PACKAGE_SELECTED_ITEM)) {
                mPackageCustom = bundle.getParcelable(Constants.PACKAGE_SELECTED_ITEM);
            }
        }


        // Starting focus for D-pad navigation; onResume and onActivityResult set it again.
        action_proceed_package.requestFocus();
        // One try covers all header building, so any failure leaves the layout's default header
        // texts and the view is still returned.
        try {
            String value = "";
            if (mPackageCustom != null) {
                String mName = mPackageCustom.getName();
                // The part after the first slash becomes the label, e.g. "Gold/Monthly" gives
                // "Monthly". "Gold/" splits to just ["Gold"] because trailing empty parts are
                // dropped, so the label is "Gold". A bare "/" splits to an empty array, so index 0
                // throws and lands in the outer catch.
                if (mName.contains("/")) {
                    String[] name_array = (mName.split("/"));
                    if (name_array.length > 1) {
                        value = name_array[1];
                    } else
                        value = name_array[0];
                } else value = mPackageCustom.getName();
                // The same sale price is both shown and stored as the amount to pay.
                String price = String.valueOf(mPackageCustom.getSalePrice());
                selectedPaymentAmount = mPackageCustom.getSalePrice();
                symbol = mPackageCustom.getAttributes().getCurrencySymbol();
                String temp_basic_sale_amount;
                // Example: currency "USD", symbol "$" and price 9.99 give "Total - USD $9.99",
                // with no space between the symbol and the price.
                if (symbol != null)
                    temp_basic_sale_amount = "<font color=#85929e>Total - </font> <font color=#e8e8e8>" + mPackageCustom.getCurrency() + " " + symbol.getValue() + price + "</font>";
                else
                    temp_basic_sale_amount = "<font color=#85929e>Total - </font> <font color=#e8e8e8>" + mPackageCustom.getCurrency() + " " + price + "</font>";
                package_header_value.setText(Html.fromHtml(temp_basic_sale_amount));
            }


            if (packagesV2 != null) {
                AvailableContent mPackageContent = this.packagesV2.getAvailableContent();
                PackageInfo mPackageInfo = this.packagesV2.getPackageInfo();
                List<AvailableContent.PackageContent> mPackageContentsList = mPackageContent.getPackageContent();
                // A null content list counts as zero items, which gives an empty summary after the
                // dash.
                int mContentSize = mPackageContentsList != null ? mPackageContentsList.size() : 0;
                StringBuilder temp = new StringBuilder();

                for (int index = 0; index < mContentSize; index++) {
                    AvailableContent.PackageContent mItem = mPackageContentsList.get(index);

                    // Only the first word of each message is kept; a null message throws inside
                    // the inner try and leaves it "".
                    String dataResult = "";
                    try {
                        String[] dataSplit = mItem.getMessage().split(" ");
                        dataResult = dataSplit[0];
                    } catch (Exception ignored) {
                    }

                    // The first item starts the builder so the list has no leading comma. Example:
                    // messages "5 titles" and "10 titles" with types "Movie" and "Series" give "5
                    // Movie,10 Series".
                    if (index == 0) {
                        temp = new StringBuilder(dataResult + " " + mItem.getDataType());
                    } else {
                        temp.append(",").append(dataResult).append(" ").append(mItem.getDataType());
                    }
                }

                // If mPackageCustom was null, value is still "", so the title reads "Name ()".
                package_selected_title = mPackageInfo.getMaster().getName() + " (" + value + ")";
                packageValue_name = "<font color=#e8e8e8>" + package_selected_title + "</font> <font color=#8b97a3> - " + temp + "</font>";
                package_header_title.setText(Html.fromHtml(packageValue_name));


            }

        } catch (Exception e) {

        }


        // Left or Down goes to whichever coupon button is on screen, and Up goes to Back.
        // Returning true consumes the key so the system's own focus search does not run.
        action_proceed_package.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent event) {
                // Only key-down events move focus; key-up and unlisted keys return false and pass
                // through.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (i) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                        case KeyEvent.KEYCODE_DPAD_DOWN:

                            if (package_redeem_relative_layout.getVisibility() == View.VISIBLE) {
                                action_remove_coupon_code.setFocusable(true);
                                action_remove_coupon_code.requestFocus();
                            } else {
                                action_have_a_coupon_button.setFocusable(true);
                                action_have_a_coupon_button.requestFocus();
                            }

                            return true;

                        case KeyEvent.KEYCODE_DPAD_UP:

                            action_back_button.setFocusable(true);
                            action_back_button.requestFocus();
                            return true;
                    }
                }

                return false;
            }
        });


        // Opens payment gateway selection with the current amount, which is discounted if a coupon
        // result has been applied.
        action_proceed_package.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (instance == null)
                        instance = OttSDK.getInstance();
                    // A missing user, or a user without an id, gets the same not-logged-in dialog.
                    User mUser = instance.getPreferenceManager().getLoggedUser();

                    if (mUser != null) {
                        if (mUser.getUserId() != null) {


                            // here we create the fragment object
                            Fragment nextFragment = new PackagePaymentGetWay();
                            // here we using bundle object which is used to transfer data from one fragment  to another
                            Bundle bundle = new Bundle();
                            // The amount, header markup, currency, symbol, purchase id and gateway
                            // list are all forwarded. symbol may be null here.
                            bundle.putDouble(Constants.PACKAGE_SELECTED_AMOUNT, selectedPaymentAmount);
                            bundle.putString(Constants.PACKAGE_SELECTED_ITEM, packageValue_name);
                            bundle.putString(Constants.PACKAGE_SELECTED_CURRENCY, mPackageCustom.getCurrency());
                            bundle.putParcelable(Constants.PACKAGE_SELECTED_PAYMENT_TYPE, symbol);
                            bundle.putInt(Constants.PACKAGE_SELECTED_PURCHASE_ID, mPackageCustom.getId());
                            bundle.putParcelableArrayList(Constants.PACKAGE_ALL_PAYMENT_GET_WAY, mPaymentGateWayList);
                            nextFragment.setArguments(bundle);
                            // add (not replace) keeps this fragment alive beneath the new one, and
                            // the back-stack entry lets Back return to it.
                            getActivity().getSupportFragmentManager()
                                    .beginTransaction()
                                    .add(R.id.main_browse_fragment, nextFragment, "package_payment_get_way_fragment")
                                    .addToBackStack("package_payment_get_way_fragment")
                                    .commit();

                            // After 500 ms this view is made invisible so it does not show behind
                            // the added screen; onResume or onActivityResult makes it visible
                            // again.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    fragmentView.setVisibility(View.INVISIBLE);
                                }
                            }, 500);


                        } else {
                            // "false" tells the dialog not to finish the activity when dismissed.
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("dialog_activity_finish", "false");
                            hashMap.put("dialog_key_message", getResources().getString(R.string.not_logged_in));
                            NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_FAILURE_POPUP, hashMap, null);
                        }
                    } else {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("dialog_activity_finish", "false");
                        hashMap.put("dialog_key_message", getResources().getString(R.string.not_logged_in));
                        NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_FAILURE_POPUP, hashMap, null);
                    }
                } catch (Exception e) {

                }
            }
        });


        // From the coupon button, Up or Right returns to Proceed and Left goes to Back.
        action_have_a_coupon_button.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (i) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            action_proceed_package.setFocusable(true);
                            action_proceed_package.requestFocus();
                            return true;

                        case KeyEvent.KEYCODE_DPAD_LEFT:

                            action_back_button.setFocusable(true);
                            action_back_button.requestFocus();
                            return true;
                    }
                }

                return false;
            }
        });

        // From Back, Down or Right returns to Proceed, and Center calls onBackPressed on key-down
        // instead of waiting for the click.
        action_back_button.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (i) {
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            action_proceed_package.setFocusable(true);
                            action_proceed_package.requestFocus();
                            return true;

                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            getActivity().onBackPressed();
                            return true;
                    }
                }

                return false;
            }
        });


        // Click path for Back, e.g. from touch or a key this listener does not consume.
        action_back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });


        // Opens the coupon redeem screen; it needs the same logged-in check as Proceed.
        action_have_a_coupon_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    if (instance == null)
                        instance = OttSDK.getInstance();
                    User mUser = instance.getPreferenceManager().getLoggedUser();

                    if (mUser != null) {
                        if (mUser.getUserId() != null) {

                            // here we create the fragment object
                            Fragment nextFragment = new CouponRedeemFragment();
                            // The request code set here must match the one tested in
                            // onActivityResult, or the coupon result is ignored.
                            nextFragment.setTargetFragment(CouponApplyFragment.this, Constants.PACKAGE_COUPON_APPLIED_RESULT_CODE);

                            // here we using bundle object which is used to transfer data from one fragment  to another
                            Bundle bundle = new Bundle();
                            // Only the purchase id goes to the coupon screen; prices come back in
                            // the AppliedCoupon result.
                            bundle.putInt(Constants.PACKAGE_SELECTED_PURCHASE_ID, mPackageCustom.getId());
                            nextFragment.setArguments(bundle);
                            getActivity().getSupportFragmentManager()
                                    .beginTransaction()
                                    .add(R.id.main_browse_fragment, nextFragment, "package_coupon_redeem_fragment")
                                    .addToBackStack("package_coupon_redeem_fragment")
                                    .commit();

                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    fragmentView.setVisibility(View.INVISIBLE);
                                }
                            }, 500);


                        } else {
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("dialog_activity_finish", "false");
                            hashMap.put("dialog_key_message", getResources().getString(R.string.not_logged_in));
                            NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_FAILURE_POPUP, hashMap, null);
                        }
                    } else {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("dialog_activity_finish", "false");
                        hashMap.put("dialog_key_message", getResources().getString(R.string.not_logged_in));
                        NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_FAILURE_POPUP, hashMap, null);
                    }
                } catch (Exception e) {

                }
            }
        });


        // Same focus routes as the coupon button, since the two never show at the same time.
        action_remove_coupon_code.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (i) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            action_proceed_package.setFocusable(true);
                            action_proceed_package.requestFocus();
                            return true;

                        case KeyEvent.KEYCODE_DPAD_LEFT:

                            action_back_button.setFocusable(true);
                            action_back_button.requestFocus();
                            return true;
                    }
                }

                return false;
            }
        });


        // Undoes a coupon: it shows the plain price panel again and restores the amount and symbol
        // from the package. Focus returns to Proceed because this button's panel is now gone.
        action_remove_coupon_code.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {

                package_centre_relative_layout.setVisibility(View.VISIBLE);
                package_redeem_relative_layout.setVisibility(View.GONE);
                action_proceed_package.setFocusable(true);
                action_proceed_package.requestFocus();
                String price = String.valueOf(mPackageCustom.getSalePrice());
                selectedPaymentAmount = mPackageCustom.getSalePrice();
                symbol = mPackageCustom.getAttributes().getCurrencySymbol();
                String temp_basic_sale_amount;
                // Unlike the first header, this text leaves out the currency code and puts a space
                // after the symbol, e.g. "Total - $ 9.99".
                if (symbol != null)
                    temp_basic_sale_amount = "<font color=#85929e>Total - </font> <font color=#e8e8e8>" + symbol.getValue() + " " + price + "</font>";
                else
                    temp_basic_sale_amount = "<font color=#85929e>Total - </font> <font color=#e8e8e8>" + price + "</font>";
                package_header_value.setText(Html.fromHtml(temp_basic_sale_amount));
            }
        });


        return fragmentView;
    }


    /**
     * onResume is a lifeCycle method and triggered when app resume from pause or post back stack
     */
    @Override
    public void onResume() {
        super.onResume();
        // Undoes the delayed hide when this fragment comes back from the back stack.
        if (fragmentView != null) {
            fragmentView.setVisibility(View.VISIBLE);
        }
        // Fields are null if onCreateView has not run, so each is checked.
        if (action_proceed_package != null) {
            action_proceed_package.requestFocus();
            action_proceed_package.setFocusable(true);
        }
    }


    /**
     * This method is called when fragment is destroyed
     */

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result with the coupon request code is handled; any other result
        // leaves the screen unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == Constants.PACKAGE_COUPON_APPLIED_RESULT_CODE) {

            try {
                if (fragmentView != null) {
                    fragmentView.setVisibility(View.VISIBLE);
                }

                if (action_proceed_package != null) {
                    action_proceed_package.requestFocus();
                    action_proceed_package.setFocusable(true);
                }


                // Swaps to the coupon summary panel, which also changes where Proceed's Left and
                // Down keys send focus.
                package_centre_relative_layout.setVisibility(View.GONE);
                package_redeem_relative_layout.setVisibility(View.VISIBLE);


                // A missing extra gives null here, and the calls below throw into the outer catch
                // after the panels have already been swapped.
                AppliedCoupon mAppliedCoupon = data.getParcelableExtra(Constants.PACKAGE_COUPON_APPLIED);

                try {
                    package_redeem_coupon_name.setText(data.getStringExtra(Constants.PACKAGE_COUPON_CODE));
                } catch (Exception ignore) {

                }

                package_redeem_basic_sub_title.setText(package_selected_title);
                // Uses the symbol from before the reload below. Example: symbol "$" with sale
                // 20.0, discount 5.0 and pay 15.0 shows "$ 20.0", "-$ 5.0" and "$ 15.0".
                String symbolPrefix = symbol != null ? symbol.getValue() + " " : "";
                package_redeem_first_basic_sale_amount.setText(symbolPrefix + mAppliedCoupon.getSaleAmount());
                package_redeem_discount_amount.setText("-" + symbolPrefix + mAppliedCoupon.getDiscountAmount());
                package_redeem_after_applied_pack_amount.setText(symbolPrefix + mAppliedCoupon.getPayAmount());
                // From now on Proceed forwards the discounted amount, until the coupon is removed.
                selectedPaymentAmount = mAppliedCoupon.getPayAmount();
                String price = String.valueOf(mAppliedCoupon.getPayAmount());

                String temp_basic_sale_amount;
                // Reloaded from the package so the header matches its currency; e.g. "After
                // Discount - USD $ 15.0".
                symbol = mPackageCustom.getAttributes().getCurrencySymbol();
                if (symbol != null)
                    temp_basic_sale_amount = "<font color=#85929e>After Discount - </font> <font color=#e8e8e8>" + mPackageCustom.getCurrency() + " " + symbol.getValue() + " " + price + "</font>";
                else
                    temp_basic_sale_amount = "<font color=#85929e>After Discount - </font> <font color=#e8e8e8>" + mPackageCustom.getCurrency() + " " + price + "</font>";
                package_header_value.setText(Html.fromHtml(temp_basic_sale_amount));


            } catch (Exception e) {

            }

        }


    }


}

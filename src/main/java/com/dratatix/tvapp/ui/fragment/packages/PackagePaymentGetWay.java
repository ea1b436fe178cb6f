/*
 * Shows the payment gateways that can pay for one chosen package and sends the user on to a
 * payment-info screen for the gateway they pick. onCreateView reads the package, amount, currency
 * and gateway list from the fragment arguments and copies each gateway into a PaymentGateWayCustom
 * that carries a checked flag. It then fills a horizontal RecyclerView through the inner adapter
 * and wires D-pad keys between the list, the proceed button and the back button. The adapter and
 * its item click handler share mPaymentGateWayList and selectedPricing with the proceed handler.
 * Together they keep exactly one gateway checked, and proceed reads that gateway.
 */
package com.dratatix.tvapp.ui.fragment.packages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.BrowseFrameLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dratatix.tvapp.R;
import com.dratatix.tvapp.model.PaymentGateWayCustom;
import com.dratatix.tvapp.ui.fragment.BaseFragment;
import com.dratatix.tvapp.util.Constants;
import com.evberen.ottsdk.model.payments.PackageInfo;
import com.evberen.ottsdk.model.payments.PaymentGateWay;

import java.util.ArrayList;

/**
 * Also serves as the focus-search listener of the BrowseFrameLayout, so D-pad moves the layout
 * cannot resolve are sent to one of the two buttons.
 */
public class PackagePaymentGetWay extends BaseFragment implements BrowseFrameLayout.OnFocusSearchListener {


    /**
     * Copies of the gateways passed in the arguments, in their original order; at most one entry
     * has its checked flag set, and selectedPricing is its index.
     */
    private final ArrayList<PaymentGateWayCustom> mPaymentGateWayList = new ArrayList<>();
    private AppCompatButton action_proceed_package;
    private View fragmentView;
    private RecyclerView mPackagesRecyclerView;
    private AppCompatButton action_back_button;
    private PackageInfo.CurrencySymbol symbol;
    private Double selected_amount;
    private String selected_package;
    private String selected_currency;
    private String selected_currency_type;
    private String selected_purchase_id;
    /**
     * Starts at 0 because the first gateway copied in onCreateView is the one marked checked, so
     * proceed works before any item is clicked.
     */
    private int selectedPricing = 0;


    @SuppressLint("SetTextI18n")
    @Override
    public @Nullable
    View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = layoutInflater.inflate(R.layout.us_fragment_package_payment_getway, container, false);
        AppCompatTextView package_header_value = fragmentView.findViewById(R.id.package_header_value);
        AppCompatTextView package_header_title = fragmentView.findViewById(R.id.package_header_title);
        action_proceed_package = fragmentView.findViewById(R.id.action_proceed_package);
        action_back_button = fragmentView.findViewById(R.id.action_back_button);

        BrowseFrameLayout browseFrameLayout = fragmentView.findViewById(R.id.details_fragment);
        browseFrameLayout.setOnFocusSearchListener(this);
        // Any failure while reading the arguments, including missing arguments, is swallowed,
        // leaving the list empty and the selected_ fields null.
        try {
            Bundle bundle = getArguments();
            // Bundle.getDouble gives 0.0 when the key is missing, so the header would then show an
            // amount of 0.0.
            selected_amount = bundle.getDouble(Constants.PACKAGE_SELECTED_AMOUNT);
            selected_package = bundle.getString(Constants.PACKAGE_SELECTED_ITEM);
            selected_currency = bundle.getString(Constants.PACKAGE_SELECTED_CURRENCY);
            // The purchase id arrives as an int (0 if absent) and is kept as a String, because it
            // is passed on with putString.
            selected_purchase_id = String.valueOf(bundle.getInt(Constants.PACKAGE_SELECTED_PURCHASE_ID));
            ArrayList<PaymentGateWay> paymentGateWayList = bundle.getParcelableArrayList(Constants.PACKAGE_ALL_PAYMENT_GET_WAY);
            if (paymentGateWayList != null) {
                int mPaymentGetWaySize = paymentGateWayList.size();
                if (mPaymentGetWaySize > 0) {

                    for (int i = 0; i < mPaymentGetWaySize; i++) {
                        PaymentGateWay paymentGateWay = paymentGateWayList.get(i);
                        PaymentGateWayCustom paymentGateWayCustom = new PaymentGateWayCustom();
                        paymentGateWayCustom.setCode(paymentGateWay.getCode());
                        paymentGateWayCustom.setDescription(paymentGateWay.getDescription());
                        paymentGateWayCustom.setIconUrl(paymentGateWay.getIconUrl());
                        paymentGateWayCustom.setName(paymentGateWay.getName());
                        // The first gateway starts out checked so the radio icons and
                        // selectedPricing = 0 agree from the first bind.
                        if (i == 0) {
                            paymentGateWayCustom.setRadioChecked(true);
                        } else {
                            paymentGateWayCustom.setRadioChecked(false);
                        }
                        mPaymentGateWayList.add(paymentGateWayCustom);
                    }
                }
            }
            symbol = bundle.getParcelable(Constants.PACKAGE_SELECTED_PAYMENT_TYPE);
        } catch (Exception e) {
        }
        // The currency type appears in the header only when the arguments carried a
        // CurrencySymbol; for example currency "USD", type "$" and amount 9.99 give "Total - USD $
        // 9.99", and without a symbol it is "Total - USD 9.99".
        if (symbol != null) {
            selected_currency_type = symbol.getValue();
            package_header_value.setText(Html.fromHtml("<font color=#85929e>Total - </font>"
                    + " <font color=#e8e8e8>" + selected_currency + " " + selected_currency_type + " " + selected_amount + "</font>"));
        } else {
            package_header_value.setText(Html.fromHtml("<font color=#85929e>Total - </font>" + " <font color=#e8e8e8>" + selected_currency + " " + selected_amount + "</font>"));
        }
        // Proceed gets initial focus so a remote user can confirm the preselected gateway straight
        // away.
        action_proceed_package.requestFocus();
        package_header_title.setText(Html.fromHtml(selected_package));




        mPackagesRecyclerView = fragmentView.findViewById(R.id.package_item_recycleView);
        LinearLayoutManager mPackagesManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mPackagesRecyclerView.setLayoutManager(mPackagesManager);
        mPackagesRecyclerView.setHasFixedSize(true);
        // Each item gets this spacing on its left, right and bottom but none on top, so
        // neighbouring cards end up two spacings apart.
        int mSpacing = (int) getResources().getDimension(R.dimen.margin_default_4);
        mPackagesRecyclerView.addItemDecoration(new GridLayoutCustomSpaceItemDecorationRow((int) mSpacing));
        browseFrameLayout.setVisibility(View.VISIBLE);

        PaymentGetWayRecyclerViewAdapter paymentGetWayRecyclerViewAdapter = new PaymentGetWayRecyclerViewAdapter(getActivity());
        mPackagesRecyclerView.setAdapter(paymentGetWayRecyclerViewAdapter);
        paymentGetWayRecyclerViewAdapter.notifyDataSetChanged();

        // Down or left moves into the gateway list and up moves to the back button; other keys
        // return false and are handled as usual.
        action_proceed_package.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        mPackagesRecyclerView.setFocusable(true);
                        mPackagesRecyclerView.requestFocus();
                        return true;
                    }else if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
                        action_back_button.setFocusable(true);
                        action_back_button.requestFocus();
                        return true;
                    }
                }
                return false;
            }
        });



        action_proceed_package.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Reads the gateway at selectedPricing; any exception here, such as an empty
                    // list, is swallowed and the click does nothing.
                    String code = mPaymentGateWayList.get(selectedPricing).getCode();
                    // A gateway whose code matches "paypal" in any case only shows a toast and
                    // never opens the payment-info screen.
                    if(code != null && code.equalsIgnoreCase("paypal"))
                    {
                        Toast.makeText(getActivity(), "This payment you can do via Web", Toast.LENGTH_SHORT).show();
                    }else{
                        PackagePaymentInfoFragment packagePaymentInfoFragment = new PackagePaymentInfoFragment();
                        Bundle packagePaymentArgs = new Bundle();
                        packagePaymentArgs.putDouble(Constants.PACKAGE_SELECTED_AMOUNT, selected_amount);
                        packagePaymentArgs.putString(Constants.PACKAGE_SELECTED_CURRENCY_TYPE, selected_currency_type);
                        packagePaymentArgs.putString(Constants.PACKAGE_SELECTED_ITEM, selected_package);
                        packagePaymentArgs.putString(Constants.PACKAGE_SELECTED_CURRENCY, selected_currency);
                        packagePaymentArgs.putString(Constants.PACKAGE_SELECTED_PURCHASE_ID, selected_purchase_id);
                        // The code of the checked gateway is what tells the next screen which
                        // payment method to use.
                        packagePaymentArgs.putString(Constants.PACKAGE_SELECTED_PAYMENT_GET_WAY_CODE, mPaymentGateWayList.get(selectedPricing).getCode());
                        packagePaymentInfoFragment.setArguments(packagePaymentArgs);
                        // add() with a back-stack entry keeps this fragment in place underneath,
                        // so popping the back stack returns to this gateway list.
                        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.main_browse_fragment, packagePaymentInfoFragment, "package_payment_get_payment_info_fragment").addToBackStack("package_payment_get_payment_info_fragment").commit();
                        // Hides this view 500 ms after the new fragment is added, so it does not
                        // show through behind it; onResume makes it visible again.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fragmentView.setVisibility(View.INVISIBLE);
                            }
                        }, 500);
                    }
                } catch (Exception e) {
                }
            }
        });

        // Key handling used while the RecyclerView itself holds focus; up hands focus back to the
        // proceed button.
        mPackagesRecyclerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        action_proceed_package.requestFocus();
                        action_proceed_package.setFocusable(true);
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        int mFocusableSize = mPaymentGateWayList.size() - 1;
                        // With a single gateway there is nothing to the left, so move to the back button
                        if(mFocusableSize == 0)
                        {
                            action_back_button.requestFocus();
                            action_proceed_package.setFocusable(true);
                        }
                        // Left is consumed in both cases, so it never reaches default handling;
                        // with more than one gateway, focus stays where it is.
                        return true;
                    }
                }
                return false;
            }
        });

        action_back_button.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        action_proceed_package.setFocusable(true);
                        action_proceed_package.requestFocus();
                        return true;
                    }else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
                        // The centre key goes back straight from the key-down event instead of
                        // waiting for the click listener below.
                        getActivity().onBackPressed();
                        return true;
                    }
                }
                return false;
            }
        });

        action_back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        return fragmentView;
    }

    /**
     * Left goes to the back button, and up or right to proceed. Both branches also make the list
     * unfocusable so focus leaves it for the chosen button.
     */
    @Override
    public View onFocusSearch(View view, int direction) {
        try{
            if(direction == View.FOCUS_LEFT) {
                action_back_button.setFocusable(true);
                action_back_button.requestFocus();
                mPackagesRecyclerView.setFocusable(false);
            }else if(direction == View.FOCUS_UP || direction == View.FOCUS_RIGHT) {
                action_proceed_package.setFocusable(true);
                action_proceed_package.requestFocus();
                mPackagesRecyclerView.setFocusable(false);
            }
        }catch (Exception e)
        {
        }
        return null;
    }

    /**
     * Restores the visibility taken away by the delayed hide in the proceed handler and puts focus
     * back on proceed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (fragmentView != null) {
            fragmentView.setVisibility(View.VISIBLE);
        }
        if (action_proceed_package != null) {
            action_proceed_package.requestFocus();
            action_proceed_package.setFocusable(true);
        }
    }


    /**
     * Applies the same inset to every item regardless of position, including the first and last.
     */
    private final class GridLayoutCustomSpaceItemDecorationRow extends RecyclerView.ItemDecoration {

        private final int space;

        private GridLayoutCustomSpaceItemDecorationRow(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            outRect.top = 0;
        }
    }

    /**
     * Reads the fragment's mPaymentGateWayList and selectedPricing directly rather than keeping
     * its own copy, so any change to them needs a notify call to reach the screen.
     */
    private final class PaymentGetWayRecyclerViewAdapter extends RecyclerView.Adapter<PaymentGetWayRecyclerViewAdapter.PaymentGetWayItemViewHolder> {

        private final Drawable mDefaultCardImage;
        private final RequestManager glide;
        private final int ic_package_selected;
        private final int ic_package_un_selected;


        private PaymentGetWayRecyclerViewAdapter(Context context) {
            // The default card image is both the placeholder while a logo loads and the fallback
            // when the load fails.
            this.mDefaultCardImage = context.getResources().getDrawable(R.drawable.common_default_card);
            this.ic_package_selected = R.drawable.ic_package_selected;
            this.ic_package_un_selected = R.drawable.ic_package_un_selected;
            this.glide = Glide.with(context);
        }

        @Override
        public PaymentGetWayItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Item views are made focusable so the D-pad can land on each gateway card.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.payment_getway_card_custom, viewGroup, false);
            view.setFocusable(true);
            return new PaymentGetWayItemViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(PaymentGetWayItemViewHolder vh, int i) {
            try {
                PaymentGateWayCustom paymentGateWayCustom = mPaymentGateWayList.get(i);
                vh.package_selected_name.setText(paymentGateWayCustom.getName());
                String mPaymentGetWayUrl = paymentGateWayCustom.getIconUrl();
                // A null or empty icon URL skips the Glide request, leaving the logo view as the
                // layout or an earlier bind set it.
                if (mPaymentGetWayUrl != null && !mPaymentGetWayUrl.equalsIgnoreCase("")) {
                    this.glide.load(mPaymentGetWayUrl).placeholder(mDefaultCardImage).error(mDefaultCardImage).into(vh.mPaymentGetWayLogo);
                }
                // The checked flag alone decides which radio icon a card shows, so the icon
                // follows whatever the click handler last set.
                boolean mRadioChecked = paymentGateWayCustom.getRadioChecked();
                if (mRadioChecked) {
                    vh.package_selection_item_type_imageView.setImageResource(this.ic_package_selected);
                } else {
                    vh.package_selection_item_type_imageView.setImageResource(this.ic_package_un_selected);
                }

            } catch (Exception e) {
            }

        }

        @Override
        public int getItemCount() {
            return mPaymentGateWayList.size();
        }

        final class PaymentGetWayItemViewHolder extends RecyclerView.ViewHolder {
            private final AppCompatTextView package_selected_name;
            private final ImageView mPaymentGetWayLogo;
            private final ImageView package_selection_item_type_imageView;

            private PaymentGetWayItemViewHolder(View itemView) {
                super(itemView);
                // Moves the single checked flag to the clicked card. For example, with gateway 0
                // checked, clicking card 2 clears 0, sets selectedPricing to 2 and checks 2.
                // Rebinding all items then redraws both icons, and focus returns to proceed.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPaymentGateWayList.get(selectedPricing).setRadioChecked(false);
                        selectedPricing = getAdapterPosition();
                        mPaymentGateWayList.get(selectedPricing).setRadioChecked(true);
                        notifyDataSetChanged();
                        action_proceed_package.requestFocus();
                    }
                });
                package_selected_name = itemView.findViewById(R.id.package_selected_name);
                mPaymentGetWayLogo = itemView.findViewById(R.id.package_logo_icon);
                package_selection_item_type_imageView = itemView.findViewById(R.id.package_selection_item_type_imageView);
            }

        }
    }

}

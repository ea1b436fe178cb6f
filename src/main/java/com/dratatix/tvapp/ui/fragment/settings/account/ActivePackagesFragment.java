/*
 * Shows the active packages returned by the payment manager in a settings screen and lets the user
 * cancel a recurring one with the D-pad. When the view is created, intFragment wires the views and
 * calls makeApiCall. Its asynchronous callback copies each returned package into
 * mActivePackagesResponses, builds a new VerticalPacksAdapter over that list, and switches between
 * the list layout and the empty or error layout. The adapter reports the chosen row through
 * FocusChangePositionListener, which stores focusItemPosition and moves focus to the cancel
 * button. Pressing that button reads the row at focusItemPosition, asks for confirmation, cancels
 * through the payment manager and, after the success dialog, calls makeApiCall again to refresh
 * the list.
 */
package com.dratatix.tvapp.ui.fragment.settings.account;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratatix.tvapp.R;
import com.dratatix.tvapp.enums.DialogType;
import com.dratatix.tvapp.model.ActivePackagesResponseCustom;
import com.dratatix.tvapp.ui.fragment.settings.ParentLeftMenuFragment;
import com.dratatix.tvapp.ui.fragment.settings.VerticalPacksAdapter;
import com.dratatix.tvapp.ui.interfaces.DialogListener;
import com.dratatix.tvapp.util.ClientConfiguration;
import com.dratatix.tvapp.util.CustomItemDecoration;
import com.dratatix.tvapp.util.NavigationUtils;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.enums.Device;
import com.evberen.ottsdk.managers.Payment.PaymentManager;
import com.evberen.ottsdk.model.payments.ActivePackagesResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivePackagesFragment extends Fragment {

    private Context mContext;
    private RecyclerView activePacksView;
    private TextView noDataTV;
    private VerticalPacksAdapter verticalPackAdapter;
    private ParentLeftMenuFragment parentFragment;
    /**
     * Row index the cancel button acts on. Only the adapter's focus callback sets it, and it
     * starts at 0, which matches the row that makeApiCall marks as radio-checked.
     */
    private int focusItemPosition = 0;
    /**
     * Final list shared with the adapter. Each reload clears and refills this same instance and
     * hands it to a new adapter, and the click listener reads from it by focusItemPosition.
     */
    private final ArrayList<ActivePackagesResponseCustom> mActivePackagesResponses = new ArrayList<>();
    private ProgressBar progressBar;
    private AppCompatButton action_cancel_subscription;
    private String packages_no_active_subscriptions;
    private RelativeLayout no_package_layout;
    private RelativeLayout cancel_package_layout;
    private AppCompatImageView no_data_image_view;
    private LinearLayout packsHeader;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the hosting activity rather than the passed context. It is used for the layout
        // manager, the item decoration, the string resource and the adapter.
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.us_active_packages, container, false);
        intFragment(view);
        return view;
    }

    /**
     * Called from onCreateView after inflation, because every findViewById here reads from that
     * view. It also starts the first load.
     */
    @SuppressWarnings("deprecation")
    public void intFragment(View view) {
        // The fragment in the settings container is kept so both load callbacks can hide its
        // progress bar. They skip that step when it is null.
        parentFragment = (ParentLeftMenuFragment) getActivity()
                .getSupportFragmentManager().findFragmentById(R.id.settings_child_fragment_container);
        activePacksView = view.findViewById(R.id.active_packs_list);
        noDataTV = view.findViewById(R.id.no_data_tv);
        packsHeader = view.findViewById(R.id.packs_header);
        activePacksView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        activePacksView.addItemDecoration(new CustomItemDecoration(mContext,R.drawable.us_vertical_grid_horizontal_divider));
        activePacksView.setHasFixedSize(false);
        action_cancel_subscription = view.findViewById(R.id.action_cancel_subscription);
        no_package_layout = view.findViewById(R.id.no_package_layout);
        cancel_package_layout = view.findViewById(R.id.cancel_package_layout);
        packages_no_active_subscriptions = mContext.getResources().getString(R.string.packages_no_active_subscriptions);
        noDataTV.setText(packages_no_active_subscriptions);
        no_data_image_view = view.findViewById(R.id.no_data_image_view);
        progressBar = view.findViewById(R.id.progressBar);
        // List and header stay hidden until makeApiCall's success callback has rows to show.
        activePacksView.setVisibility(View.GONE);
        packsHeader.setVisibility(View.GONE);
        // The request is asynchronous, so the key and click listeners below are set before any
        // result arrives.
        makeApiCall();
        action_cancel_subscription.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of D-pad up is consumed, moving focus from the cancel button
                // back to the list. Every other key returns false, so default handling applies.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                            activePacksView.setFocusable(true);
                            activePacksView.requestFocus();
                            return true;
                    }
                }
                return false;
            }
        });
        action_cancel_subscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the row chosen last through the focus callback, or row 0 if none has been
                // chosen yet.
                ActivePackagesResponseCustom item = mActivePackagesResponses.get(focusItemPosition);
                if (item != null) {
                    // Only a recurring package that is not yet unsubscribed can be cancelled. For
                    // example, isRecurring true with isUnSubscribed false opens the confirm
                    // dialog, while a non-recurring package or one already unsubscribed shows the
                    // toast.
                    if (!item.getIsUnSubscribed() && item.getIsRecurring()) {
                        HashMap<String, Object> map = new HashMap<>();
                        // The heading text reaches the dialog in a map under this key. The success
                        // dialog below reuses the same map, so by then it holds both heading keys.
                        map.put("dialog_key_do_you_want_cancel_heading_heading", " " + item.getName() + " - " + item.getPackageType() + "?");
                        NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_DO_YOU_WANT_CANCEL_SUBSCRIPTION, map, new DialogListener() {
                            @Override
                            public void onButtonClicked(Button button) {
                                // Shown while cancelSubscription runs; both its success and
                                // failure callbacks hide it again.
                                progressBar.setVisibility(View.VISIBLE);
                                OttSDK.getInstance().getPaymentManager().cancelSubscription(item.getId(), item.getGateway(), new PaymentManager.PaymentCallback<String>() {
                                    @Override
                                    public void onSuccess(String s) {
                                        progressBar.setVisibility(View.GONE);
                                        map.put("dialog_key_do_you_want_cancel_success_heading_heading", " " + item.getName() + " - (" + item.getPackageType() + ")");
                                        NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_DO_YOU_WANT_CANCEL_SUCCESS_SUBSCRIPTION, map, new DialogListener() {
                                            @Override
                                            public void onButtonClicked(Button button) {
                                                progressBar.setVisibility(View.VISIBLE);
                                                // OK is the only way out of this non-cancelable
                                                // dialog, so the list reloads once, here. The
                                                // reload's own callback hides the progress bar and
                                                // rebuilds the rows, where the cancelled package
                                                // can no longer be cancelled.
                                                makeApiCall();
                                            }

                                            @Override
                                            public void onDismiss() {

                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(com.evberen.ottsdk.model.Error error) {
                                        // A failed cancel only hides the progress bar; the list
                                        // and the rest of the screen stay as they were.
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });
                            }

                            @Override
                            public void onDismiss() {

                            }
                        });
                    } else {
                        Toast.makeText(getActivity(), "Subscription can not be cancelled.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

    }

    /**
     * Loads the active packages and rebuilds the whole screen from the result. It is called once
     * from intFragment and again after a successful cancellation.
     */
    private void makeApiCall() {
        OttSDK.getInstance().getPaymentManager().getActivePackages(new PaymentManager.PaymentCallback<List<ActivePackagesResponse>>() {
            @Override
            public void onSuccess(List<ActivePackagesResponse> activePackagesResponses) {
                // The callback can arrive after the fragment has left its activity. Returning here
                // avoids touching views and resources at that point.
                if (getActivity() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                if (parentFragment != null) parentFragment.hideProgressBar();
                // Cleared before refilling so a reload replaces the rows rather than appending to
                // them. A null or empty result leaves the list empty.
                mActivePackagesResponses.clear();
                if (activePackagesResponses != null) {
                    int sizeIs = activePackagesResponses.size();
                    if (sizeIs > 0) {
                        for (int i = 0; i < sizeIs; i++) {
                            ActivePackagesResponseCustom item = new ActivePackagesResponseCustom();
                            ActivePackagesResponse activePackagesResponse = activePackagesResponses.get(i);
                            item.setExpiryDate(activePackagesResponse.getExpiryDate());
                            item.setGateway(activePackagesResponse.getGateway());
                            item.setId(activePackagesResponse.getId());
                            item.setIsRecurring(activePackagesResponse.getIsRecurring());
                            item.setIsUnSubscribed(activePackagesResponse.getIsUnSubscribed());
                            item.setName(activePackagesResponse.getName());
                            item.setPackageType(activePackagesResponse.getPackageType());
                            item.setPurchaseDate(activePackagesResponse.getPurchaseDate());
                            // Only the first row starts checked; for example, three packages give
                            // checked, unchecked, unchecked.
                            if (i == 0) {
                                item.setRadioChecked(true);
                            } else {
                                item.setRadioChecked(false);
                            }

                            mActivePackagesResponses.add(item);
                        }
                        noDataTV.setVisibility(View.GONE);
                        activePacksView.setVisibility(View.VISIBLE);
                        packsHeader.setVisibility(View.VISIBLE);
                        // A new adapter is made on each successful load over the same list. Its
                        // callback records the chosen row and moves focus to the cancel button.
                        verticalPackAdapter = new VerticalPacksAdapter(mContext, mActivePackagesResponses, new FocusChangePositionListener() {
                            @Override
                            public void onFocusChangePosition(int position) {
                                focusItemPosition = position;
                                action_cancel_subscription.requestFocus();
                            }
                        });
                        activePacksView.setAdapter(verticalPackAdapter);
                        // Cancelling is hidden on Fire TV for these builds
                        if (("teleupbrazilfiretv".equalsIgnoreCase("viewlistfiretv") ||
                                "viewlistfiretv".equalsIgnoreCase("viewlistfiretv")
                                || "morafiretv".equalsIgnoreCase("viewlistfiretv")
                                || "lynktelecomfiretv".equalsIgnoreCase("viewlistfiretv")
                                || "ustvnowfiretv".equalsIgnoreCase("viewlistfiretv")
                                ) && ClientConfiguration.DEVICE_ID == Device.FIRETV) {
                            // The second comparison tests two equal literals and is therefore
                            // true. So this branch is taken whenever DEVICE_ID is Device.FIRETV,
                            // and the else branch on every other device.
                            action_cancel_subscription.setVisibility(View.GONE);
                            cancel_package_layout.setVisibility(View.GONE);
                        } else {
                            action_cancel_subscription.setVisibility(View.VISIBLE);
                            cancel_package_layout.setVisibility(View.VISIBLE);
                        }
                        no_data_image_view.setVisibility(View.GONE);
                        no_package_layout.setVisibility(View.GONE);

                    } else {
                        // An empty list and a null list (below) produce the same layout: the
                        // no-packages message and image are shown, while the list, header and
                        // cancel controls are hidden.
                        noDataTV.setText(packages_no_active_subscriptions);
                        noDataTV.setVisibility(View.VISIBLE);
                        action_cancel_subscription.setVisibility(View.GONE);
                        no_data_image_view.setVisibility(View.VISIBLE);
                        activePacksView.setVisibility(View.GONE);
                        packsHeader.setVisibility(View.GONE);
                        no_package_layout.setVisibility(View.VISIBLE);
                        cancel_package_layout.setVisibility(View.GONE);
                    }
                } else {
                    noDataTV.setText(packages_no_active_subscriptions);
                    noDataTV.setVisibility(View.VISIBLE);
                    action_cancel_subscription.setVisibility(View.GONE);
                    no_data_image_view.setVisibility(View.VISIBLE);
                    activePacksView.setVisibility(View.GONE);
                    packsHeader.setVisibility(View.GONE);
                    no_package_layout.setVisibility(View.VISIBLE);
                    cancel_package_layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(com.evberen.ottsdk.model.Error error) {
                // Same detachment guard as onSuccess, applied before any view is touched.
                if (getActivity() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                if (parentFragment != null) parentFragment.hideProgressBar();
                // The error message replaces the no-subscriptions text in the same TextView, while
                // the list and cancel controls are hidden as for an empty result.
                noDataTV.setText(error.getMessage());
                action_cancel_subscription.setVisibility(View.GONE);
                activePacksView.setVisibility(View.GONE);
                packsHeader.setVisibility(View.GONE);
                no_data_image_view.setVisibility(View.VISIBLE);
                no_package_layout.setVisibility(View.VISIBLE);
                cancel_package_layout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Implemented inline in makeApiCall and passed to VerticalPacksAdapter, which reports a row
     * position through it.
     */
    public interface FocusChangePositionListener {
        void onFocusChangePosition(int position);
    }

    /**
     * Empties the shared list when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivePackagesResponses.clear();
    }
}

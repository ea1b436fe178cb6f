/*
 * Lets the user pick the app's display language from a two-column grid of radio-style rows and
 * confirm it with a continue button. Row labels come from one string array and the language codes
 * sent to the SDK from a second array read at the same index, so the two arrays must line up.
 * mSelectedItem is shared: it is restored from preferences at start, changed by row clicks, read
 * by the adapter to mark the chosen row and read by the button. Continue stores the code in the
 * SDK, sends it to the user profile, sets the locale, then goes home and finishes the activity.
 */
package com.dratatix.tvapp.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dratatix.tvapp.OttApplication;
import com.dratatix.tvapp.R;
import com.dratatix.tvapp.ui.fragment.settings.ParentLeftMenuFragment;
import com.dratatix.tvapp.util.ClientConfiguration;
import com.dratatix.tvapp.util.Constants;
import com.dratatix.tvapp.util.GridSpacingItemDecoration;
import com.dratatix.tvapp.util.NavigationUtils;
import com.dratatix.tvapp.util.PreferenceUtils;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.managers.Application.AppManager;
import com.evberen.ottsdk.managers.Preferences.PreferenceManager;
import com.evberen.ottsdk.managers.User.UserManager;
import com.evberen.ottsdk.model.Error;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class ChangeLanguageFragment extends Fragment {
    private Context mContext;
    /**
     * Index into both mItems and mSubItems; 0 until onCreateView restores the saved value.
     */
    private int mSelectedItem = 0;
    /**
     * Labels shown in the grid.
     */
    private List<String> mItems;
    /**
     * Codes handed to the SDK, matched to mItems by index.
     */
    private List<String> mSubItems;
    private PreferenceUtils mPreferenceUtils;
    private OttSDK mOttSDK;
    private Button continueButton;
    private TextView title;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mOttSDK = OttSDK.getInstance();
        mPreferenceUtils = PreferenceUtils.instance(mContext);
    }

    @SuppressLint({"SetTextI18n", "InflateParams"})
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_lang_layout, null);
        final RecyclerView mAppRV = view.findViewById(R.id.app_lang_rv);
        continueButton = view.findViewById(R.id.app_lang_button);
        title = view.findViewById(R.id.title);

        // Hides the settings parent's progress bar when that fragment sits in the container; if
        // the lookup finds nothing or another fragment type, the exception is swallowed and the
        // screen opens anyway.
        try {
            ((ParentLeftMenuFragment) getActivity().
                    getSupportFragmentManager().findFragmentById(R.id.settings_child_fragment_container))
                    .hideProgressBar();
        } catch (Exception e) {
            
        }
        Resources resources = mContext.getResources();
        mItems = Arrays.asList(resources.getStringArray(R.array.display_language_menu));
        mSubItems = Arrays.asList(resources.getStringArray(R.array.nav_display_language_menu));
        mAppRV.setHasFixedSize(true);
        // Two language rows per grid line.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        mAppRV.addItemDecoration(
                new GridSpacingItemDecoration(resources.getDimensionPixelSize(R.dimen.card_spacing),
                        resources.getDimensionPixelSize(R.dimen.card_spacing_top), false));
        RadioAdapter radioAdapter = new RadioAdapter();
        mAppRV.setAdapter(radioAdapter);
        mAppRV.setLayoutManager(gridLayoutManager);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no SDK instance exists yet, one is built for this device; with no context the
                // click does nothing.
                if (mOttSDK == null) {
                    if (mContext == null) {
                        return;
                    } else {
                        mOttSDK = OttSDK.getNewInstance(mContext, ClientConfiguration.DEVICE_ID);
                    }
                }
                // Captured so the async callbacks save the index chosen at click time, e.g. 1,
                // even if the selection changes afterwards.
                final int selectedItem = mSelectedItem;
                final String language = mSubItems.get(selectedItem);
                if (mOttSDK != null) {
                    final PreferenceManager preferenceManager = mOttSDK.getPreferenceManager();
                    if (preferenceManager != null) {
                        // The code is stored locally first and then sent to the user profile; only
                        // a successful update triggers the configuration fetch, only a successful
                        // fetch sets the initial-launch flag and saves the index, and both failure
                        // handlers do nothing.
                        preferenceManager.setDisplayLanguage(language);
                        mOttSDK.getUserManager().updateUserDisplayPreference(language,
                                new UserManager.UserCallback<String>() {
                                    @Override
                                    public void onSuccess(String isSuccess) {
                                        mOttSDK.getApplicationManager().getConfigurationData(null, new AppManager.AppManagerCallback<JSONObject>() {
                                            @Override
                                            public void onSuccess(JSONObject configuration) {
                                                if (mPreferenceUtils == null) {
                                                    mPreferenceUtils = PreferenceUtils.instance(getActivity());
                                                }
                                                preferenceManager.setInitialLaunch(true);
                                                mPreferenceUtils.setIntLanguagePreference(
                                                        Constants.LANGUAGE_SELECTED, selectedItem);
                                            }

                                            @Override
                                            public void onFailure(Error errorModel) {
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(Error errorModel) {
                                    }
                                });
                        // Only the codes ENG and POT change the app locale; any other code leaves
                        // the locale as it is, though the preference is still sent.
                        if (language.equalsIgnoreCase("ENG")) {
                            OttApplication.setLocaleEnglish(mContext);
                        } else if (language.equalsIgnoreCase("POT")) {
                            OttApplication.setLocalePortugueseBrazil(mContext);
                        }
                        // Navigation does not wait for the callbacks above, so they complete after
                        // this screen has gone.
                        NavigationUtils.navigateToHome(getActivity());
                        getActivity().finish();
                        return;
                    }
                }
                // Reached only when the SDK or its preference manager is unavailable.
                Toast.makeText(mContext, R.string.select_one_app_lang, Toast.LENGTH_SHORT).show();
            }
        });
        try {
            // The saved index is restored so the grid marks that row, and the button and title get
            // Portuguese wording when that row is Portuguese, English otherwise; a
            // NullPointerException here falls back to the Portuguese wording.
            mSelectedItem = mPreferenceUtils.getIntLanguagePreference(Constants.LANGUAGE_SELECTED);
            if (mItems.get(mSelectedItem).equalsIgnoreCase("portuguese")) {
                continueButton.setText("Continuar");
                title.setText(getResources().getString(R.string.select_app_lang_pot));
            } else {
                continueButton.setText("Continue");
                title.setText(getResources().getString(R.string.select_app_lang));
            }
        } catch (NullPointerException npe) {
            continueButton.setText("Continuar");
            title.setText(getResources().getString(R.string.select_app_lang_pot));
        }
        continueButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // D-pad up from the button moves focus into the grid; returning true consumes the
                // event so the default focus search does not also run.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && (i == KeyEvent.KEYCODE_DPAD_UP)) {
                    mAppRV.setFocusable(true);
                    mAppRV.requestFocus();

                    return true;
                }
                return false;
            }
        });
        // Initial focus sits on the button, so a select press confirms the restored choice
        // straight away.
        continueButton.requestFocus();
        return view;
    }

    /**
     * Draws each label with a selected or unselected radio image depending on whether its position
     * equals mSelectedItem.
     */
    public class RadioAdapter extends RecyclerView.Adapter<RadioAdapter.AppLangViewHolder> {
        @Override
        public void onBindViewHolder(AppLangViewHolder holder, int position) {
            holder.mText.setText(mItems.get(position));
            if (position == mSelectedItem) {
                holder.mRadio.setImageResource(R.drawable.ic_package_radio_button_selected);
            } else {
                holder.mRadio.setImageResource(R.drawable.ic_package_radio_button_un_selected);
            }
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        @NonNull
        @Override
        public AppLangViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.app_lang_item, parent, false);
            // Rows must be focusable to be reached with the D-pad.
            v.setFocusable(true);
            return new AppLangViewHolder(v);
        }

        class AppLangViewHolder extends RecyclerView.ViewHolder {
            private TextView mText;
            private ImageView mRadio;

            private AppLangViewHolder(View itemView) {
                super(itemView);
                mText = itemView.findViewById(R.id.app_lang_tv);
                mRadio = itemView.findViewById(R.id.app_lang_rb);
                // The bold font is loaded from assets again for every holder created.
                mText.setTypeface(Typeface.createFromAsset(mContext.getAssets(),
                        "fonts/Lato-Bold.ttf"));
                View.OnClickListener listener = new View.OnClickListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onClick(View v) {
                        try{
                            // The button and title wording are switched to match the clicked row
                            // before the selection index changes.
                            if (mItems.get(getAdapterPosition()).equalsIgnoreCase("portuguese")) {
                                continueButton.setText("Continuar");
                                title.setText(getResources().getString(R.string.select_app_lang_pot));
                            } else {
                                continueButton.setText("Continue");
                                title.setText(getResources().getString(R.string.select_app_lang));
                            }
                        }catch (NullPointerException ne){
                            
                        }
                        mSelectedItem = getAdapterPosition();
                        // Rebinds every row so the old row's radio clears and the new one fills;
                        // moving from 0 to 1, for example, redraws both.
                        notifyItemRangeChanged(0, mItems.size());
                        // Focus returns to the button so the next select press confirms the new
                        // choice.
                        continueButton.requestFocus();

                    }
                };
                itemView.setOnClickListener(listener);
                mRadio.setOnClickListener(listener);
            }
        }
    }
}

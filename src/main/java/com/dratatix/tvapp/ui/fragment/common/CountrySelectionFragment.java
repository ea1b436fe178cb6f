/*
 * Lists the countries the SDK preference manager holds in a RecyclerView, each row showing flag,
 * name and ISD code with a plus. On creation the current country is looked up from the saved name
 * and code, or from the SDK's location country when a saved value is empty, and its row is
 * scrolled to and focused. A row click hands that row's Country to onCountrySelected.
 */
package com.dratatix.tvapp.ui.fragment.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dratatix.tvapp.R;
import com.dratatix.tvapp.ui.fragment.BaseFragment;
import com.dratatix.tvapp.util.PreferenceUtils;
import com.dratatix.tvapp.util.Utils;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.managers.Preferences.PreferenceManager;
import com.evberen.ottsdk.model.Country;

import java.util.List;

/**
 * Country (ISD code) list opened over sign in and sign up. A pick is stored in the
 * pref_key_country_name/code preferences, which those screens read again when they resume, and
 * the list is closed through the activity's back handling.
 */
public class CountrySelectionFragment extends BaseFragment {
    /**
     * The host activity, captured in onAttach and used for preferences, Glide loading and closing
     * the screen.
     */
    private Activity mActivity;
    private View view;
    /**
     * Read once in onActivityCreated before the adapter is set; the adapter reads it by position
     * and for its size.
     */
    private List<Country> countries;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because the views are looked up later, in onActivityCreated.
        view = inflater.inflate(R.layout.fragment_country_selection, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initBasicViews(view);
        PreferenceManager preferenceManager = OttSDK.getInstance().getPreferenceManager();
        countries = preferenceManager.getCountriesList();

        // The country shown on the screen beneath is the one focused first.
        PreferenceUtils preferenceUtils = PreferenceUtils.instance(mActivity);
        String countryName = preferenceUtils.getStringPreference("pref_key_country_name");
        // Name and code fall back separately, so a saved name can be paired with the location
        // code.
        if (countryName.isEmpty()) { countryName = preferenceManager.getLocationCountryName(); }
        String countryCode = preferenceUtils.getStringPreference("pref_key_country_code");
        if (countryCode.isEmpty()) { countryCode = preferenceManager.getLocationCountryCode(); }
        // The position of the current country in the list, used both to scroll to its row and to
        // focus it.
        final int selectedIndex = Utils.getCountryObjectIndex(countries, countryName, countryCode);

        final RecyclerView countryList = view.findViewById(R.id.country_list);
        countryList.setLayoutManager(new LinearLayoutManager(mActivity));
        countryList.setAdapter(new CountryAdapter());
        // Scrolling first gets the row laid out, so the posted task below can find its holder.
        countryList.scrollToPosition(selectedIndex);
        // A holder exists only after layout, so focus is asked for in a task run after the current
        // pass. If the row is still not bound, holder is null and no row takes focus.
        countryList.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder holder = countryList.findViewHolderForAdapterPosition(selectedIndex);
                if (holder != null) {
                    holder.itemView.requestFocus();
                }
            }
        });
    }

    /**
     * Saves the name and code of the picked country, then closes through onBackPressed so the
     * screen below resumes and reads them.
     */
    private void onCountrySelected(Country country) {
        PreferenceUtils preferenceUtils = PreferenceUtils.instance(mActivity);
        preferenceUtils.setStringPreference("pref_key_country_name", country.getName());
        preferenceUtils.setStringPreference("pref_key_country_code", country.getCode());
        mActivity.onBackPressed();
    }

    private class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder> {

        @NonNull
        @Override
        public CountryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CountryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull CountryViewHolder holder, int position) {
            // The listener captures this row's Country, so a recycled holder gets a new listener
            // for its new item.
            final Country country = countries.get(position);
            holder.countryName.setText(country.getName());
            // The ISD code is shown with a leading plus, for example +55.
            holder.countryIsdCode.setText("+" + country.getIsdCode());
            Glide.with(mActivity).load(country.getIconUrl()).into(holder.countryFlag);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCountrySelected(country);
                }
            });
        }

        @Override
        public int getItemCount() {
            return countries.size();
        }

        class CountryViewHolder extends RecyclerView.ViewHolder {
            private final AppCompatImageView countryFlag;
            private final TextView countryName, countryIsdCode;

            CountryViewHolder(View itemView) {
                super(itemView);
                countryFlag = itemView.findViewById(R.id.country_flag);
                countryName = itemView.findViewById(R.id.country_name);
                countryIsdCode = itemView.findViewById(R.id.country_isd_code);
            }
        }
    }
}

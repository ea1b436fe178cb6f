/*
 * Drives a settings screen made of a left submenu list and a container for child fragments. The
 * screen type comes from the arguments in onAttach, and onCreateView passes it to updateFragment.
 * updateFragment rebuilds the menu for a top-level type, creates or refreshes the adapter, shows
 * the progress bar and swaps the child fragment. A click on a menu item maps its position through
 * the parallel type array back into updateFragment. The selected indexes are shared by the
 * adapter's highlighting and by onResume, and the sign-out button ends the activity once logout
 * completes.
 */
package com.dratatix.tvapp.ui.fragment.settings;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.BrowseFrameLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatButton;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dratatix.tvapp.R;
import com.dratatix.tvapp.enums.ScreenType;
import com.dratatix.tvapp.ui.fragment.ChangeLanguageFragment;
import com.dratatix.tvapp.ui.fragment.settings.account.ActivePackagesFragment;
import com.dratatix.tvapp.ui.fragment.settings.account.VerticalGridViewFragment;
import com.dratatix.tvapp.ui.fragment.settings.app_preference.DockSettingsFragment;
import com.dratatix.tvapp.util.Constants;
import com.dratatix.tvapp.util.NavigationUtils;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.managers.Preferences.PreferenceManager;
import com.evberen.ottsdk.managers.User.UserManager;

public class ParentLeftMenuFragment extends Fragment {

    private ListView subMenuListView;
    private FragmentManager fragmentManager;
    private BrowseFrameLayout fragmentContainer;
    private AppCompatButton actionSignOut;
    private ProgressBar progressBar;

    /**
     * Parallel to navSubMenuTypes: the label at index i belongs to the type string at index i, and
     * clicks rely on this pairing.
     */
    private String[] subMenuItems;
    private String[] navSubMenuTypes;

    private Activity mActivity ;

    private SubMenuListAdapter subMenuListAdapter;
    /**
     * Index of the highlighted menu row; prevSelectedMenuItem keeps the earlier index so it can be
     * restored after the voucher screen.
     */
    private int selectedMenuItem = 0;
    private int prevSelectedMenuItem = 0;
    private Resources resources;
    private ScreenType mType;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
        Bundle myBundle = getArguments();
        // Without this key mType stays null, and updateFragment then falls back to MYACCOUNT in
        // its catch block.
        if(myBundle != null && myBundle.containsKey(Constants.SCREEN_TYPE)) {
            mType = ScreenType.getType(myBundle.getString(Constants.SCREEN_TYPE));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The voucher item opens a separate screen; restore the previous selection on return
        if(subMenuListAdapter != null && subMenuItems[selectedMenuItem].equalsIgnoreCase(getString(R.string.voucher))){
            selectedMenuItem = prevSelectedMenuItem;
            subMenuListAdapter.notifyDataSetChanged();
            focusSelectedItem();
        }
        // Clears the spinner that updateFragment shows before it loads a child.
        hideProgressBar();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_left_pane, container, false);
        // resources must be set before updateFragment runs, because the adapter's field
        // initializers read colors and dimensions from it.
        resources = getResources();
        initFragment(view);
        updateFragment(mType);
        return view;
    }

    private void initFragment(View view) {

        fragmentContainer = view.findViewById(R.id.fragmentContainer);
        subMenuListView = view.findViewById(R.id.submenu_list_view);
        actionSignOut = view.findViewById(R.id.action_sign_out);
        actionSignOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressBar();
                OttSDK.getInstance().getUserManager().logout(new UserManager.UserCallback<String>() {

                    @Override
                    public void onSuccess(String result) {

                        hideProgressBar();

                        PreferenceManager preferenceManager = OttSDK.getInstance().getPreferenceManager();
                        // The stored user and languages are cleared with empty strings, then the
                        // activity finishes with RESULT_OK.
                        preferenceManager.setLoggedInUser("");
                        preferenceManager.setPreferedLanguages("");

                        mActivity.setResult(Activity.RESULT_OK);
                        mActivity.finish();
                    }

                    @Override
                    public void onFailure(com.evberen.ottsdk.model.Error error)
                    {
                        // A "Not Logged In" failure, matched case-insensitively, is handled
                        // exactly like success; any other error only shows a toast and keeps the
                        // screen open.
                        if(error.getMessage().equalsIgnoreCase("Not Logged In")) {

                            hideProgressBar();

                            PreferenceManager preferenceManager = OttSDK.getInstance().getPreferenceManager();
                            preferenceManager.setLoggedInUser("");
                            preferenceManager.setPreferedLanguages("");

                            mActivity.setResult(Activity.RESULT_OK);
                            mActivity.finish();
                        }
                        else {
                            hideProgressBar();

                            Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            }
        });
        actionSignOut.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only an ACTION_DOWN of DPAD_UP is consumed, to move focus back to the list;
                // every other key returns false and gets default handling.
                if(event.getAction() == KeyEvent.ACTION_DOWN){
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                            subMenuListView.requestFocus();
                            return true;

                        default:
                            break;
                    }
                }
                return false;
            }
        });
        progressBar = view.findViewById(R.id.progressBar);

        // Child fragments go through the child manager, so they follow this fragment's lifecycle.
        fragmentManager = getChildFragmentManager();

        subMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicking the row that is already selected does nothing. Otherwise the old index
                // is remembered and the type paired with this position is loaded.
                if (selectedMenuItem != position) {
                    prevSelectedMenuItem = selectedMenuItem;
                    selectedMenuItem = position;
                    updateFragment(ScreenType.getType(navSubMenuTypes[position]));
                }
            }
        });
    }

    public void hideProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void showProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the outer label array and selectedMenuItem directly; getItem and getItemId both return
     * the position.
     */
    private class SubMenuListAdapter extends BaseAdapter {

        /**
         * The colors and the dimension are read once, when the adapter is built.
         */
        private final int submenu_list_item_focused_text = resources.getColor(R.color.submenu_list_item_focused_text);
        private final int submenu_list_item_text = resources.getColor(R.color.submenu_list_item_text);
        private final int margin_default_37 = (int) resources.getDimension(R.dimen.margin_default_37);

        SubMenuListAdapter(){

        }

        @Override
        public int getCount() {
            return subMenuItems.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.subitem_left_menu, parent, false);
                // The row height is forced to the margin_default_37 dimension, whatever the item
                // layout declares.
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, margin_default_37));
                holder = new ViewHolder();

                holder.subMenuText = (TextView) convertView.findViewById(R.id.submenu_text);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.subMenuText.setText(subMenuItems[position]);

            // The highlight follows selectedMenuItem rather than focus, so it is refreshed by
            // notifyDataSetChanged after each change.
            if (position == selectedMenuItem) {
                holder.subMenuText.setTextColor(submenu_list_item_focused_text);
            } else {
                holder.subMenuText.setTextColor(submenu_list_item_text);
            }

            return convertView;
        }

        class ViewHolder {
            private TextView subMenuText;
        }
    }

    public void focusSelectedItem() {
        // The list row is selected before the list takes focus, so focus lands on the highlighted
        // row.
        subMenuListView.setSelection(selectedMenuItem);
        subMenuListView.requestFocus();
    }

    /**
     * The steps run in order: store the type, rebuild the menu, set or refresh the adapter, show
     * progress, load the child. Any exception in the first steps resets mType to MYACCOUNT, and
     * loadFragment then uses that value.
     */
    public void updateFragment(ScreenType type){
        try {
            this.mType = type;

            updateItems();

            if (subMenuItems != null) {
                // The adapter is created once; later calls only notify it. It is skipped while the
                // menu is null, which happens when logged out.
                if (subMenuListAdapter == null) {
                    subMenuListAdapter = new SubMenuListAdapter();
                    subMenuListView.setAdapter(subMenuListAdapter);
                } else {
                    subMenuListAdapter.notifyDataSetChanged();
                }
            }
        }catch (Exception e){
            this.mType = ScreenType.MYACCOUNT;
        }


        showProgressBar();


        // This test uses the argument, not mType. DEVICES shows progress but keeps the current
        // child fragment.
        if (!ScreenType.DEVICES.equals(type)){
            loadFragment();
        }
    }

    private void updateItems() {

        // Only MYACCOUNT and APP_PREFERENCES rebuild the menu. Child types such as PROFILE match
        // no case, so the arrays from the last top-level type stay in place.
        switch (mType) {
            case MYACCOUNT:
                if (OttSDK.getInstance().getPreferenceManager().getLoggedUser() != null) {
                    subMenuListView.setVisibility(View.VISIBLE);
                    fragmentContainer.setVisibility(View.VISIBLE);
                    subMenuItems = resources.getStringArray(R.array.account_menu);
                    navSubMenuTypes = resources.getStringArray(R.array.nav_account_menu);
                    actionSignOut.setVisibility(View.VISIBLE);
                }else {
                    // When logged out, the list and the container are hidden and the labels are
                    // nulled. navSubMenuTypes and the sign-out button are left unchanged.
                    subMenuListView.setVisibility(View.GONE);
                    fragmentContainer.setVisibility(View.GONE);
                    subMenuItems = null;

                }
                break;
            case APP_PREFERENCES:
                subMenuListView.setVisibility(View.VISIBLE);
                fragmentContainer.setVisibility(View.VISIBLE);
                subMenuItems = resources.getStringArray(R.array.app_preference_menu_without_dock);
                navSubMenuTypes = resources.getStringArray(R.array.nav_app_preferences_menu_without_dock);
                break;
        }
    }

    private void loadFragment() {
        // Each replace swaps the container's single child. Several types share
        // VerticalGridViewFragment and differ only in tag; for example, MYACCOUNT and PROFILE are
        // both tagged with PROFILE's value.
        switch (mType) {

            case MYACCOUNT:
            case PROFILE:
                fragmentManager.beginTransaction()
                        .replace(R.id.fragmentContainer, new VerticalGridViewFragment(), ScreenType.PROFILE.getValue())
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .commit();
                break;

            case APP_PREFERENCES:
            case DOCK_SETTINGS:
                fragmentManager.beginTransaction()
                        .replace(R.id.fragmentContainer, new DockSettingsFragment(), ScreenType.DOCK_SETTINGS.getValue())
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .commit();
                break;

            case DISPLAY_LANGUAGE:
                fragmentManager.beginTransaction()
                        .replace(R.id.fragmentContainer, new ChangeLanguageFragment(), ScreenType.DISPLAY_LANGUAGE.getValue())
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .commit();
                break;

            case BALANCE_REFUND:
                fragmentManager.beginTransaction()
                        .replace(R.id.fragmentContainer, new VerticalGridViewFragment(), ScreenType.BALANCE_REFUND.getValue())
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .commit();
                break;

            case VOUCHER:
                // The voucher screen opens outside this container, so the current child stays;
                // onResume later restores the previous selection.
                NavigationUtils.navigateToVoucherCode(getActivity());
                break;

            case ACTIVE_PACKAGES:
                // This child is added without a tag, unlike the other replaced fragments.
                fragmentManager.beginTransaction()
                        .replace(R.id.fragmentContainer, new ActivePackagesFragment())
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .commit();
                break;

            case DEVICES:
            case ACTIVE_DEVICES:
                fragmentManager.beginTransaction()
                        .replace(R.id.fragmentContainer, new VerticalGridViewFragment(), ScreenType.ACTIVE_DEVICES.getValue())
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .commit();
                break;

            case ACCESSED_DEVICES:
                fragmentManager.beginTransaction()
                        .replace(R.id.fragmentContainer, new VerticalGridViewFragment(), ScreenType.ACCESSED_DEVICES.getValue())
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .commit();
                break;
        }
    }

}

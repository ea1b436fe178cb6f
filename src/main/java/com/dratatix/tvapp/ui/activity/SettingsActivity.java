/*
 * Builds the settings screen: a row of tabs, built from the settings_menu string array, chooses
 * what fills the settings_child_fragment_container pane. Selecting a tab stores its index in
 * selectedMenuItem and calls loadFragment. That method matches the tab's label against localized
 * strings and puts a fragment in the pane. For My Account with no logged-in user, it puts a
 * pre-login layout with sign-in and sign-up buttons there instead. Returning from sign-in or
 * sign-up reloads the pane, and left and up focus moves out of the pane are redirected through the
 * BrowseFrameLayout focus-search hook.
 */
package com.dratatix.tvapp.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v17.leanback.widget.BrowseFrameLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratatix.tvapp.BuildConfig;
import com.dratatix.tvapp.R;
import com.dratatix.tvapp.enums.ScreenType;
import com.dratatix.tvapp.ui.fragment.settings.ContactUsFragment;
import com.dratatix.tvapp.ui.fragment.settings.FAQFragment;
import com.dratatix.tvapp.ui.fragment.settings.ParentLeftMenuFragment;
import com.dratatix.tvapp.ui.fragment.settings.WaysToWatchFragment;
import com.dratatix.tvapp.ui.fragment.settings.language.LanguageFragment;
import com.dratatix.tvapp.util.Constants;
import com.dratatix.tvapp.util.NavigationUtils;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.managers.Application.AppManager;
import com.evberen.ottsdk.model.StaticContent.StaticContent;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

public class SettingsActivity extends FragmentActivity implements BrowseFrameLayout.OnFocusSearchListener  {

    /**
     * The fragment currently shown in the pane, or null while the pre-login layout is shown;
     * onFocusSearch checks its type to pass left moves to a ParentLeftMenuFragment.
     */
    private Fragment mFragment;
    private FragmentManager mFragmentManager;
    /**
     * Arguments for the next fragment; most branches of loadFragment replace it with a new Bundle,
     * but the logged-in My Account branch writes into the existing one.
     */
    private Bundle mBundle = new Bundle();
    private TabLayout settingsTab;
    private String[] menuItems;
    /**
     * Index into menuItems and into the tab strip's children, so tab order and menuItems order
     * must match.
     */
    private int selectedMenuItem = 0;
    private BrowseFrameLayout settingsChildFragmentContainer;
    private View preLogInLayout;
    private AppCompatButton actionSignIn, actionSignUp;

    static {
        // Lets AppCompat inflate vector drawables from resources on older platform versions; it
        // runs once when the class loads, before any layout is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context with Calligraphy makes views inflated by this activity pick up its
        // custom fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Sets the content for the activity
     *
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // initActivity must run first because setUpListeners attaches click listeners to the
        // sign-in and sign-up buttons it looks up.
        initActivity();
        setUpListeners();
        // The first tab is already selected when it is added, so select() here only reaches
        // onTabReselected, which does nothing; loadFragment is therefore called directly to fill
        // the pane.
        settingsTab.getTabAt(0).select();
        loadFragment();


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.REQUEST_CODE_SIGN_IN || requestCode == Constants.REQUEST_CODE_SIGN_UP) {
            try {
                // Sign-in or sign-up may have changed the logged-in user, so the pane is rebuilt;
                // on My Account this swaps the pre-login layout for the account fragment.
                settingsChildFragmentContainer.removeAllViews();
                loadFragment();
                // RESULT_OK is reported to the caller whatever resultCode the sign-in or sign-up
                // screen returned.
                setResult(RESULT_OK);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Inits the activity
     */
    @SuppressLint("InflateParams")
    private void initActivity() {
        Resources resources = getResources();
        mFragmentManager = getSupportFragmentManager();
        settingsTab = findViewById(R.id.setting_tabs);
        // Two parallel arrays: settings_menu gives each tab's visible label and nav_settings_menu
        // its tag, so nav_settings_menu needs at least as many entries as settings_menu or
        // indexing fails.
        menuItems = resources.getStringArray(R.array.settings_menu);
        String[] navSettingsMenuItems = resources.getStringArray(R.array.nav_settings_menu);
        for (int i = 0, length = menuItems.length; i < length; i++) {
            settingsTab.addTab(settingsTab.newTab().setTag(navSettingsMenuItems[i]).setText(menuItems[i]));
        }
        // Applied after all tabs exist so the recursive walk reaches every tab's text view.
        changeFontInViewGroup(settingsTab, getString(R.string.lato_regular));
        settingsChildFragmentContainer = findViewById(R.id.settings_child_fragment_container);
        // Inflated without a parent because loadFragment adds it to the pane by hand whenever My
        // Account is shown to a user who is not logged in.
        preLogInLayout = LayoutInflater.from(this).inflate(R.layout.layout_my_account_pre_login, null);
        try {
            ((TextView) preLogInLayout.findViewById(R.id.device_name)).setText(android.os.Build.MODEL);
            ((TextView) preLogInLayout.findViewById(R.id.device_version)).setText(BuildConfig.VERSION_NAME);
            ((TextView) preLogInLayout.findViewById(R.id.box_id)).setText(OttSDK.getInstance().getPreferenceManager().getDeviceUniqueId());
        } catch (Exception e) {
            // Any failure while filling the device details hides all three fields, not just the
            // one that failed.
            preLogInLayout.findViewById(R.id.device_name).setVisibility(View.GONE);
            preLogInLayout.findViewById(R.id.device_version).setVisibility(View.GONE);
            preLogInLayout.findViewById(R.id.box_id).setVisibility(View.GONE);
        }

        //call static content api
        callStaticContentAPI();

        actionSignIn = preLogInLayout.findViewById(R.id.action_sign_in);
        actionSignUp = preLogInLayout.findViewById(R.id.action_sign_up);
        // A null setting leaves sign-up visible; any other value than "true", in any case, hides
        // the sign-up button and its title while INVISIBLE keeps their layout space.
        String appConfig = OttSDK.getInstance().getApplicationManager().getAppConfigurations().getShowSignup();
        if (appConfig != null) {
            if (!appConfig.equalsIgnoreCase("true")) {
                actionSignUp.setVisibility(View.INVISIBLE);
                preLogInLayout.findViewById(R.id.dontHaveAccountTitle).setVisibility(View.INVISIBLE);
            }
        }
        if ("viewlistfiretv".equalsIgnoreCase("sevenstar") ) {
            actionSignIn.setVisibility(View.INVISIBLE);
            actionSignUp.setVisibility(View.INVISIBLE);
            preLogInLayout.findViewById(R.id.dontHaveAccountTitle).setVisibility(View.INVISIBLE);
            preLogInLayout.findViewById(R.id.doHaveAccountTitle).setVisibility(View.INVISIBLE);
        }
        // The same container as settingsChildFragmentContainer; registering here routes its focus
        // searches to onFocusSearch.
        BrowseFrameLayout browseFrameLayout = findViewById(R.id.settings_child_fragment_container);
        browseFrameLayout.setOnFocusSearchListener(this);
    }

    /**
     * Sets up the listeners for the views
     */
    void setUpListeners() {
        settingsTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position is the index used by loadFragment and requestFocusForTab, so it
                // is stored before either runs.
                selectedMenuItem = tab.getPosition();
                loadFragment();
                requestFocusForTab();


            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        actionSignIn.setOnClickListener(onClickListener);
        actionSignUp.setOnClickListener(onClickListener);
    }

    private void requestFocusForTab() {
        // A TabLayout's first child is the strip holding one view per tab, so the child at
        // selectedMenuItem is the selected tab's view.
        LinearLayout slidingPanel = (LinearLayout) settingsTab.getChildAt(0);
        final View view = slidingPanel.getChildAt(selectedMenuItem);
        Handler handler = new Handler();
        // loadFragment commits its transaction asynchronously, so the focus request is deferred by
        // Constants.DEFAULT_WAIT_300 milliseconds to run after it; the view is captured now, and
        // getChildAt returns null for an index outside the strip.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (view != null) {
                    view.requestFocus();
                }
            }
        }, Constants.DEFAULT_WAIT_300);
    }

    @Override
    public View onFocusSearch(View view, int i) {
        // 17 and 33 are View.FOCUS_LEFT and View.FOCUS_UP.
        if (i == 17) {
            // move Left
            if (null != mFragment && mFragment instanceof ParentLeftMenuFragment) {
                ((ParentLeftMenuFragment) mFragment).focusSelectedItem();
            }

        } else if (i == 33) {
            //move Up
            new Handler().post(new Runnable() {
                // Posted rather than run at once so the tab takes focus after the current focus
                // search has finished.
                @Override
                public void run() {
                    LinearLayout slidingPanel = (LinearLayout) settingsTab.getChildAt(0);
                    View view = slidingPanel.getChildAt(selectedMenuItem);
                    if (view != null) {
                        view.requestFocus();
                    }
                }
            });

        }
        // Returning null lets BrowseFrameLayout fall back to its normal focus search.
        return null;
    }

    private void loadFragment() {
        // Clears the pre-login layout, which is added to the container directly rather than
        // through a fragment transaction.
        settingsChildFragmentContainer.removeAllViews();
        // Branches compare the tab's visible label with localized strings, so settings_menu must
        // use the same text as these string resources; a label matching no branch leaves the pane
        // cleared.
        if (menuItems[selectedMenuItem].equalsIgnoreCase(getString(R.string.my_account))) {
            if (OttSDK.getInstance().getPreferenceManager().getLoggedUser() != null) {
                mFragment = new ParentLeftMenuFragment();
                mBundle.putString(Constants.SCREEN_TYPE, ScreenType.MYACCOUNT.getValue());
                mFragment.setArguments(mBundle);
                mFragmentManager.beginTransaction().replace(R.id.settings_child_fragment_container, mFragment).commit();
            } else {
                if (mFragment != null) {
                    // The previous fragment is removed explicitly so its view does not sit beside
                    // the pre-login layout, and mFragment is nulled so onFocusSearch ignores left
                    // moves.
                    mFragmentManager.beginTransaction().remove(mFragment).commit();
                    mFragment = null;
                }
                settingsChildFragmentContainer.removeAllViews();
                settingsChildFragmentContainer.addView(preLogInLayout);
            }

        } else if (menuItems[selectedMenuItem].equalsIgnoreCase(getString(R.string.languages))) {
            mFragment = new LanguageFragment();
            mBundle = new Bundle();
            mBundle.putString(Constants.SCREEN_TYPE, ScreenType.SETTINGS.getValue());
            mFragment.setArguments(mBundle);
            mFragmentManager.beginTransaction().replace(R.id.settings_child_fragment_container, mFragment).commit();
        } else if (menuItems[selectedMenuItem].equalsIgnoreCase(getString(R.string.app_preferences))) {
            mFragment = new ParentLeftMenuFragment();
            mBundle = new Bundle();
            mBundle.putString(Constants.SCREEN_TYPE, ScreenType.APP_PREFERENCES.getValue());
            mFragment.setArguments(mBundle);
            mFragmentManager.beginTransaction().replace(R.id.settings_child_fragment_container, mFragment).commit();
        } else if (menuItems[selectedMenuItem].equalsIgnoreCase(getString(R.string.devices))) {
            mFragment = new ParentLeftMenuFragment();
            mBundle = new Bundle();
            mBundle.putString(Constants.SCREEN_TYPE, ScreenType.DEVICES.getValue());
            mFragment.setArguments(mBundle);
            mFragmentManager.beginTransaction().replace(R.id.settings_child_fragment_container, mFragment).commit();
        } else if (menuItems[selectedMenuItem].equalsIgnoreCase(getString(R.string.contact_us))) {
            mFragment = new ContactUsFragment();
            mFragmentManager.beginTransaction().replace(R.id.settings_child_fragment_container, mFragment).commit();
        } else if (menuItems[selectedMenuItem].equalsIgnoreCase(getString(R.string.faqs))) {
            mFragment = new FAQFragment();
            mFragmentManager.beginTransaction().replace(R.id.settings_child_fragment_container, mFragment).commit();
        } else if (menuItems[selectedMenuItem].equalsIgnoreCase(getString(R.string.ways_to_watch))) {
            mFragment = new WaysToWatchFragment();
            mFragmentManager.beginTransaction().replace(R.id.settings_child_fragment_container, mFragment).commit();
        }
    }

    /**
     * Recurses through nested groups, so for a TabLayout it goes from the tab strip to each tab
     * view and then to the label TextView inside it.
     */
    private void changeFontInViewGroup(ViewGroup mContainer, String fontName) {
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            final View view = mContainer.getChildAt(i);
            if (TextView.class.isAssignableFrom(view.getClass()))
                CalligraphyUtils.applyFontToTextView(view.getContext(), (TextView) view, fontName);
            else if (ViewGroup.class.isAssignableFrom(view.getClass()))
                changeFontInViewGroup((ViewGroup) mContainer.getChildAt(i), fontName);
        }
    }

    /**
     * Initialised with the instance, so it is already set when setUpListeners attaches it to both
     * buttons.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.action_sign_in) {
                // When this returns with REQUEST_CODE_SIGN_IN, onActivityResult reloads the pane.
                NavigationUtils.navigateToSignIn(SettingsActivity.this, ScreenType.SIGNIN.getValue());
            } else if (view.getId() == R.id.action_sign_up) {
                NavigationUtils.navigateToSignUp(SettingsActivity.this);
            }
        }
    };

    private void callStaticContentAPI() {
        OttSDK ottSDK = OttSDK.getInstance();
        // Requests static content for the tenant code held by the SDK's preference manager.
        ottSDK.getApplicationManager().getStaticContent(ottSDK.getPreferenceManager().getTenantCode(), new AppManager.AppManagerCallback<StaticContent>() {
            @Override
            public void onSuccess(StaticContent data) {

            }

            @Override
            public void onFailure(com.evberen.ottsdk.model.Error error) {

            }
        });
    }
}

/*
 * Shows the launch screen and decides where the app goes first. onCreate checks connectivity and
 * initialises the SDK; on success it copies paging and payment-timeout settings into Constants,
 * then fetches the country list. Each finished request, successful or not apart from a
 * no-connection failure, adds to apiResponseCount through incrementAPIResponseCount. Once the
 * count reaches TOTAL_API_CALLS, activityNavigation opens the intro page or home and finishes, or
 * shows the language picker in place. Connection and SDK errors leave the activity on screen with
 * a message.
 */
package com.dratatix.tvapp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.dratatix.tvapp.OttApplication;
import com.dratatix.tvapp.R;
import com.dratatix.tvapp.ui.fragment.ChangeLanguageFragment;
import com.dratatix.tvapp.util.ClientConfiguration;
import com.dratatix.tvapp.util.Constants;
import com.dratatix.tvapp.util.NavigationUtils;
import com.dratatix.tvapp.util.PreferenceUtils;
import com.dratatix.tvapp.util.UiUtils;
import com.dratatix.tvapp.util.Utils;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.managers.Application.AppManager;
import com.evberen.ottsdk.managers.Preferences.PreferenceManager;
import com.evberen.ottsdk.model.Country;
import com.evberen.ottsdk.model.user.Configs;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;


public class SplashActivity extends FragmentActivity {

    private Context mContext;
    private ProgressBar mProgressBar;
    private VideoView mVideoView;
    private PreferenceUtils mPreferenceUtils;
    private AppCompatTextView mTvInternet;
    private OttSDK mOttSdk;
    /**
     * Counts finished startup responses; activityNavigation proceeds only once it reaches
     * TOTAL_API_CALLS, which is 1 because only the country-list request is made.
     */
    private int apiResponseCount = 0;
    private int TOTAL_API_CALLS = 1;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.REQUEST_CODE_ROAD_BLOCK) {
            // Returning from the road-block screen re-runs navigation, which does nothing unless
            // enough responses have arrived.
            activityNavigation();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When launched on top of an existing task rather than as its root, the splash closes at
        // once, so the app is not initialised a second time.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_splash);
        mContext = this;
        mPreferenceUtils = PreferenceUtils.instance(mContext);
        mProgressBar = findViewById(R.id.progressBar);
        mTvInternet = findViewById(R.id.error_text_view);
        mVideoView = findViewById(R.id.videoView_splash);
        mPreferenceUtils.setBooleanPreference("pref_key_reload_data", false);
        mPreferenceUtils.setBooleanPreference("pref_key_skip_intro_page", true);
        if (Utils.checkForInternet(this)) {
            initSDK();
            mPreferenceUtils.setStringPreference("pref_key_is_dock_enabled", "false");
        } else {
            mProgressBar.setVisibility(View.GONE);
            mTvInternet.setText(getResources().getString(R.string.error_checkinternet));
        }
    }

    private void initSDK() {
        // Drops any SDK instance held from an earlier run before init is called.
        OttSDK.sInstance = null;
        OttSDK.setLogEnabled(false);
        OttSDK.init(mContext, ClientConfiguration.DEVICE_ID, UiUtils.getTenantBuildType(), new OttSDK.OttSDKCallback<String>() {
            @Override
            public void onSuccess(String data) {
                mOttSdk = OttSDK.getInstance();
                AppManager appManager = mOttSdk.getApplicationManager();
                if (appManager != null) {
                    Configs appConfig = appManager.getAppConfigurations();
                    if (appConfig != null) {
                        try {
                            if (appConfig.getPageRowCount() != null) {
                                // Values that fail to parse leave the existing Constants value in
                                // place.
                                Constants.ITEM_REQUEST_COUNT = Integer.parseInt(appConfig.getPageRowCount());
                            }
                        } catch (Exception e) {

                        }
                        try {
                            if (appConfig.getPaymentTimeout() != null) {
                                // The configured timeout is in seconds and stored in milliseconds:
                                // "30" gives 30 * 1000 = 30000.
                                Constants.TIME_OUT_DURATION = Long.parseLong(appConfig.getPaymentTimeout()) * 1000;
                            }
                        } catch (Exception e) {

                        }
                    }
                }
                if (mOttSdk.getPreferenceManager().getLoggedUser() == null) {
                    if ("viewlistfiretv".equalsIgnoreCase("teleupbrazilandroidtv") || "viewlistfiretv".equalsIgnoreCase("teleupbrazilfiretv")) {
                    } else {
                        // With no logged-in user, the initial-launch flag is set here;
                        // activityNavigation reads it to choose between the language picker and
                        // home.
                        OttSDK.getInstance().getPreferenceManager().setInitialLaunch(true);
                    }
                }
                if (!mOttSdk.getPreferenceManager().getInitialLaunch()) {
                    makeRequests();
                } else {
                    makeRequests();
                }
            }

            @Override
            public void onFailure(com.evberen.ottsdk.model.Error error) {
                mProgressBar.setVisibility(View.GONE);
                if ("viewlistfiretv".equalsIgnoreCase("sevenstar")) {
                    // The failure message replaces the progress bar, and the activity stays open
                    // with no retry.
                    mTvInternet.setText(mContext.getResources().getString(R.string.server_can_reached));
                } else {
                    mTvInternet.setText(error.getMessage());
                }
            }

            @Override
            public void onProgressChanged(double v) {
            }
        });
    }

    private void makeRequests() {
        getCountriesList();
    }

    /**
     * Getting Country List
     */
    private void getCountriesList() {
        mOttSdk.getApplicationManager().getCountriesList(new AppManager.AppManagerCallback<List<Country>>() {
            @Override
            public void onSuccess(List<Country> countryList) {
                incrementAPIResponseCount();
            }

            @Override
            public void onFailure(com.evberen.ottsdk.model.Error error) {
                // code 1: no internet connection
                if (error.getCode().intValue() == 1) {
                    mProgressBar.setVisibility(View.GONE);
                    mTvInternet.setText(getResources().getString(R.string.error_checkinternet));
                } else {
                    incrementAPIResponseCount();
                }
            }
        });

    }

    /**
     * Synchronized so the increment and the navigation check run together for callbacks that may
     * arrive on different threads.
     */
    private synchronized void incrementAPIResponseCount() {
        apiResponseCount = apiResponseCount + 1;
        activityNavigation();
    }


    /**
     * Navigation to correct activities as per requirements
     */
    private void activityNavigation() {

        // If the SDK never initialised, mOttSdk is null and the activity just finishes without
        // opening another screen.
        if (apiResponseCount >= TOTAL_API_CALLS) {
            if (mOttSdk != null) {
                PreferenceManager preferenceManager = mOttSdk.getPreferenceManager();
                // With no logged-in user the checks run in order: intro page unless
                // pref_key_skip_intro_page is set, otherwise the language picker unless the
                // initial-launch flag is set, otherwise home.
                if (preferenceManager.getLoggedUser() == null && !mPreferenceUtils.getBooleanPreference("pref_key_skip_intro_page")) {
                    NavigationUtils.navigateToIntroPage(this);
                } else if (preferenceManager.getLoggedUser() == null && !preferenceManager.getInitialLaunch()) {
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.into_frame, new ChangeLanguageFragment()).commitAllowingStateLoss();
                    // Returns without finish() so the splash stays open as the host of the
                    // language picker in the into_frame container.
                    return;
                } else {
                    try {
                        if ("viewlistfiretv".equalsIgnoreCase("teleupbrazilandroidtv") || "viewlistfiretv".equalsIgnoreCase("teleupbrazilfiretv")) {
                            // A stored language index of 0 selects Brazilian Portuguese and any
                            // other value English.
                            if (mPreferenceUtils.getIntLanguagePreference(Constants.LANGUAGE_SELECTED) == 0) {
                                OttApplication.setLocalePortugueseBrazil(mContext);
                            } else {
                                OttApplication.setLocaleEnglish(mContext);
                            }
                        }
                    } catch (Exception e) {}

                    NavigationUtils.navigateToHome(this);
                }
            }
            finish();
        }
    }

    private void videoPlay() {
        // Points to the intro_video file in this package's raw resources.
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + "intro_video");
        mVideoView.setVideoURI(uri);
        mVideoView.start();
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion and playback errors both count as one finished response, so either
                // one can trigger navigation.
                incrementAPIResponseCount();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                incrementAPIResponseCount();
                return false;
            }
        });
    }

}

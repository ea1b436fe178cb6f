/*
 * Runs the TV app's main screen: a browse container that holds section fragments and, when the
 * "pref_key_is_dock_enabled" preference is "true", a player frame that animates between full
 * screen and a small docked box beside an info panel. onCreate sets up the views and player
 * fragments, then loads the home section, after first initialising the OTT SDK if no instance
 * exists yet. goToDetail stores an item, opens the player and fetches its stream asynchronously
 * through PlayerUtils, then starts it in whichever player fragment type mPlayerFragment holds or
 * shows an error dialog. The playerCurrentState field (hidden, maximised or minimised) decides how
 * back presses, key events and lifecycle calls are routed. Sign-in and subscription popups set
 * flags that onActivityResult later reads to replay the stored item or to finish the activity.
 */
package com.dratatix.tvapp.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatDelegate;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dratatix.tvapp.R;
import com.dratatix.tvapp.enums.DialogType;
import com.dratatix.tvapp.enums.ScreenType;
import com.dratatix.tvapp.ui.fragment.InfoFragment;
import com.dratatix.tvapp.ui.fragment.SectionFragment;
import com.dratatix.tvapp.ui.fragment.packages.CouponRedeemFragment;
import com.dratatix.tvapp.ui.fragment.packages.PackagePaymentInfoFragment;
import com.dratatix.tvapp.ui.fragment.packages.PaymentSuccessFragment;
import com.dratatix.tvapp.ui.fragment.player.exoplayer.ExoPlayerFragmentNew;
import com.dratatix.tvapp.ui.fragment.player.mediaplayer.AdPlayFragment;
import com.dratatix.tvapp.ui.fragment.player.mediaplayer.MediaPlayerFragment;
import com.dratatix.tvapp.ui.fragment.search.SearchFragment;
import com.dratatix.tvapp.ui.fragment.tvguide.EPGFiltersFragment;
import com.dratatix.tvapp.ui.fragment.tvguide.EPGFragment;
import com.dratatix.tvapp.ui.interfaces.DialogListener;
import com.dratatix.tvapp.ui.interfaces.FragmentHost;
import com.dratatix.tvapp.util.ClientConfiguration;
import com.dratatix.tvapp.util.Constants;
import com.dratatix.tvapp.util.NavigationUtils;
import com.dratatix.tvapp.util.PlayerUtils;
import com.dratatix.tvapp.util.PreferenceUtils;
import com.dratatix.tvapp.util.UiUtils;
import com.dratatix.tvapp.util.Utils;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.enums.Device;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.stream.AnalyticsInfo;
import com.evberen.ottsdk.model.stream.Stream;
import com.evberen.ottsdk.model.stream.StreamResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as the FragmentHost for its fragments and as the ad player's Communicator. Player calls are
 * forwarded to one of two player fragment types, checked with instanceof on every call, so a null
 * or other fragment type is skipped silently in most forwarding methods.
 */
public class MainActivity extends FragmentActivity implements FragmentHost, AdPlayFragment.Communicator {

    static {
        // Runs once when the class loads, before any layout is inflated, so that vector drawables
        // referenced from resources can be loaded by every instance of this activity.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Player frame states stored in playerCurrentState; HIDED means no player is on screen, and it
     * is the starting value.
     */
    public static final int PLAYER_STATE_HIDED = 0;
    public static final int PLAYER_STATE_MAXIMIZED = 1;
    public static final int PLAYER_STATE_MINIMIZED = 2;
    /**
     * Item whose stream is playing or loading. goToDetail compares a new item against it to choose
     * between only enlarging the player and fetching a new stream; both exit methods reset it to
     * null.
     */
    private Object itemObject;
    private FrameLayout videoFrame;
    private FrameLayout infoFrame;
    private InfoFragment infoFragment;
    private RelativeLayout playerTopFrame;
    private ProgressBar progressBar;
    /**
     * Display metrics are read once in setUpPlayerUIElements; width and height then serve as the
     * full-screen target size for the player frame and as minimizePlayer's test for whether the
     * frame is fully maximised.
     */
    private DisplayMetrics displayMetrics;
    private int height;
    private int width;
    /**
     * Transaction begun in onCreate and committed by redirectSectionFragment; the exit methods
     * later queue removals on this same object.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * Docked player margins in whole pixels, read only when docking is enabled. maximisePlayer
     * animates them down to zero and minimizePlayer animates them back out from zero.
     */
    private int videoFrameMarginLeft;
    private int videoFrameMarginTop;
    private int videoFrameMarginBottom;
    /**
     * Time of the last accepted key-down, used by dispatchKeyEvent to drop repeats arriving too
     * quickly.
     */
    private long currentTimeInMilliSeconds = 0;
    /**
     * Set by each back press; the back stack listener then calls onResume on the top browse
     * fragment once and clears the flag, so changes not caused by back presses do not resume it.
     */
    private boolean callOnResume = false;
    /**
     * Lookup parameters of the last goToDetail call, kept so onActivityResult can repeat the call
     * with the same values after a sign-in or subscription.
     */
    private String infoPath = "";
    private String infoCode = "";
    private String paneType = "";
    private String targetPaths = "";
    /**
     * Set when the not-logged-in or subscription popup is shown from the ExoPlayer error path;
     * onActivityResult uses them to replay the item on success or to finish the activity
     * otherwise.
     */
    private boolean isSignInitiated = false;
    private boolean isSubscriptionInitiated = false;
    /**
     * Changed in this class only by the maximise, minimise and exit methods; back handling, key
     * routing and the lifecycle methods all branch on it.
     */
    public int playerCurrentState = PLAYER_STATE_HIDED;
    private boolean retryPlayer =false;
    private boolean error101=false;
    /**
     * Counts back presses at the root: the first shows a toast, the second closes the activity.
     * Reset on resume and on every back stack change, so any navigation in between starts the
     * count again.
     */
    private int backPressCount = 0;
    /**
     * Fragments in the main browse container, rebuilt after every back stack change;
     * isThisTopFragment treats the last entry as the top one.
     */
    private final ArrayList<Fragment> childFragment = new ArrayList<>();
    private PreferenceUtils mPreferenceUtils;
    /**
     * Stays null unless the dock preference is "true"; goToDetail returns at once while it is
     * null, so no playback starts from this activity in that case.
     */
    private Fragment mPlayerFragment;
    private boolean navigateToSearchFragment=true;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the Calligraphy library so its font settings apply to views
        // inflated in this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * The player views and fragments are set up before the home section is committed, and
     * redirectSectionFragment commits the transaction begun here, either now or later in the SDK
     * init callback.
     */
    @SuppressLint("CommitTransaction")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        progressBar = findViewById(R.id.progressBar);
        mPreferenceUtils = PreferenceUtils.instance(this);

        // setUpPlayerUIElements must run first, because setUpPlayerFragments reads the frame ids
        // and replaces fragments into those frames.
        setUpPlayerUIElements();
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        setUpPlayerFragments();
        // With an existing SDK instance the home section loads at once; otherwise getNewInstance
        // is tried, and only if it returns null does an asynchronous init run, loading home on
        // success.
        if (OttSDK.getInstance() != null) {
            redirectSectionFragment();
        } else {
            if(OttSDK.getNewInstance(getApplicationContext(), ClientConfiguration.DEVICE_ID)==null){
                OttSDK.init(getApplicationContext(), ClientConfiguration.DEVICE_ID, UiUtils.getTenantBuildType(), new OttSDK.OttSDKCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        // SDK logging is switched off before the first screen loads.
                        OttSDK.setLogEnabled(false);
                        redirectSectionFragment();
                    }
                    @Override
                    public void onFailure(Error error) {
                        // On failure the browse container stays empty and only the SDK error
                        // message is shown, posted with runOnUiThread so the toast is created on
                        // the main thread whichever thread calls back.
                        runOnUiThread(() -> Toast.makeText(MainActivity.this, error.getMessage(), Toast.LENGTH_LONG).show());
                    }
                    @Override
                    public void onProgressChanged(double i) {
                    }
                });
            }else{
                redirectSectionFragment();
            }
        }

        try {
            Bundle mBundle = getIntent().getExtras();
            // The session flag lives in a nested bundle under KEY_ID. If the intent has no extras,
            // getExtras returns null, the chained call throws NullPointerException and the empty
            // catch skips the dialog.
            mBundle = mBundle.getBundle(Constants.KEY_ID);
            // The dialog appears only when the nested bundle exists and its session-expired flag
            // is true; the message can be null when that key is absent.
            if (mBundle != null && getIntent().getExtras().containsKey(Constants.KEY_ID) && mBundle.containsKey(Constants.KEY_IS_SESSION_EXPIRED) && mBundle.getBoolean(Constants.KEY_IS_SESSION_EXPIRED)) {
                showSessionExpiredDialog(mBundle.getString(Constants.KEY_SESSION_EXPIRED_MESSAGE));
            }
        } catch (NullPointerException nullPointerException) {
        }

        // After every back stack change the list of browse fragments is rebuilt and the
        // double-back counter reset; when a back press caused the change, the new top fragment is
        // resumed once.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            childFragment.clear();
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                // Only fragments attached to the main browse container are kept; the player and
                // info fragments sit in other frames and are left out.
                if (fragment.getId() == R.id.main_browse_fragment) {
                    childFragment.add(fragment);
                }
            }
            backPressCount = 0;
            if (callOnResume) {
                callCurrentFragmentsOnResume();
                callOnResume = false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A resume always clears a pending first back press, so returning from another activity
        // needs two presses again to exit.
        backPressCount = 0;
        // Player interaction is restarted only for a docked player; a maximised or hidden player
        // is left alone here.
        if (playerCurrentState == PLAYER_STATE_MINIMIZED && mPlayerFragment != null) {
            if (mPlayerFragment instanceof ExoPlayerFragmentNew) {
                ((ExoPlayerFragmentNew) mPlayerFragment).startPlayerInteraction();
            } else if (mPlayerFragment instanceof MediaPlayerFragment) {
                ((MediaPlayerFragment) mPlayerFragment).startPlayerInteraction();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume: only a docked player has its interaction removed when the activity
        // pauses.
        if (playerCurrentState == PLAYER_STATE_MINIMIZED && mPlayerFragment != null) {
            if (mPlayerFragment instanceof ExoPlayerFragmentNew) {
                ((ExoPlayerFragmentNew) mPlayerFragment).removePlayerInteraction();
            } else if (mPlayerFragment instanceof MediaPlayerFragment) {
                ((MediaPlayerFragment) mPlayerFragment).removePlayerInteraction();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Marks this press so the back stack listener resumes the fragment that becomes visible.
        callOnResume = true;
        navigateToSearchFragment=true;
        try {
            // While a payment success screen is in the browse container, back is ignored
            // completely; any lookup error is swallowed and normal handling continues.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
            if (fragment != null) {

                if (fragment instanceof PaymentSuccessFragment) {
                    return;
                }
            }
        } catch (Exception e) {

        }
        // handleBackStack handles the player and the support back stack first. Only when it
        // returns false, that is player hidden and support back stack empty, does the root logic
        // below run.
        if (handleBackStack()) {
            return;
        }

        // This count comes from the framework FragmentManager. When it is zero, the first press
        // increments the counter and shows a toast, and a second press before any reset closes the
        // activity.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            if (backPressCount > 0) {
                try {
                    if (mPlayerFragment != null) {
                        // The player fragment is removed and its onDestroy called directly; any
                        // exception is swallowed so super.onBackPressed still runs.
                        getSupportFragmentManager().beginTransaction().remove(mPlayerFragment).commit();
                        mPlayerFragment.onDestroy();
                    }
                } catch (Exception e) {
                }
                super.onBackPressed();
            } else {
                backPressCount += 1;
                Toast.makeText(this, R.string.press_back, Toast.LENGTH_SHORT).show();
            }
        } else {
            // With framework back stack entries, the top entry is popped instead of closing.
            getFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes first to the fragment in the browse container; the activity's own
        // handling below runs even when that fragment is absent.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
            // Only when a browse fragment exists does a successful sign in, sign up or sign out
            // write false to the reload-data preference.
            if ((requestCode == Constants.REQUEST_CODE_SIGN_IN || requestCode == Constants.REQUEST_CODE_SIGN_UP || requestCode == Constants.REQUEST_CODE_SIGN_OUT)) {
                if (resultCode == Activity.RESULT_OK) {
                    PreferenceUtils.instance(this).setBooleanPreference("pref_key_reload_data", false);
                }
            }
        }


        // A successful sign result stops here unless the sign-in came from the player popup: then
        // goToDetail gets the same item again (which only enlarges the player), the flag is
        // cleared and the player closes. Any other result of that sign-in finishes the activity.
        if (requestCode == Constants.REQUEST_CODE_SIGN_IN || requestCode == Constants.REQUEST_CODE_SIGN_UP || requestCode == Constants.REQUEST_CODE_SIGN_OUT) {
            if (resultCode == Activity.RESULT_OK && !isSignInitiated) {
                return;
            }
            if (resultCode == Activity.RESULT_OK && isSignInitiated) {
                goToDetail(itemObject, "", "", infoPath, infoCode, paneType, targetPaths);
                isSignInitiated = false;
                exitPlayer();
            } else if (isSignInitiated) {
                finish();
            }
        }

        // This check is separate from the sign block: while the subscription flag is set, a
        // successful packages result replays the stored item, and any other result, whatever its
        // request code, finishes the activity. For example, a cancelled packages screen with the
        // flag set closes the activity.
        if (requestCode == Constants.REQUEST_CODE_PACKAGES && resultCode == Activity.RESULT_OK && isSubscriptionInitiated) {
            goToDetail(itemObject, "", "", infoPath, infoCode, paneType, targetPaths);
            isSubscriptionInitiated = false;
        } else if (isSubscriptionInitiated) {
            finish();
        }

        if (requestCode == Constants.REQUEST_CODE_PLAYER_ACTIVITY) {
            if (data != null) {
                try {
                    // An "item" extra is handed to NavigationUtils for navigation; without it, a
                    // "login_required" extra shows the session-expired dialog.
                    String selectedItem = data.getStringExtra("item");
                    if (selectedItem != null) {
                        NavigationUtils.performItemClickNavigation(this, selectedItem);
                    } else {
                        if (data.getStringExtra("login_required") != null) {
                            // The two literals differ, so the negated comparison is true and the
                            // dialog is shown.
                            if (!"viewlistfiretv".equalsIgnoreCase("sevenstar")) {
                                showSessionExpiredDialog("Session expired");
                            }
                        }
                    }
                } catch (Exception exception) {
                }
            }
        }
    }

    /**
     * Builds the home SectionFragment arguments and commits them through the transaction begun in
     * onCreate. A FragmentTransaction can be committed only once, so this method must run once per
     * activity instance.
     */
    private void redirectSectionFragment() {
        Bundle mBundle = new Bundle();
        SectionFragment section = new SectionFragment();
        mBundle.putString(Constants.MENU_ITEM_CODE, "home");
        mBundle.putString(Constants.TITLE, "Home");
        mBundle.putString(Constants.SCREEN_TYPE, ScreenType.SECTION_SCREEN.getValue());
        try {
            // Passes on the item from the launch intent's nested bundle when one is present;
            // missing extras or a missing nested bundle throw, are ignored, and home opens without
            // an item.
            if (getIntent().getExtras().containsKey(Constants.KEY_ID)
                    && getIntent().getExtras().getBundle(Constants.KEY_ID).containsKey(Constants.ITEM)) {
                mBundle.putSerializable(Constants.ITEM, getIntent().getExtras().getBundle(Constants.KEY_ID).getSerializable(Constants.ITEM));
            }
        } catch (Exception ignored) {

        }
        section.setArguments(mBundle);
        fragmentTransaction.replace(R.id.main_browse_fragment, section);
        fragmentTransaction.commit();
    }

    /**
     * Returns true when the list is empty or the given fragment is the last one found in the
     * browse container at the last back stack change. Fragment equality is identity, so only the
     * very same instance matches.
     */
    public boolean isThisTopFragment(Fragment object) {
        if (childFragment.size() < 1) return true;
        if (object.equals(childFragment.get(childFragment.size() - 1))) {
            return true;
        } else {
            return false;
        }
    }

    private void callCurrentFragmentsOnResume() {
        // Expects a fragment in the browse container; it is called from the back stack listener
        // only after a back press.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
        fragment.onResume();
    }

    /**
     * Captures the display size once at creation and keeps the player's top frame hidden until a
     * player opens.
     */
    private void setUpPlayerUIElements() {
        playerTopFrame = findViewById(R.id.player_top_frame);
        videoFrame = findViewById(R.id.player_frame);
        infoFrame = findViewById(R.id.info_fragment);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;
        playerTopFrame.setVisibility(View.GONE);
    }

    /**
     * The ExoPlayer and info fragments are created only when the dock preference string equals
     * "true", ignoring case; otherwise mPlayerFragment stays null. commitAllowingStateLoss lets
     * these commits run even after state has been saved.
     */
    private void setUpPlayerFragments() {
        if (mPreferenceUtils.getStringPreference("pref_key_is_dock_enabled").equalsIgnoreCase("true")) {
            mPlayerFragment = new ExoPlayerFragmentNew();
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(videoFrame.getId(), mPlayerFragment).commitAllowingStateLoss();
            // A click enlarges a docked player; clicks while the player is already maximised do
            // nothing.
            videoFrame.setOnClickListener(view -> {
                if (playerCurrentState != PLAYER_STATE_MAXIMIZED) {
                    maximisePlayer();
                }
            });

            infoFragment = new InfoFragment();
            fragmentManager.beginTransaction().replace(infoFrame.getId(), infoFragment).commitAllowingStateLoss();
            // The dimensions are cast to int, so fractional pixel values are truncated, for
            // example 10.6 becomes 10.
            videoFrameMarginLeft = (int) getResources().getDimension(R.dimen.lb_browse_padding_start);
            videoFrameMarginTop = (int) getResources().getDimension(R.dimen.margin_default_10);
            videoFrameMarginBottom = (int) getResources().getDimension(R.dimen.margin_default_10);
        }
    }


    /**
     * Starts or resumes playback of an item. The lookup parameters are stored before anything else
     * so that onActivityResult can replay them. When the same item is already loaded and neither
     * retry flag is set, the player is only enlarged; otherwise the item is stored, the player
     * opened and a stream fetched asynchronously through PlayerUtils.
     */
    @Override
    public void goToDetail(Object item, String sourceScreen, String dayCode, String infoPath, String infoCode, String paneType, String targetPaths) {
        if(mPlayerFragment==null){
            return;
        }
        this.infoPath = infoPath;
        this.infoCode = infoCode;
        this.paneType = paneType;
        this.targetPaths = targetPaths;
        // Sameness uses the item type's own equals; with no current item, or after an exit has
        // cleared it, a new lookup always runs.
        if (itemObject != null && itemObject.equals(item) && !retryPlayer && !error101) {
            maximisePlayer();
            return;
        }
        error101=false;
        itemObject = item;
        // The activity progress bar is shown here but openPlayer hides it again straight away, so
        // loading feedback for the stream comes from the player fragment's own progress.
        toggleProgress(true);

        openPlayer();
        if (mPlayerFragment instanceof ExoPlayerFragmentNew) {
            final ExoPlayerFragmentNew playerInstance = (ExoPlayerFragmentNew) mPlayerFragment;
            playerInstance.showProgress(true);
            playerInstance.setSourceScreen(sourceScreen);
            // The listener reports either a StreamResponse or an Error; any other object only
            // triggers the info refresh at the end of the callback.
            PlayerUtils.getStreamResponse(item, infoPath, infoCode, paneType, new PlayerUtils.StatusListener() {
                @Override
                public void onResponseReceived(Object sourceItem, Object object) {
                    if (object instanceof StreamResponse) {

                        final StreamResponse streamResponse = (StreamResponse) object;

                        List<Stream> streams = streamResponse.getStreams();
                        if (streams != null && !streams.isEmpty()) {
                            // Only the first stream in the response is used.
                            Stream stream = streams.get(0);
                            if (stream != null) {
                                String drmType = stream.getStreamType();
                                String certificate = null;
                                boolean isDrm = false;
                                // A stream type of "widevine", in any letter case, marks the
                                // stream as DRM and takes its license key as the certificate;
                                // other types play with no DRM and a null certificate.
                                if (drmType != null && drmType.equalsIgnoreCase("widevine")) {
                                    certificate = stream.getStreamKeys().getLicenseKey();
                                    isDrm = true;
                                }
                                // Copied into effectively final locals so the Runnable below can
                                // capture them.
                                String finalCertificate = certificate;
                                boolean finalIsDrm = isDrm;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AnalyticsInfo mAnalyticsInfo = streamResponse.getAnalyticsInfo();
                                        // When the response carries no analytics info, the key
                                        // "-1" is passed instead.
                                        String _KEY = mAnalyticsInfo != null ? mAnalyticsInfo.getDataKey() : "-1";
                                        // The stream URL is trimmed of surrounding whitespace, and
                                        // the seek position is read from itemObject when the
                                        // Runnable runs on the main thread.
                                        playerInstance.startPlayer(stream.getUrl().trim(), sourceItem, PlayerUtils.getSeekPosition(itemObject), streamResponse, dayCode, finalIsDrm, finalCertificate, targetPaths,_KEY);
                                    }
                                });
                            }
                        }
                        // The info panel is refreshed here and again at the end of the callback,
                        // so on success it is updated twice.
                        infoFragment.updateInfo(itemObject);

                    } else if (object instanceof Error) {
                        final Error mError = (Error) object;
                        // In the ExoPlayer path a 401 goes straight to the session-expired dialog,
                        // whose button closes the player, goes home and finishes this activity.
                        if (mError.getCode() == 401) {

                            showSessionExpiredDialog("Session expired");

                        } else {
                            // Build-flavor specific error handling
                            if (!"viewlistfiretv".equalsIgnoreCase("teleupbrazilandroidtv")
                                    && !"viewlistfiretv".equalsIgnoreCase("teleupbrazilfiretv")
                                    && !"viewlistfiretv".equalsIgnoreCase("viewlistandroidtv")
                                    && !"viewlistfiretv".equalsIgnoreCase("viewlistfiretv")
                                    && !"viewlistfiretv".equalsIgnoreCase("morafiretv")
                                    && !"viewlistfiretv".equalsIgnoreCase("moraandroidtv")
                                    && !"viewlistfiretv".equalsIgnoreCase("lynktelecomandroidtv")
                                    && !"viewlistfiretv".equalsIgnoreCase("lynktelecomfiretv")
                                    && !"viewlistfiretv".equalsIgnoreCase("ustvnowandroidtv")
                                    && !"viewlistfiretv".equalsIgnoreCase("ustvnowfiretv")
                            ){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((ExoPlayerFragmentNew) mPlayerFragment).showHideError(true, mError.getMessage());
                                    }
                                });
                            }else {
                                // Reached for this build, since the list above contains
                                // "viewlistfiretv" itself. The progress bar is hidden and the
                                // outcome chosen by message text and code.
                                toggleProgress(false);
                                // The message is matched exactly, ignoring case. isSignInitiated
                                // makes onActivityResult replay the item after a successful
                                // sign-in, or finish the activity after a failed one.
                                if (mError.getMessage().equalsIgnoreCase("You are not logged in")) {
                                    HashMap<String, String> keyMap = new HashMap<>();
                                    keyMap.put("dialog_activity_finish", "true");
                                    keyMap.put("dialog_key_message", getResources().getString(R.string.not_logged_in));
                                    isSignInitiated = true;
                                    NavigationUtils.showDialog(MainActivity.this, DialogType.DIALOG_SIGNIN_FAILURE_POPUP, keyMap, null);
                                } else if (mError.getCode() == 402 && ClientConfiguration.DEVICE_ID!=Device.FIRETV) {
                                    HashMap<String, String> keyMap = new HashMap<>();
                                    keyMap.put("dialog_key_message", mError.getMessage());
                                    keyMap.put("dialog_activity_finish", "false");
                                    keyMap.put("dialog_error_code", mError.getCode() + "");
                                    isSubscriptionInitiated = true;
                                    NavigationUtils.showDialog(MainActivity.this, DialogType.DIALOG_SUBSCRIPTION_NEED_POPUP, keyMap, null);
                                } else {
                                    // Any other error, including a 402 on Fire TV, is shown inside
                                    // the player.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((ExoPlayerFragmentNew) mPlayerFragment).showHideError(true, mError.getMessage());
                                        }
                                    });
                                }
                            }

                        }
                    }
                    infoFragment.updateInfo(itemObject);
                }

                @Override
                public void artUrl(String s, boolean isExoArtWork) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((ExoPlayerFragmentNew) mPlayerFragment).showArtwork(s, isExoArtWork);
                        }
                    });
                }
            });
        } else {
            ((MediaPlayerFragment) mPlayerFragment).setSourceScreen(sourceScreen);
            ((MediaPlayerFragment) mPlayerFragment).showProgress(true);
            // The MediaPlayerFragment path makes the same lookup but reads the response on the
            // main thread, passes no DRM data and always starts at position 0.
            PlayerUtils.getStreamResponse(item, infoPath, infoCode, paneType, new PlayerUtils.StatusListener() {
                @Override
                public void onResponseReceived(Object sourceItem, Object object) {
                    if (object instanceof StreamResponse) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final StreamResponse streamResponse = (StreamResponse) object;
                                AnalyticsInfo mAnalyticsInfo = streamResponse.getAnalyticsInfo();
                                String _KEY = mAnalyticsInfo != null ? mAnalyticsInfo.getDataKey() : "-1";
                                List<Stream> streams = streamResponse.getStreams();
                                // When there is no usable first stream nothing starts, but the
                                // info panel is still refreshed below.
                                if (streams != null && !streams.isEmpty() && streams.get(0) != null) {
                                    ((MediaPlayerFragment) mPlayerFragment).startPlayer(streams.get(0).getUrl(),
                                            "", sourceItem, 0, object, dayCode, false, "", targetPaths, _KEY);
                                }

                            }
                        });

                        infoFragment.updateInfo(itemObject);
                    } else if (object instanceof Error) {


                        final Error mError = (Error) object;

                        // Here a 401 offers sign in or sign up instead of the session dialog; the
                        // shared listener handles the choice and closes the player when the popup
                        // is dismissed without a button.
                        if (mError.getCode() == 401) {
                            HashMap<String, String> keyMap = new HashMap<>();
                            keyMap.put("dialog_key_message", mError.getMessage());
                            keyMap.put("dialog_key_action_label", getString(R.string.sign_in));
                            keyMap.put("dialog_key_action_label2", getString(R.string.sign_up));
                            NavigationUtils.showDialog(MainActivity.this, DialogType.DIALOG_POPUP_MESSAGE, keyMap, signInSignUpDialogListener);
                        } else if (mError.getCode() == 402) {
                            HashMap<String, String> keyMap = new HashMap<>();
                            keyMap.put("dialog_key_payment_heading", mError.getMessage());
                            keyMap.put("dialog_key_payment_sub_heading", getString(R.string.to_subscribe));
                            NavigationUtils.showDialog(MainActivity.this, DialogType.DIALOG_INFO_MESSAGE, keyMap, null);
                        } else if (mError.getCode() == 101) {
                            itemObject = item;
                            HashMap<String, String> keyMap = new HashMap<>();
                            keyMap.put("dialog_key_message", mError.getMessage());
                            keyMap.put("dialog_key_action_label", getString(R.string.ok));
                            keyMap.put("dialog_key_action_label2", getString(R.string.action_cancel));
                            NavigationUtils.showDialog(MainActivity.this, DialogType.DIALOG_POPUP_MESSAGE, keyMap, signInSignUpDialogListener);
                        }else if(mError.getCode() == 102){
                            HashMap<String,String> keyMap = new HashMap<>();
                            keyMap.put("dialog_key_message",mError.getMessage());
                            // Item payment popup; only the button whose tag equals the cancel
                            // label closes the player, and dismissing it does nothing.
                            NavigationUtils.showDialog(MainActivity.this,DialogType.DIALOG_ITEM_PAYMENT_MESSAGE,keyMap,new DialogListener() {
                                @Override
                                public void onButtonClicked(Button button) {
                                    if (button.getTag().toString().equalsIgnoreCase(getString(R.string.action_cancel))){
                                        exitPlayer();
                                    }
                                }
                                @Override
                                public void onDismiss() {
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((MediaPlayerFragment) mPlayerFragment).showHideError(true, mError.getMessage());
                                }
                            });
                        }
                    }
                    // Runs after every response, whatever its type.
                    infoFragment.updateInfo(itemObject);
                }

                @Override
                public void artUrl(String s, boolean isExoArtWork) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((MediaPlayerFragment) mPlayerFragment).showArtwork(s);
                        }
                    });
                }
            });
        }
    }

    /**
     * Brings the player to full size from either non-maximised state, animated from the dock and
     * instant from hidden; an already maximised player is left as it is. The activity progress bar
     * is hidden in every case.
     */
    private void openPlayer() {
        if (playerCurrentState == PLAYER_STATE_MINIMIZED) {
            maximisePlayer();
        } else if (playerCurrentState == PLAYER_STATE_HIDED) {
            maximizePlayerWithoutAnimation();
        }
        toggleProgress(false);
    }

    /**
     * Animates the frame from its current measured size to the full screen size, and all three
     * margins to zero, together over 500 ms. The state is set to MAXIMIZED at the start, so
     * minimizePlayer's full-height check fails and ignores a back press until the frame has
     * reached full height.
     */
    @Override
    public void maximisePlayer() {
        playerTopFrame.setVisibility(View.VISIBLE);
        playerCurrentState = PLAYER_STATE_MAXIMIZED;
        videoFrame.setFocusable(true);
        videoFrame.requestFocus();

        // Starting from the measured height lets a partly docked frame continue from where it is;
        // for example a 300 px dock on a 1080 px screen grows through the values from 300 to 1080.
        ValueAnimator anim = ValueAnimator.ofInt(videoFrame.getMeasuredHeight(), height);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                // The frame's parent must be a RelativeLayout, since the cast expects its
                // parameters; each tick rewrites one value and keeps the others at their current
                // values.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoFrame.getLayoutParams();
                layoutParams.height = val;
                videoFrame.setLayoutParams(layoutParams);
            }
        });
        anim.setDuration(500);

        ValueAnimator widthAnim = ValueAnimator.ofInt(videoFrame.getMeasuredWidth(), width);
        widthAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoFrame.getLayoutParams();
                layoutParams.width = val;
                videoFrame.setLayoutParams(layoutParams);
            }
        });
        widthAnim.setDuration(500);

        ValueAnimator marginLeftAnim = ValueAnimator.ofInt(videoFrameMarginLeft, 0);
        marginLeftAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoFrame.getLayoutParams();
                layoutParams.setMargins(val, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
                videoFrame.setLayoutParams(layoutParams);
            }
        });
        marginLeftAnim.setDuration(500);

        ValueAnimator marginTopAnim = ValueAnimator.ofInt(videoFrameMarginTop, 0);
        marginTopAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoFrame.getLayoutParams();
                layoutParams.setMargins(layoutParams.leftMargin, val, layoutParams.rightMargin, layoutParams.bottomMargin);
                videoFrame.setLayoutParams(layoutParams);
            }
        });
        marginTopAnim.setDuration(500);

        // Only the top margin animator notifies the player when it ends; all five animators share
        // a 500 ms duration, so that end coincides with the end of the set.
        marginTopAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (mPlayerFragment instanceof ExoPlayerFragmentNew) {
                    ((ExoPlayerFragmentNew) mPlayerFragment).playerMaximised();
                } else if (mPlayerFragment instanceof MediaPlayerFragment) {
                    ((MediaPlayerFragment) mPlayerFragment).playerMaximised();
                }
            }
        });

        ValueAnimator marginBottomAnim = ValueAnimator.ofInt(videoFrameMarginBottom, 0);
        marginBottomAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoFrame.getLayoutParams();
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, val);
                videoFrame.setLayoutParams(layoutParams);
            }
        });
        marginBottomAnim.setDuration(500);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(anim, widthAnim, marginLeftAnim, marginTopAnim, marginBottomAnim);
        set.start();

        // The info panel becomes invisible but keeps its layout space, and the padding is cleared
        // so the video fills the frame.
        infoFrame.setVisibility(View.INVISIBLE);
        videoFrame.setPadding(0, 0, 0, 0);
    }

    @Override
    public void minimizePlayer() {
        // Docks only when the measured height equals the full screen height, that is after a
        // maximise has completed; otherwise the call does nothing and the state stays unchanged.
        // Example: mid-animation at 900 of 1080 px, nothing happens.
        if (videoFrame.getMeasuredHeight() == height) {
            playerCurrentState = PLAYER_STATE_MINIMIZED;
            if (mPlayerFragment instanceof ExoPlayerFragmentNew) {
                ((ExoPlayerFragmentNew) mPlayerFragment).playerMinimised();
            } else if (mPlayerFragment instanceof MediaPlayerFragment) {
                ((MediaPlayerFragment) mPlayerFragment).playerMinimised();
            }
            // The same padding dimension is applied to all four sides of the docked frame.
            videoFrame.setPadding((int) getResources().getDimension(R.dimen.padding_playerframe), (int) getResources().getDimension(R.dimen.padding_playerframe), (int) getResources().getDimension(R.dimen.padding_playerframe), (int) getResources().getDimension(R.dimen.padding_playerframe));
            infoFrame.setVisibility(View.VISIBLE);

            // The browse fragment's onResume is called directly as the player shrinks; this
            // expects a fragment to be present in the browse container.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
            fragment.onResume();

            // Targets the dock size from dimension resources and animates the margins back out
            // from zero to the stored values, all over 500 ms.
            ValueAnimator anim = ValueAnimator.ofInt(videoFrame.getMeasuredHeight(), (int) getResources().getDimension(R.dimen.player_minimised_height));
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                    int val = (Integer) valueAnimator.getAnimatedValue();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoFrame.getLayoutParams();
                    layoutParams.height = val;
                    videoFrame.setLayoutParams(layoutParams);
                }
            });
            anim.setDuration(500);

            ValueAnimator widthAnim = ValueAnimator.ofInt(videoFrame.getMeasuredWidth(), (int) getResources().getDimension(R.dimen.player_minimised_width));
            widthAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                    int val = (Integer) valueAnimator.getAnimatedValue();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoFrame.getLayoutParams();
                    layoutParams.width = val;
                    videoFrame.setLayoutParams(layoutParams);
                }
            });
            widthAnim.setDuration(500);

            ValueAnimator marginLeftAnim = ValueAnimator.ofInt(0, videoFrameMarginLeft);
            marginLeftAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                    int val = (Integer) valueAnimator.getAnimatedValue();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoFrame.getLayoutParams();
                    layoutParams.setMargins(val, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
                    videoFrame.setLayoutParams(layoutParams);
                }
            });
            marginLeftAnim.setDuration(500);

            ValueAnimator marginTopAnim = ValueAnimator.ofInt(0, videoFrameMarginTop);
            marginTopAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                    int val = (Integer) valueAnimator.getAnimatedValue();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoFrame.getLayoutParams();
                    layoutParams.setMargins(layoutParams.leftMargin, val, layoutParams.rightMargin, layoutParams.bottomMargin);
                    videoFrame.setLayoutParams(layoutParams);
                }
            });
            marginTopAnim.setDuration(500);

            ValueAnimator marginBottomAnim = ValueAnimator.ofInt(0, videoFrameMarginBottom);
            marginBottomAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                    int val = (Integer) valueAnimator.getAnimatedValue();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoFrame.getLayoutParams();
                    layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, val);
                    videoFrame.setLayoutParams(layoutParams);
                }
            });
            marginBottomAnim.setDuration(500);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(anim, widthAnim, marginLeftAnim, marginTopAnim, marginBottomAnim);
            // After each docking, the two-step coach popup is shown until the skip preference
            // becomes true; the second popup opens from the first popup's callback.
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (!PreferenceUtils.instance(MainActivity.this).getBooleanPreference("pref_key_skip_coach_screen")) {
                        Utils.showGuidePopup(MainActivity.this, videoFrame, Gravity.BOTTOM, R.layout.us_layout_coach_screen_dock_first, view -> Utils.showGuidePopup(MainActivity.this, videoFrame, Gravity.BOTTOM, R.layout.us_layout_coach_screen_dock_second, null));
                    }
                }
            });
            set.start();
        }
    }

    /**
     * Stops a docked player and returns the activity to the hidden state, queueing removal of both
     * player fragments on the transaction begun in onCreate. Does nothing when there is no player
     * fragment.
     */
    private void exitMiniPlayer() {
        if (mPlayerFragment != null) {
            playerTopFrame.setVisibility(View.GONE);
            if (mPlayerFragment instanceof ExoPlayerFragmentNew) {
                ((ExoPlayerFragmentNew) mPlayerFragment).removePlayerInteraction();
                ((ExoPlayerFragmentNew) mPlayerFragment).stopPlayer();
            } else if (mPlayerFragment instanceof MediaPlayerFragment) {
                ((MediaPlayerFragment) mPlayerFragment).removePlayerInteraction();
                ((MediaPlayerFragment) mPlayerFragment).stopPlayer();
            }

            fragmentTransaction.remove(mPlayerFragment);
            fragmentTransaction.remove(infoFragment);
            // Dispatched while the state is still MINIMIZED, so dispatchKeyEvent does not send it
            // to the player's onKeyDown; it takes the default path, unless an EPG screen is in the
            // browse container, and is subject to the key throttle.
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
            playerCurrentState = PLAYER_STATE_HIDED;
            // Clearing the item makes the next goToDetail fetch a stream again, even for the same
            // item.
            itemObject = null;
            try {
                Fragment mSectionFragment = getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
                if (mSectionFragment != null) {
                    if (mSectionFragment instanceof SectionFragment) {
                        ((SectionFragment) mSectionFragment).requestFocusItems();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Does nothing when the player is already hidden.
     */
    @Override
    public void exitPlayer() {
        if (playerCurrentState == PLAYER_STATE_MINIMIZED) {
            exitMiniPlayer();
        } else if (playerCurrentState == PLAYER_STATE_MAXIMIZED) {
            exitMaxPlayer();
        }
    }

    @Override
    public void showPlayerController(Boolean show) {

    }

    /**
     * Same teardown as exitMiniPlayer but without the pause key event; it also calls onResume on
     * the browse fragment before SectionFragment items take focus back.
     */
    private void exitMaxPlayer() {
        if (mPlayerFragment != null) {
            playerTopFrame.setVisibility(View.GONE);
            if (mPlayerFragment instanceof ExoPlayerFragmentNew) {
                ((ExoPlayerFragmentNew) mPlayerFragment).removePlayerInteraction();
                ((ExoPlayerFragmentNew) mPlayerFragment).stopPlayer();
            } else if (mPlayerFragment instanceof MediaPlayerFragment) {
                ((MediaPlayerFragment) mPlayerFragment).removePlayerInteraction();
                ((MediaPlayerFragment) mPlayerFragment).stopPlayer();
            }
            fragmentTransaction.remove(mPlayerFragment);
            fragmentTransaction.remove(infoFragment);
            playerCurrentState = PLAYER_STATE_HIDED;
            itemObject = null;
            try {
                Fragment mCategoriesFragment = getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
                if (mCategoriesFragment != null) {
                    mCategoriesFragment.onResume();
                    if (mCategoriesFragment instanceof SectionFragment) {
                        ((SectionFragment) mCategoriesFragment).requestFocusItems();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Jumps straight to full screen when opening from hidden, with no animation and no
     * playerMaximised callback; unlike maximisePlayer it leaves the info panel visible.
     */
    private void maximizePlayerWithoutAnimation() {
        playerCurrentState = PLAYER_STATE_MAXIMIZED;
        infoFrame.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoFrame.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.setMargins(0, 0, 0, 0);
        videoFrame.setLayoutParams(layoutParams);
        videoFrame.setPadding(0, 0, 0, 0);
        playerTopFrame.setVisibility(View.VISIBLE);
    }

    @Override
    public void callPlayerOnResume() {
        // Calls onResume directly on a player fragment of either type; with no player fragment
        // nothing happens.
        if (mPlayerFragment instanceof MediaPlayerFragment) {
            mPlayerFragment.onResume();
        } else if (mPlayerFragment instanceof ExoPlayerFragmentNew) {
            mPlayerFragment.onResume();
        }
    }

    /**
     * Moves focus only to a docked player frame; when the player is hidden or maximised, focus is
     * left unchanged.
     */
    public void requestFocusDockPlayer() {
        try {
            if (videoFrame != null && getPlayerCurrentState() == PLAYER_STATE_MINIMIZED) {
                videoFrame.requestFocus();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns true when it consumed the back press. Hidden: pop the support back stack if it has
     * entries. Maximised: always consumed. Minimised: pop if possible, else close the docked
     * player. Example: a docked player with no entries closes on the first press, and the next
     * press reaches the root toast logic.
     */
    private boolean handleBackStack() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        switch (playerCurrentState) {
            case PLAYER_STATE_HIDED:
                if (count >= 1) {
                    getSupportFragmentManager().popBackStack();
                    return true;
                }
                break;
            case PLAYER_STATE_MAXIMIZED:
                // With docking disabled a maximised player is closed rather than docked.
                if (mPreferenceUtils.getStringPreference("pref_key_is_dock_enabled").equalsIgnoreCase("true")) {
                    minimizePlayer();
                } else {
                    exitMaxPlayer();
                }
                return true;
            case PLAYER_STATE_MINIMIZED:
                if (count >= 1) {
                    getSupportFragmentManager().popBackStack();
                    return true;
                } else {
                    exitMiniPlayer();
                    return true;
                }

            default:
                break;
        }
        return false;
    }

    @Override
    public void showPlayerLoading(boolean loading) {
        if (mPlayerFragment instanceof ExoPlayerFragmentNew) {
            ((ExoPlayerFragmentNew) mPlayerFragment).showHidePlayerLoading(loading);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the bar's layout space when it is hidden.
     */
    void toggleProgress(boolean visibility) {
        if (visibility) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public int getPlayerCurrentState() {
        return playerCurrentState;
    }

    /**
     * Routes every key event. Any fragment in the navigation container swallows all keys. For
     * key-downs, an EPG screen gets them first except back; then repeats arriving too fast are
     * dropped; a maximised player gets the rest; menu focuses the section menu row; everything
     * else goes to default dispatch.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            Fragment navigationalMenu = getSupportFragmentManager().findFragmentById(R.id.navigation_fragment);
            if (navigationalMenu != null) {

                // Reports the key as handled without dispatching it, so nothing else sees keys
                // while the navigation fragment exists.
                return true;
            }
        } catch (Exception e) {

        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();

            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);

            // Back is not handed to the EPG screen; it continues to the throttled path below.
            if (keyCode == KeyEvent.KEYCODE_BACK) {

            } else if (fragment instanceof EPGFragment) {
                // The EPG screen receives key-downs through its onKeyUp method, and its result is
                // final, so these keys skip both the throttle and the player.
                return ((EPGFragment) fragment).onKeyUp(keyCode, event);
            }

            // Drop key events that repeat within 150 ms
            if ((System.currentTimeMillis() - currentTimeInMilliSeconds) > Constants.KEY_DELAY) {
                // The timestamp is updated only for accepted events, so a held key passes once per
                // delay window: with a delay of 150, presses at 0, 100 and 200 ms pass at 0 and
                // 200.
                currentTimeInMilliSeconds = System.currentTimeMillis();
                // A maximised player consumes the key-down and its result is returned; any player
                // fragment that is not a MediaPlayerFragment is cast to the ExoPlayer type.
                if (playerCurrentState == PLAYER_STATE_MAXIMIZED) {
                    if (mPlayerFragment instanceof MediaPlayerFragment) {
                        return ((MediaPlayerFragment) mPlayerFragment).onKeyDown(keyCode, event);
                    } else {
                        return ((ExoPlayerFragmentNew) mPlayerFragment).onKeyDown(keyCode, event);
                    }
                } else if (keyCode == 82) {
                    // Key code 82 is the menu key; it focuses the section menu row and the event
                    // still falls through to default dispatch.
                    try {
                        if (fragment != null) {
                            if (fragment instanceof SectionFragment) {
                                ((SectionFragment) fragment).requestFocusMenuRow();
                            }
                        }
                    } catch (Exception e) {

                    }

                } else if (navigateToSearchFragment && ("viewlistfiretv".equalsIgnoreCase("moraandroidtv") || "viewlistfiretv".equalsIgnoreCase("morafiretv"))) {
                    // For the listed build names, a search, package payment or coupon screen in
                    // the browse container sees the key-down before default dispatch, and each
                    // call is guarded separately so one failure does not stop the others.
                    navigateToSearchFragment=true;
                    if (fragment != null) {
                        try {
                            if (fragment instanceof SearchFragment) {
                                ((SearchFragment) fragment).onKeyDown(event);
                            }
                        } catch (Exception e) {

                        }

                        try {
                            if (fragment instanceof PackagePaymentInfoFragment) {
                                ((PackagePaymentInfoFragment) fragment).onKeyDown(event);
                            }
                        } catch (Exception e) {

                        }

                        try {
                            if (fragment instanceof CouponRedeemFragment) {
                                ((CouponRedeemFragment) fragment).onKeyDown(event);
                            }
                        } catch (Exception e) {

                        }

                    }
                }
                // After any of these hooks the key-down still goes through the normal activity
                // dispatch.
                return super.dispatchKeyEvent(event);
            } else {
                // A dropped repeat is reported as handled so nothing else acts on it.
                return true;
            }
        }
        // Events that are not key-downs skip the throttle and take the default path, which sends
        // key-ups to this class's onKeyUp.
        return super.dispatchKeyEvent(event);
    }


    /**
     * Lets a player fragment return a key-down to the default activity dispatch, bypassing this
     * class's routing, which would otherwise send the key back to a maximised player.
     */
    @Override
    public boolean callSuperOnKeyDown(int keyCode, KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // While the player is maximised, every key-up goes to the player fragment; otherwise
        // default handling applies.
        if (playerCurrentState == PLAYER_STATE_MAXIMIZED) {
            if (mPlayerFragment instanceof MediaPlayerFragment) {
                return ((MediaPlayerFragment) mPlayerFragment).onKeyUp(keyCode, event);
            } else {
                return ((ExoPlayerFragmentNew) mPlayerFragment).onKeyUp(keyCode, event);
            }
        } else {
            return super.onKeyUp(keyCode, event);
        }

    }

    /**
     * Returns the same field as getPlayerCurrentState.
     */
    @Override
    public int getPlayerState() {
        return playerCurrentState;
    }

    /**
     * Lets a player fragment fall back to the default onKeyUp without re-entering the override
     * above.
     */
    @Override
    public boolean callSuperOnKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The dialog's button closes any player, navigates home and finishes this activity; dismissing
     * it without a button does nothing.
     */
    private void showSessionExpiredDialog(String message) {
        HashMap<String, String> keyMap = new HashMap<>();
        keyMap.put("dialog_key_message", message);
        keyMap.put("dialog_key_action_label", getString(R.string.action_okay));
        NavigationUtils.showDialog(MainActivity.this, DialogType.DIALOG_POPUP_MESSAGE, keyMap, new DialogListener() {
            @Override
            public void onButtonClicked(Button button) {
                exitPlayer();
                NavigationUtils.navigateToHome(MainActivity.this);
                MainActivity.this.finish();
            }

            @Override
            public void onDismiss() {
            }
        });
    }


    /**
     * Shared by the 401 and 101 popups in the media player path. actionClicked tells a button
     * press apart from a plain dismiss: a dismiss with no button pressed closes the player, and
     * the flag is reset after each dismiss for the next popup. It never sets isSignInitiated, so a
     * successful sign-in started here stops early in onActivityResult.
     */
    private final DialogListener signInSignUpDialogListener = new DialogListener() {
        boolean actionClicked = false;

        @Override
        public void onButtonClicked(Button button) {
            actionClicked = true;
            // Button tags are compared with string resources, so a button acts only when its tag
            // text equals one of these labels, ignoring case.
            String caseVal = (String) button.getTag();
            if (caseVal.equalsIgnoreCase(getString(R.string.sign_in))) {
                // The sign-in screen is opened with the player-dialog screen type.
                NavigationUtils.navigateToSignIn(MainActivity.this, ScreenType.SIGNIN_PLAYER_DIALOG.getValue());
            } else if (caseVal.equalsIgnoreCase(getString(R.string.sign_up))) {
                NavigationUtils.navigateToSignUp(MainActivity.this);
            } else if (caseVal.equalsIgnoreCase(getString(R.string.action_cancel))) {
                exitPlayer();
            }

        }

        @Override
        public void onDismiss() {
            if (!actionClicked)
                exitPlayer();
            actionClicked = false;
        }
    };


    /**
     * Forwards the ad-started flag to whichever player fragment exists; ignored when there is
     * none.
     */
    public void setPlayerState(Boolean adStarted) {
        if (mPlayerFragment instanceof MediaPlayerFragment) {
            ((MediaPlayerFragment) mPlayerFragment).setPlayerState(adStarted);
        } else if (mPlayerFragment instanceof ExoPlayerFragmentNew) {
            ((ExoPlayerFragmentNew) mPlayerFragment).setPlayerState(adStarted);
        }

    }


    public void onVideoCollapse() {
    }

    /**
     * Finds the filters fragment by the tag "filter" and updates its title only when it is
     * present.
     */
    public void updateEPGTitle(String tag) {
        EPGFiltersFragment fragment = ((EPGFiltersFragment) getSupportFragmentManager().findFragmentByTag("filter"));
        if (fragment != null) {
            fragment.updateEpgTitle(tag);
        }
    }

    /**
     * Passes the ad status from the ad player on to the current player fragment; ignored when
     * there is none.
     */
    @Override
    public void setAdStatus(String status) {
        if (mPlayerFragment instanceof MediaPlayerFragment) {
            ((MediaPlayerFragment) mPlayerFragment).setAdStatus(status);
        } else if (mPlayerFragment instanceof ExoPlayerFragmentNew) {
            ((ExoPlayerFragmentNew) mPlayerFragment).setAdStatus(status);
        }
    }

}

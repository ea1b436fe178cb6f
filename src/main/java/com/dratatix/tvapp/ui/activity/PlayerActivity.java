/*
 * Hosts full-screen playback: onCreate reads the launch extras, installs an ExoPlayerFragmentNew,
 * and after a short delay calls goToDetail, which asks PlayerUtils for a stream and either starts
 * the fragment's player on the UI thread or turns the returned error into a session-expired,
 * sign-in, subscription or inline error. Key events and the ad, state and resume callbacks from
 * the Communicator are forwarded to whichever player fragment type is current. The request
 * parameters and two flags set when a dialog opens let onActivityResult repeat the same request
 * after sign-in or purchase, or finish. Back, stopPlayer and the session dialog each stop and
 * remove the fragment before leaving.
 */
package com.dratatix.tvapp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.Button;

import com.dratatix.tvapp.BuildConfig;
import com.dratatix.tvapp.R;
import com.dratatix.tvapp.enums.DialogType;
import com.dratatix.tvapp.ui.fragment.player.exoplayer.ExoPlayerFragmentNew;
import com.dratatix.tvapp.ui.fragment.player.mediaplayer.AdPlayFragment;
import com.dratatix.tvapp.ui.fragment.player.mediaplayer.MediaPlayerFragment;
import com.dratatix.tvapp.ui.interfaces.DialogListener;
import com.dratatix.tvapp.ui.interfaces.FragmentHost;
import com.dratatix.tvapp.util.ClientConfiguration;
import com.dratatix.tvapp.util.Constants;
import com.dratatix.tvapp.util.NavigationUtils;
import com.dratatix.tvapp.util.PlayerUtils;
import com.evberen.ottsdk.enums.Device;
import com.evberen.ottsdk.model.stream.AnalyticsInfo;
import com.evberen.ottsdk.model.stream.Stream;
import com.evberen.ottsdk.model.stream.StreamResponse;

import java.util.HashMap;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Serves as both the FragmentHost that the player fragment calls back into and the Communicator
 * for ad playback, so most methods only dispatch to the fragment by its runtime type.
 */
public class PlayerActivity extends FragmentActivity implements FragmentHost, AdPlayFragment.Communicator {

    /**
     * Time of the last key-down accepted by dispatchKeyEvent; it starts at zero, so the first
     * press is measured against the epoch and passes.
     */
    private long currentTimeInMilliSeconds = 0;

    /**
     * The only assignment shown is in onCreate, which sets an ExoPlayerFragmentNew; the
     * MediaPlayerFragment branches in other methods handle the other player type.
     */
    private Fragment mPlayerFragment;
    /**
     * Used only in onCreate to add the player fragment.
     */
    private FragmentTransaction fragmentTransaction;

    /**
     * The request parameters are kept in fields so onActivityResult can repeat the same stream
     * request after a sign-in or purchase screen returns.
     */
    private Object itemObject;
    private String dayCode;
    private String screenSource;
    private String infoPath;
    private String infoCode;
    private String paneType;
    private String targetPath;
    /**
     * Holds the not-logged-in text after a 401 so onBackPressed can report it to the caller; an
     * empty string means no login error is pending.
     */
    private String error_loginRequired = "";
    /**
     * Set when the sign-in or subscription dialog is shown; onActivityResult reads them to decide
     * between retrying playback and finishing.
     */
    private boolean isSignInitiated = false;
    private boolean isSubscriptionInitiated = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its custom fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        itemObject = null;
        // The transaction is opened here but committed only at the end of onCreate, after the
        // delayed request is scheduled.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Bundle extras = getIntent().getExtras();
        // Each extra is read in its own try, so a failure leaves only that field null while the
        // others are still read.
        if (extras != null) {
            try {
                itemObject = extras.getParcelable(Constants.ITEM);
            } catch (Exception ex) {
            }
            try {
                dayCode = extras.getString(Constants.ITEM_CODE);
            } catch (Exception ex) {
            }
            try {
                screenSource = extras.getString(Constants.SCREEN_SOURCE);
            } catch (Exception ex) {
            }
            try {
                infoPath = extras.getString(Constants.INFO_PATH);
            } catch (Exception ex) {
            }
            try {
                infoCode = extras.getString(Constants.INFO_CODE);
            } catch (Exception ex) {
            }
            try {
                paneType = extras.getString(Constants.PANE_TYPE);
            } catch (Exception ex) {
            }
            try {
                targetPath = extras.getString(Constants.TARGET_PATH);
            } catch (Exception ex) {
            }
        }

        // This activity always creates the ExoPlayer-based fragment.
        mPlayerFragment = new ExoPlayerFragmentNew();

        // Created on the main thread, so the posted Runnable also runs on the main thread.
        final Handler handler = new Handler();

        // The commit below runs asynchronously; the 50 ms delay gives the fragment time to attach
        // before goToDetail calls showProgress and setSourceScreen on it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                goToDetail(itemObject, screenSource, dayCode, infoPath, infoCode, paneType, targetPath);
            }
        }, 50);
        fragmentTransaction.replace(R.id.main_browse_fragment, mPlayerFragment).commitAllowingStateLoss();
    }

    @Override
    public void goToDetail(final Object item, final String source, final String item_code, final String infopath, final String infoCode, String pName, final String tPath) {

        // The arguments overwrite the stored fields, so a later retry from onActivityResult uses
        // the values of the most recent request.
        this.itemObject = item;
        this.screenSource = source;
        this.dayCode = item_code;
        this.infoPath = infopath;
        this.infoCode = infoCode;
        this.paneType = pName;
        this.targetPath = tPath;

        if (mPlayerFragment instanceof ExoPlayerFragmentNew) {
            final ExoPlayerFragmentNew playerInstance = ((ExoPlayerFragmentNew) mPlayerFragment);

            // Progress is shown before the asynchronous request so the screen is not blank while
            // it runs.
            playerInstance.showProgress(true);
            playerInstance.setSourceScreen(source);

            // The callback may run off the UI thread, which is why the calls that start playback
            // or show an inline error are wrapped in runOnUiThread.
            PlayerUtils.getStreamResponse(item, infopath, infoCode, paneType, new PlayerUtils.StatusListener() {
                @Override
                public void onResponseReceived(final Object sourceItem, Object response) {
                    if (response instanceof StreamResponse) {
                        final StreamResponse streamResponse = (StreamResponse) response;
                        String licenseUrl = "";
                        String mimeType = "";
                        boolean isDrm = false;
                        final Stream stream;
                        List<Stream> streams = streamResponse.getStreams();
                        if (streams != null && !streams.isEmpty()) {
                            // Only the first stream is played; a null or empty list means nothing
                            // starts and no error is shown.
                            stream = streams.get(0);
                            if (stream != null) {
                                mimeType = stream.getStreamType();
                                // The stream type is compared ignoring case, so "WIDEVINE" also
                                // enables DRM; for any other type licenseUrl stays empty and isDrm
                                // stays false.
                                if (mimeType != null && mimeType.equalsIgnoreCase("widevine")) {
                                    isDrm = true;
                                    licenseUrl = stream.getStreamKeys().getLicenseKey();
                                }
                                // Copied into final locals so the anonymous Runnable below can
                                // capture them.
                                final String certificate = licenseUrl;
                                final boolean drmEnabled = isDrm;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AnalyticsInfo analytics = streamResponse.getAnalyticsInfo();
                                        // The analytics key falls back to "-1" when the response
                                        // has no analytics info.
                                        String dataKey = analytics != null ? analytics.getDataKey() : "-1";
                                        // The URL is trimmed of surrounding whitespace, and the
                                        // seek position comes from the stored itemObject rather
                                        // than from sourceItem.
                                        playerInstance.startPlayer(stream.getUrl().trim(), sourceItem,
                                                PlayerUtils.getSeekPosition(itemObject), streamResponse, item_code, drmEnabled, certificate, tPath, dataKey);
                                    }
                                });
                            }
                        }
                    } else if (response instanceof com.evberen.ottsdk.model.Error) {
                        final com.evberen.ottsdk.model.Error mError = (com.evberen.ottsdk.model.Error) response;
                        // A 401 is checked before the flavor test, so every build shows the
                        // session-expired dialog and records the login error that onBackPressed
                        // reports.
                        if (mError.getCode() == 401) {
                            error_loginRequired = "You are not logged in";
                            showSessionExpiredDialog("Session expired");
                        } else if ("teleupbrazilandroidtv".equalsIgnoreCase(BuildConfig.FLAVOR)
                                || "teleupbrazilfiretv".equalsIgnoreCase(BuildConfig.FLAVOR)
                                || "viewlistandroidtv".equalsIgnoreCase(BuildConfig.FLAVOR)
                                || "viewlistfiretv".equalsIgnoreCase(BuildConfig.FLAVOR)
                                || "morafiretv".equalsIgnoreCase(BuildConfig.FLAVOR)
                                || "moraandroidtv".equalsIgnoreCase(BuildConfig.FLAVOR)
                                || "lynktelecomandroidtv".equalsIgnoreCase(BuildConfig.FLAVOR)
                                || "lynktelecomfiretv".equalsIgnoreCase(BuildConfig.FLAVOR)
                                || "ustvnowandroidtv".equalsIgnoreCase(BuildConfig.FLAVOR)
                                || "ustvnowfiretv".equalsIgnoreCase(BuildConfig.FLAVOR)) {
                            // The sign-in case is matched by the message text, ignoring case, not
                            // by the error code.
                            if (mError.getMessage().equalsIgnoreCase("You are not logged in")) {
                                playerInstance.showHidePlayerLoading(false);
                                HashMap<String, String> inputParams = new HashMap<>();
                                // The "dialog_activity_finish" flag is passed as the string
                                // "true", since every value in the parameter map is a string.
                                inputParams.put("dialog_activity_finish", "true");
                                inputParams.put("dialog_key_message", getResources().getString(R.string.not_logged_in));
                                NavigationUtils.showDialog(PlayerActivity.this, DialogType.DIALOG_SIGNIN_FAILURE_POPUP, inputParams, null);
                                // Marks that a sign-in was offered, so onActivityResult either
                                // retries or finishes.
                                isSignInitiated = true;
                            } else if (mError.getCode() == 402 && ClientConfiguration.DEVICE_ID != Device.FIRETV) {
                                playerInstance.showHidePlayerLoading(false);
                                HashMap<String, String> inputParams = new HashMap<>();
                                inputParams.put("dialog_key_message", mError.getMessage());
                                inputParams.put("dialog_activity_finish", "true");
                                // The code is turned into a string by concatenation, because the
                                // parameter map holds strings only.
                                inputParams.put("dialog_error_code", mError.getCode() + "");
                                NavigationUtils.showDialog(PlayerActivity.this, DialogType.DIALOG_SUBSCRIPTION_NEED_POPUP, inputParams, null);
                                isSubscriptionInitiated = true;
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        playerInstance.showHideError(true, mError.getMessage());
                                    }
                                });
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    playerInstance.showHideError(true, mError.getMessage());
                                }
                            });
                        }
                    }
                }

                @Override
                public void artUrl(String art_url, boolean isExo) {
                    final String url = art_url;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((ExoPlayerFragmentNew) mPlayerFragment).showArtwork(url, isExo);
                        }
                    });
                }
            });
        } else {
            ((MediaPlayerFragment) mPlayerFragment).setSourceScreen(source);
            ((MediaPlayerFragment) mPlayerFragment).showProgress(true);

            PlayerUtils.getStreamResponse(item, infopath, infoCode, paneType, new PlayerUtils.StatusListener() {
                @Override
                public void onResponseReceived(final Object sourceItem, final Object response) {
                    if (response instanceof StreamResponse) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The first stream starts at offset 0, and the stored dayCode and
                                // targetPath fields are used instead of the method arguments.
                                StreamResponse streamResponse = (StreamResponse) response;
                                AnalyticsInfo analytics = streamResponse.getAnalyticsInfo();
                                String dataKey = analytics != null ? analytics.getDataKey() : "-1";
                                List<Stream> streams = streamResponse.getStreams();
                                ((MediaPlayerFragment) mPlayerFragment).startPlayer(streams.get(0).getUrl(), "", sourceItem, 0,
                                        response, dayCode, false, "", targetPath, dataKey);
                            }
                        });
                    } else if (response instanceof StreamResponse) {
                        StreamResponse stream = (StreamResponse) response;
                        if (stream.getStreams() != null && stream.getStreams().get(0) != null)
                            ((MediaPlayerFragment) mPlayerFragment).startPlayer(stream.getStreams().get(0).getUrl().trim(), null, sourceItem,
                                    PlayerUtils.getSeekPosition(stream), response, dayCode, false, "", targetPath, "-1");
                    } else if (response instanceof Error) {
                        final Error mError = (Error) response;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((MediaPlayerFragment) mPlayerFragment).showHideError(true, mError.getMessage());
                            }
                        });

                    }
                    // After the response is handled, unless it is an Error, the current fragment
                    // is told to maximise its player.
                    if (!(response instanceof Error)) {
                        if (mPlayerFragment instanceof ExoPlayerFragmentNew) {
                            ((ExoPlayerFragmentNew) mPlayerFragment).playerMaximised();
                        } else if (mPlayerFragment instanceof MediaPlayerFragment) {
                            ((MediaPlayerFragment) mPlayerFragment).playerMaximised();
                        }
                    }
                }

                @Override
                public void artUrl(String art_url, boolean isExo) {
                    final String url = art_url;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((MediaPlayerFragment) mPlayerFragment).showArtwork(url);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void exitPlayer() {
        // The fragment is stopped and removed, but mPlayerFragment keeps its reference, so
        // stopPlayer and onBackPressed can still remove it and call onDestroy afterwards.
        if (mPlayerFragment != null) {
            if (mPlayerFragment instanceof ExoPlayerFragmentNew) {
                ((ExoPlayerFragmentNew) mPlayerFragment).removePlayerInteraction();
                ((ExoPlayerFragmentNew) mPlayerFragment).stopPlayer();
            } else if (mPlayerFragment instanceof MediaPlayerFragment) {
                ((MediaPlayerFragment) mPlayerFragment).removePlayerInteraction();
                ((MediaPlayerFragment) mPlayerFragment).stopPlayer();
            }
            getSupportFragmentManager().beginTransaction().remove(mPlayerFragment).commitAllowingStateLoss();
            // Clearing itemObject means a later onActivityResult retry would pass a null item.
            itemObject = null;
        }
    }

    @Override
    public boolean callSuperOnKeyDown(int keyCode, android.view.KeyEvent event) {
        // Goes straight to the framework's dispatchKeyEvent and bypasses this class's throttle, so
        // a fragment can hand back a key it did not handle without re-entering its own onKeyDown.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // A key-down is accepted only if strictly more than KEY_DELAY ms have passed since the
            // last accepted one; a press exactly KEY_DELAY ms later is swallowed and still returns
            // true, so it counts as consumed.
            if (System.currentTimeMillis() - currentTimeInMilliSeconds > Constants.KEY_DELAY) {
                currentTimeInMilliSeconds = System.currentTimeMillis();
                int keyCode = event.getKeyCode();
                // Any fragment that is not a MediaPlayerFragment is cast to ExoPlayerFragmentNew.
                if (mPlayerFragment instanceof MediaPlayerFragment)
                    return ((MediaPlayerFragment) mPlayerFragment).onKeyDown(keyCode, event);
                else
                    return ((ExoPlayerFragmentNew) mPlayerFragment).onKeyDown(keyCode, event);
            } else {
                return true;
            }
        } else {
            // Key-up and other actions take the framework path, which reaches onKeyUp below.
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public boolean callSuperOnKeyUp(int keyCode, android.view.KeyEvent event) {
        // Gives a fragment the default key-up handling when it does not handle the key itself.
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Forwarded by the same type test as dispatchKeyEvent, with the same cast for the
        // non-MediaPlayer case.
        if (mPlayerFragment instanceof MediaPlayerFragment)
            return ((MediaPlayerFragment) mPlayerFragment).onKeyUp(keyCode, event);
        else
            return ((ExoPlayerFragmentNew) mPlayerFragment).onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key-downs reach the fragment through dispatchKeyEvent, so this only keeps the default
        // behaviour.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setPlayerState(Boolean state) {
        // Called through the Communicator by the ad player to pass the state on to the current
        // player fragment.
        if (mPlayerFragment instanceof MediaPlayerFragment)
            ((MediaPlayerFragment) mPlayerFragment).setPlayerState(state);
        else if (mPlayerFragment instanceof ExoPlayerFragmentNew)
            ((ExoPlayerFragmentNew) mPlayerFragment).setPlayerState(state);
    }

    @Override
    public void setAdStatus(String status) {
        if (mPlayerFragment instanceof MediaPlayerFragment)
            ((MediaPlayerFragment) mPlayerFragment).setAdStatus(status);
        else if (mPlayerFragment instanceof ExoPlayerFragmentNew)
            ((ExoPlayerFragmentNew) mPlayerFragment).setAdStatus(status);
    }

    @Override
    public void callPlayerOnResume() {
        // Calls the fragment's onResume directly, outside the normal lifecycle, for both player
        // types.
        if (mPlayerFragment instanceof MediaPlayerFragment)
            mPlayerFragment.onResume();
        else if (mPlayerFragment instanceof ExoPlayerFragmentNew)
            mPlayerFragment.onResume();
    }

    /**
     * These host callbacks do nothing in this full-screen activity.
     */
    @Override
    public void showPlayerController(Boolean state) {
    }

    @Override
    public void maximisePlayer() {
    }

    @Override
    public void minimizePlayer() {
    }

    @Override
    public void onVideoCollapse() {
    }

    @Override
    public int getPlayerState() {
        // Both state getters return the fixed value 1, whatever the fragment's state.
        return 1;
    }

    @Override
    public int getPlayerCurrentState() {
        return 1;
    }

    @Override
    public void showPlayerLoading(boolean show) {
        // Only the ExoPlayer fragment has a loading indicator to toggle; for any other type this
        // does nothing.
        if (mPlayerFragment instanceof ExoPlayerFragmentNew) {
            ((ExoPlayerFragmentNew) mPlayerFragment).showHidePlayerLoading(show);
        }
    }

    /**
     * Lets code that already holds an item start playback through the same 50 ms delayed path that
     * onCreate uses.
     */
    public void startPlayer(final Object item, final String source, final String item_code, final String infopath, final String infoCode, String pName, final String tpath) {
        final Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                goToDetail(item, source, item_code, infopath, infoCode, pName, tpath);
            }
        }, 50);
    }

    public void stopPlayer(String json) {
        // exitPlayer has already removed the fragment; the second removal and the direct onDestroy
        // call sit in a try, so any exception they throw is ignored.
        exitPlayer();
        if (mPlayerFragment != null) {
            try {
                getSupportFragmentManager().beginTransaction().remove(mPlayerFragment).commitAllowingStateLoss();
                mPlayerFragment.onDestroy();
            } catch (Exception e) {
            }
        }
        Intent intent = new Intent();
        // The caller receives the given JSON under "item" with RESULT_OK.
        intent.putExtra("item", json);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        exitPlayer();

        // Passes "login_required" back only when the 401 path set this text and the session dialog
        // has not cleared it.
        if (error_loginRequired != null && error_loginRequired.equalsIgnoreCase("You are not logged in")) {
            Intent data = new Intent();
            data.putExtra("login_required", error_loginRequired);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_OK);
        }

        if (mPlayerFragment != null) {
            try {
                getSupportFragmentManager().beginTransaction().remove(mPlayerFragment).commitAllowingStateLoss();
                mPlayerFragment.onDestroy();
            } catch (Exception e) {
            }
        }
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives it.
        super.onBackPressed();
    }

    private void showSessionExpiredDialog(String errorMessage) {
        final HashMap<String, String> inputParams = new HashMap<>();
        inputParams.put("dialog_key_message", errorMessage);
        inputParams.put("dialog_key_action_label", getString(R.string.action_okay));

        // Pressing the button clears the login error, stops playback, goes to the home screen and
        // finishes; dismissing the dialog does nothing.
        NavigationUtils.showDialog(this, DialogType.DIALOG_POPUP_MESSAGE, inputParams, new DialogListener() {
            @Override
            public void onButtonClicked(Button button) {
                error_loginRequired = "";
                exitPlayer();
                NavigationUtils.navigateToHome(PlayerActivity.this);
                finish();
            }

            @Override
            public void onDismiss() {

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful sign-in repeats the stored request with empty source and item code; any
        // other result while a sign-in is pending finishes the activity.
        if (requestCode == Constants.REQUEST_CODE_SIGN_IN && resultCode == RESULT_OK && isSignInitiated) {
            goToDetail(itemObject, "", "", infoPath, infoCode, paneType, targetPath);
            isSignInitiated = false;
        } else if (isSignInitiated) {
            finish();
        }

        // Both checks run for every result, so while a subscription is pending, a result for
        // another request code finishes the activity.
        if (requestCode == Constants.REQUEST_CODE_PACKAGES && resultCode == RESULT_OK && isSubscriptionInitiated) {
            goToDetail(itemObject, "", "", infoPath, infoCode, paneType, targetPath);
            isSubscriptionInitiated = false;
        } else if (isSubscriptionInitiated) {
            finish();
        }
    }
}

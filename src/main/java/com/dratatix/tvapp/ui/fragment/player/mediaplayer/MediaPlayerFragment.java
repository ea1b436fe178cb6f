/*
 * Plays one stream URL in an Android VideoView, with an optional pre-roll ad in a child
 * AdPlayFragment and a PlaybackOverlayFragment for the controls and seek bar. startPlayer stores
 * the request, attaches or updates the overlay, then posts a step that decides whether an ad runs
 * and calls initializePlayer, which sets the URI and opens an analytics session; the prepared
 * listener starts content only when no ad is running. Remote-control keys arrive through onKeyDown
 * and onKeyUp, which drive self-repeating seek runnables that move a pending target and commit it
 * after a short pause. Lifecycle callbacks pause, resume and end analytics, and shared flags such
 * as isAdStarted, isInitPlayer and isSeekStart decide which of these paths act.
 */
package com.dratatix.tvapp.ui.fragment.player.mediaplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatImageButton;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.conviva.api.player.PlayerStateManager;
import com.conviva.playerinterface.videoview.CVVideoViewInterface;
import com.google.android.exoplayer2.util.Util;
import com.dratatix.tvapp.R;
import com.dratatix.tvapp.enums.DialogType;
import com.dratatix.tvapp.ui.activity.MainActivity;
import com.dratatix.tvapp.ui.activity.PlayerActivity;
import com.dratatix.tvapp.ui.fragment.player.exoplayer.PlaybackOverlayFragment;
import com.dratatix.tvapp.ui.interfaces.DialogListener;
import com.dratatix.tvapp.ui.interfaces.FragmentHost;
import com.dratatix.tvapp.ui.interfaces.PlayerInterface;
import com.dratatix.tvapp.ui.interfaces.YuppVideoViewInterface;
import com.dratatix.tvapp.util.AdPosition;
import com.dratatix.tvapp.util.AnalyticsUtils;
import com.dratatix.tvapp.util.Constants;
import com.dratatix.tvapp.util.NavigationUtils;
import com.dratatix.tvapp.util.PlayerUtils;
import com.dratatix.tvapp.util.USAnalytics;
import com.dratatix.tvapp.util.Utils;
import com.evberen.analytics.plugin.impl.StateMachine;
import com.evberen.ottsdk.model.ContentPage;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Media Player using android Media Player
 */

@SuppressWarnings({"ALL", "unused", "TryFinallyCanBeTryWithResources", "Convert2Diamond"})
public class MediaPlayerFragment extends Fragment implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, PlayerInterface, PlaybackOverlayFragment.OnPlayPauseClickedListener {

    // Bundle key under which the posted step of startPlayer stores the URL that initializePlayer
    // reads back.
    public static final String PLAYER_URL = "playerurl";

    private static final int UPDATE_SEEK_BAR_DURATION = 100;
    // Milliseconds moved by each tick of the seek runnables; three forward ticks from 60000 reach
    // 90000.
    private static final int SEEK_TIME = 10000; // 10 sec
    // Shared cookie store that onCreate installs as the process-wide default CookieHandler; its
    // policy keeps cookies only from the server that set them.
    private static final CookieManager DEFAULT_COOKIE_MANAGER;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private USAnalytics mUsAnalytics;
    // Whether the running preview came from an OTP screen; sent to the preview dialog as a
    // "true"/"false" parameter.
    private boolean isOTPScreen;
    // Pending seek targets in milliseconds. The first key-down of a press seeds them from the
    // overlay's current time, each tick moves them by SEEK_TIME, and only the seek-to runnables
    // pass them to the player.
    private int forwardSeek;
    private int backwardSeek;

    // Analytics adapters that wrap the VideoView. initAnalytics creates them; releaseAnalytics
    // cleans them up and sets them to null.
    private CVVideoViewInterface mPlayerInterface;
    private YuppVideoViewInterface mYuppVideoViewInterface;
    private VideoView player;
    // MediaPlayer handed over in onPrepared; used for the start-offset seek.
    private MediaPlayer mMediaPlayer;
    AdPlayFragment adPlayFragment;
    public FrameLayout autoPlay_layout;
    private final Handler mHandler = new Handler();
    boolean mForeground = false;
    boolean hasPreview = false;
    // URL of the current request. It becomes null after releasePlayer, and initAnalytics does
    // nothing while it is null.
    String mUrl = null;
    String artURl = "";
    private FrameLayout overlayFrame;
    private FrameLayout adFrame;
    private Context mActivity;
    private boolean isOverlayPlayerDisplay = false;
    private String sourceScreen = "";
    private RelativeLayout relative_water_mark;
    private ImageView imageView_logo;
    // Index into mStreamList of the entry being played; onCompletion advances it, and stopPlayer
    // and replayVideo reset it to 0.
    private int streamPosition = 0;
    // Start offset in milliseconds that onPrepared applies when it is above 0.
    private int seekPosition = 0;
    // Countdown that ends a preview; stopPreviewPlayer and stopPlayer cancel it and set it to
    // null.
    private CountDownTimer mPreviewTimer;
    private boolean autoPlay = false;
    private String dayCode;
    private FragmentHost mFragmentHost;
    private PlaybackOverlayFragment overlayFragment;
    private boolean isSeekStart = false;

    @SuppressWarnings("CanBeFinal")
    private final Handler forwardSeekHandler = new Handler();
    @SuppressWarnings("CanBeFinal")
    private final Handler backwardSeekHandler = new Handler();

    private Handler forwardSeekToHandler = new Handler();
    private Handler backwardSeekToHandler = new Handler();
    // True until the first video frame of the fragment renders. While it is true, play/pause keys
    // and the play-icon toggle are ignored.
    private boolean isInitPlayer = true;
    // Set by releasePlayer so that the next rendering start calls playerReady on the overlay
    // again.
    private boolean isReInitPlayer = false;
    // Marks a stream change for the next rendering start (re-ready the overlay). The separate
    // autoPlay flag is what analytics receives, and initAnalytics clears it after each use.
    private boolean isAutoPlay = false;
    private FragmentTransaction fragmentTransaction;
    private LeanbackPlaybackState mPlaybackState = LeanbackPlaybackState.IDLE;
    private String mDataKeyAnalytics;
    private boolean isDrm = false;
    private String certificate = "";
    private String targetPath = "";
    private String previewMessage = "";
    // Keeps playerMaximised from calling playerReady twice for the same item; startPlayer clears
    // it when it reuses the overlay.
    private boolean isOverlayPlayerReadyCalled = false;
    private boolean isVisibleState = false;
    // Starts true, so content is not started or paused and keys are passed to the host until
    // startPlayer decides about the ad. openAd and setPlayerState switch it afterwards.
    private boolean isAdStarted = true;
    // Set in onPause while an ad runs; the next resumePlayer then only restarts analytics and
    // leaves playback to the ad fragment.
    private boolean isAdPaused = false;
    // Player position at seek start, reported together with the end position by runnableSeekBar.
    private long seekStartPosition = 0;
    Object itemObject;
    private int mPlayerType;
    Object playerResponse;
    private long previewDuration;
    private Bundle mPlayerBundle;
    // Optional list of streams. When it holds more entries after streamPosition, completion and
    // playStreamFromMultiStream move on through startPlayer.
    private List mStreamList;
    private ImageView playIcon;
    private final Handler mPlayerInteractionHandler = new Handler();
    // Set once the VideoView has prepared; setPlayerState uses it to choose between starting
    // content right away and showing the spinner.
    boolean isPrepared = false;
    // Ad tag after PlayerUtils.replaceTimeStampInAd. A non-empty value makes startPlayer open the
    // ad fragment, and replay and the next stream reuse it.
    String adTagUriString = null;
    View container;
    FragmentManager fragmentManager;
    FragmentManager frgmtManager;
    FragmentTransaction ft;
    private ProgressBar progressBar;
    // Receiver registered only while onResume found no connection; onPause or the receiver itself
    // unregisters it.
    NetworkChangeReceiver mNetworkChangeReceiver;
    private TextView playerPreviewTextView;
    boolean programRequested = false;
    long programEndTime = 0;
    // Forward seek tick. Each run re-arms the commit 500 ms out and schedules itself again after
    // 400 ms, so the player seeks only after ticks have stopped for 500 ms. Example: target 60000
    // with duration 65000 gives 70000, capped to 65000. The overlay's automatic progress is
    // stopped so it does not overwrite the pending value.
    private Runnable forwardSeekBar = new Runnable() {

        public void run() {
            // Removing the commit before posting it keeps at most one pending seek, always aimed
            // at the latest target.
            forwardSeekToHandler.removeCallbacks(forwardSeekToRunnable);
            forwardSeekToHandler.postDelayed(forwardSeekToRunnable, 500);
            forwardSeek = forwardSeek + SEEK_TIME;
            if (forwardSeek >= player.getDuration()) {
                forwardSeek = player.getDuration();
            }
            overlayFragment.updateSeekBar(forwardSeek, forwardSeek);
            overlayFragment.tickle();
            overlayFragment.stopProgressAutomation();
            // Only the first tick of a press reports seek start; sendOnSeekStartEvent sets
            // isSeekStart so later ticks skip this.
            if (!isSeekStart) {
                sendOnSeekStartEvent();
            }
            // The tick keeps repeating until stopSeekBar, a rendering-start event or onDestroy
            // removes it.
            forwardSeekHandler.postDelayed(forwardSeekBar, 400);
        }
    };
    // Backward twin of forwardSeekBar; the target clamps at 0, so 5000 minus 10000 gives 0.
    private Runnable backwardSeekBar = new Runnable() {

        public void run() {
            backwardSeekToHandler.removeCallbacks(rewindSeekToRunnable);
            backwardSeekToHandler.postDelayed(rewindSeekToRunnable, 500);
            backwardSeek = backwardSeek - SEEK_TIME;
            if (backwardSeek < 0) {
                backwardSeek = 0;
            }
            overlayFragment.updateSeekBar(backwardSeek, backwardSeek);
            overlayFragment.tickle();
            overlayFragment.stopProgressAutomation();
            if (!isSeekStart) {
                sendOnSeekStartEvent();
            }
            backwardSeekHandler.postDelayed(backwardSeekBar, 400);
        }

    };

    // Commits the accumulated forward target to the player and lets the overlay update progress
    // again.
    private Runnable forwardSeekToRunnable = new Runnable() {
        @Override
        public void run() {
            player.seekTo(forwardSeek);
            overlayFragment.startProgressAutomation();
        }
    };

    private Runnable rewindSeekToRunnable = new Runnable() {
        @Override
        public void run() {
            player.seekTo(backwardSeek);
            overlayFragment.startProgressAutomation();
        }
    };

    // Reports seek end with the position after the seek. sendOnSeekEndEvent posts it 600 ms after
    // key release, which leaves time for the 500 ms commit to run first.
    private final Runnable runnableSeekBar = new Runnable() {
        @Override
        public void run() {
            if (mUsAnalytics != null) {
                mUsAnalytics.handleSeekEnd(player.getCurrentPosition(), seekStartPosition);
            }
        }
    };

    public AppCompatImageButton player_replay;
    private TextView errorTextView;

    public void setSourceScreen(String sourceScreen) {
        this.sourceScreen = sourceScreen;
    }

    @Override
    @SuppressLint("CommitTransaction")
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // setPlayerView must run before showArtwork, because showArtwork calls stopPlayer, which
        // stops the VideoView. player_replay must also be found before showArtwork hides it.
        this.container = inflater.inflate(R.layout.us_fragment_media_player, container, false);
        setHasOptionsMenu(true);
        mPlayerBundle = new Bundle();
        setPlayerView(this.container);

        autoPlay_layout = this.container.findViewById(R.id.autoplay_frame);
        playIcon = this.container.findViewById(R.id.play_icon);
        progressBar = this.container.findViewById(R.id.progressBar);
        overlayFrame = this.container.findViewById(R.id.playback_overlay_fragment);
        adFrame = this.container.findViewById(R.id.ad_play_fragment);
        playerPreviewTextView = this.container.findViewById(R.id.preview_msg);
        errorTextView = this.container.findViewById(R.id.error_text_view);
        relative_water_mark = this.container.findViewById(R.id.relative_water_mark);
        imageView_logo = this.container.findViewById(R.id.imageView_logo);
        frgmtManager = getFragmentManager();
        ft = frgmtManager.beginTransaction();
        loadAutoplayLayout();
        player_replay = this.container.findViewById(R.id.player_replay);
        player_replay.setVisibility(View.GONE);
        player_replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replayVideo();
            }
        });
        // The container is hidden here, but showArtwork below makes it visible again. onPrepared
        // starts content only while the container is visible.
        this.container.setVisibility(View.INVISIBLE);
        showArtwork("");
        return this.container;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement FragmentHost, otherwise this cast throws
        // ClassCastException. Both onAttach overloads set the same field.
        mFragmentHost = (FragmentHost) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mFragmentHost = (FragmentHost) activity;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mActivity is what initializePlayer, the preview dialog and the activity checks in
        // endOfPlayer use.
        mActivity = getActivity();
        mUsAnalytics = USAnalytics.getInstance(mActivity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playIcon != null) {
            playIcon.setVisibility(View.INVISIBLE);
        }
        // Pending seek ticks and commits are removed so they do not run against the stopped
        // player.
        forwardSeekHandler.removeCallbacks(forwardSeekBar);
        backwardSeekHandler.removeCallbacks(backwardSeekBar);
        forwardSeekToHandler.removeCallbacks(forwardSeekToRunnable);
        backwardSeekToHandler.removeCallbacks(rewindSeekToRunnable);
        showProgress(false);
        removePlayerInteraction();
        // Reports a natural end to analytics and asks the host to exit; the PlayerActivity is
        // finished there as well.
        endOfPlayer(false);
        if (player != null) {
            // stopPlayback may throw on a VideoView that is already torn down; the exception is
            // ignored so destruction completes.
            try {
                player.stopPlayback();
                stopPreviewPlayer();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getFragmentManager();
        // Installs the shared cookie manager once per process; the identity check skips
        // reinstalling it on later fragments.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isAdded()) {
            // Above API 23, content resumes in onStart and pauses in onStop. At 23 and below,
            // resumePlayer and onPause do it, so each toggle runs once per visibility cycle.
            if (Util.SDK_INT > 23) {
                if (mFragmentHost.getPlayerCurrentState() > 0) {
                    tooglePlayer(true);
                    if (mUsAnalytics == null && getValidActivity() != null) {
                        mUsAnalytics = USAnalytics.getInstance(getValidActivity());
                    }
                    // releaseAnalytics in onStop sets mUsAnalytics to null, so the instance is
                    // fetched again before the session restarts.
                    initAnalytics(player, true);
                }
            }
        }
        isVisibleState = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // When offline, the spinner is shown and a receiver waits for a connectivity change.
            // It calls resumePlayer once the connection is back.
            if (Utils.checkForInternet(getActivity())) {
                resumePlayer();

            } else {
                showProgress(true);
                mNetworkChangeReceiver = new NetworkChangeReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                getActivity().registerReceiver(mNetworkChangeReceiver, intentFilter);
            }
        }
    }

    private void resumePlayer() {
        playIcon.setVisibility(View.INVISIBLE);
        // A paused ad is not toggled here; only the analytics session restarts.
        if (isAdPaused) {
            isAdPaused = false;
            if (mUsAnalytics == null && getValidActivity() != null) {
                mUsAnalytics = USAnalytics.getInstance(getValidActivity());
            }
            initAnalytics(player, true);
        } else {
            if (isAdded()) {
                // At API 23 and below this is the resume point. With a null player, tooglePlayer
                // does nothing and only analytics is attempted.
                if ((Util.SDK_INT <= 23 || player == null) && mFragmentHost.getPlayerCurrentState() > 0) {
                    tooglePlayer(true);
                    if (mUsAnalytics == null && getValidActivity() != null) {
                        mUsAnalytics = USAnalytics.getInstance(getValidActivity());
                    }
                    initAnalytics(player, true);
                }
            }
            isVisibleState = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A receiver still waiting for connectivity is unregistered here so it does not outlive
        // the visible fragment.
        if (mNetworkChangeReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(mNetworkChangeReceiver);
            mNetworkChangeReceiver = null;
            showProgress(false);
        }
        if (isAdded()) {
            if (isAdStarted) {
                isAdPaused = true;
            }
            if (Util.SDK_INT <= 23) {
                if (mFragmentHost.getPlayerCurrentState() > 0) {
                    tooglePlayer(false);
                    releaseAnalytics(true);
                }
            }
        }
        isVisibleState = false;
    }

    public void tooglePlayer(boolean value) {
        // Does nothing unless a player exists, the fragment is attached and the host state is
        // non-zero. Content is never started or paused while an ad runs.
        if (player != null && isAdded() && mFragmentHost.getPlayerCurrentState() != 0) {
            if (value) {
                playIcon.setVisibility(View.INVISIBLE);
                if (!isAdStarted) {
                    player.start();
                }
            } else {
                if (!isAdStarted) {
                    player.pause();
                }
            }

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isAdded()) {
            if (Util.SDK_INT > 23) {
                if (mFragmentHost.getPlayerCurrentState() > 0) {
                    tooglePlayer(false);
                    releaseAnalytics(true);
                }
            }
        }
        isVisibleState = false;
    }

    // Cleans up both adapters and the shared player state manager, then reports the end:
    // user-ended calls when isByUser, natural ad end and play end otherwise. It always sets
    // mUsAnalytics to null, so callers must fetch USAnalytics again before initAnalytics will do
    // anything.
    private void releaseAnalytics(boolean isByUser) {
        if (mUsAnalytics != null) {
            if (mYuppVideoViewInterface != null) {
                mYuppVideoViewInterface.cleanup();
            }
            if (mPlayerInterface != null) {
                mPlayerInterface.cleanup();
            }
            mYuppVideoViewInterface = null;
            mPlayerInterface = null;
            USAnalytics.releasePlayerStateManager();

            if (isByUser) {
                if (player != null) {
                    // The ad end is reported with "0" whenever a player exists, whether or not an
                    // ad played.
                    mUsAnalytics.handleAdEndedByUser("0");
                }
                mUsAnalytics.handlePlayEndedByUser();
            } else {
                if (player != null) {
                    mUsAnalytics.handleAdEnd("0");
                }
                mUsAnalytics.handlePlayEnd();
            }
        }
        mUsAnalytics = null;
    }

    /**
     * Starts playing the url held in the player bundle.
     *
     * @param playerBundle - player bundle
     */

    private void initializePlayer(Bundle playerBundle) {
        // With no bundle, nothing plays and no session starts.
        if (playerBundle == null) {
            return;
        }
        // Fetched again because releaseAnalytics may have set it to null.
        if (mUsAnalytics == null) {
            mUsAnalytics = USAnalytics.getInstance(mActivity);
        }

        String url = playerBundle.containsKey(PLAYER_URL) ?
                playerBundle.getString(PLAYER_URL) : "";

        play(url);
        // false makes initAnalytics call setPrepared(false) instead of attachPlayer, because
        // preparation of the new URI is still pending.
        initAnalytics(player, false);
    }

    public void replayVideo() {
        player_replay.setVisibility(View.GONE);
        autoPlay = false;
        if (player != null) {
            // Rewinds, ends the old session as a natural end and stops playback, then runs the
            // saved request again from 0. The stored ad tag plays again if one is set. autoPlay
            // false is what the new session reports.
            player.seekTo(0);
            releaseAnalytics(false);
            releasePlayerForAutoPlay();
            if (mStreamList != null && mStreamList.size() > 0) {
                streamPosition = 0;
                startPlayer(mStreamList, adTagUriString, itemObject, 0, playerResponse, dayCode, isDrm, certificate, targetPath, mDataKeyAnalytics);
            } else {
                startPlayer(mUrl, adTagUriString, itemObject, 0, playerResponse, dayCode, isDrm, certificate, targetPath, mDataKeyAnalytics);
            }
        }
    }

    // Starts a new analytics session for a new item on the running stream without touching
    // playback. autoPlay true is reported once and then cleared by initAnalytics.
    public void triggerChangeProgramAnalytics(Object itemObject) {
        this.itemObject = itemObject;
        releaseAnalytics(false);
        autoPlay = true;
        programRequested = false;
        if (mUsAnalytics == null) {
            mUsAnalytics = USAnalytics.getInstance(getValidActivity());
        }
        initAnalytics(player, true);
    }

    /**
     * Sets player view from xml
     *
     * @param container - container view.
     */

    private void setPlayerView(View container) {
        // Focus goes to the VideoView, and the screen stays on while it is shown.
        player = (VideoView) container.findViewById(R.id.player_view);
        player.requestFocus();
        player.setKeepScreenOn(true);
    }

    // Stops and suspends the VideoView and clears its URI on the UI thread. isReInitPlayer makes
    // the next rendering start re-ready the overlay.
    private void releasePlayer() {
        if (player != null) {
            player.stopPlayback();
            player.suspend();
            final Activity activity = getValidActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        player.setVideoURI(null);
                    }
                });
            }
            mUrl = "";
            isReInitPlayer = true;
        }

        // Clearing the URL, item and bundle makes initAnalytics a no-op until startPlayer supplies
        // a new request.
        mUrl = null;
        itemObject = null;
        mPlayerBundle = null;
        if (overlayFragment != null) {
            overlayFragment.resetSeekBar();
            overlayFragment.stopProgress();
        }
    }

    // Only stops playback and keeps the URL, item and ad tag, so startPlayer can reuse them for
    // replay or the next stream.
    public void releasePlayerForAutoPlay() {
        if (player != null) {
            player.stopPlayback();
        }
    }

    // Runs on the UI thread because player callbacks may call it. Showing an error also hides the
    // spinner and overlay and stops overlay progress; hiding only hides the text.
    public void showHideError(final boolean value, final String message) {
        Activity owner = (Activity) getValidActivity();
        if (owner != null) {
            owner.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (value) {
                        showProgress(false);
                        errorTextView.setVisibility(View.VISIBLE);
                        errorTextView.setText(message);
                        hidePlayerOverlay();
                        if (overlayFragment != null) {
                            overlayFragment.stopProgress();
                        }
                    } else {
                        errorTextView.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    // Cancelling the timer keeps its onFinish from showing the preview dialog and exiting later.
    public void stopPreviewPlayer() {
        hasPreview = false;
        if (mPreviewTimer != null) {
            mPreviewTimer.cancel();
            mPreviewTimer = null;
        }
    }

    // Order: reset a running ad, end analytics as user-ended, release the player, cancel the
    // preview, then rewind the stream index to the first entry.
    public void stopPlayer() {
        mForeground = false;
        hasPreview = false;
        if (isAdStarted) {
            if (adPlayFragment != null) {
                adPlayFragment.resetAdPlay();
            }
        }
        releaseAnalytics(true);
        releasePlayer();
        if (mPreviewTimer != null) {
            mPreviewTimer.cancel();
            mPreviewTimer = null;
        }
        streamPosition = 0;
    }

    public void playerMinimised() {
        // Reports the dock event, shrinks a visible error message to the small text size and hides
        // the controls.
        AnalyticsUtils.getInstance().trackPlayerEvents(mPlayerType, itemObject, AnalyticsUtils.EVENT_DOCK, sourceScreen);

        if (errorTextView.getVisibility() == View.VISIBLE) {
            errorTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_15));
        }
        hidePlayerOverlay();
    }

    public void playerMaximised() {
        if (errorTextView.getVisibility() == View.VISIBLE) {
            errorTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_30_5));
        }
        if (overlayFragment != null) {
            // playerReady is sent only once per item; startPlayer clears the flag when it reuses
            // the overlay.
            if (!isOverlayPlayerReadyCalled) {
                overlayFragment.playerReady();
                isOverlayPlayerReadyCalled = true;
            }
        }
        // Build flavour check: one flavour shows the overlay only for the video player page
        if ("viewlistfiretv".equalsIgnoreCase("sevenstar")) {
            if (isOverlayPlayerDisplay) {
                showPlayerOverlay();
            }
        } else {
            showPlayerOverlay();
        }
    }

    private void hidePlayerOverlay() {
        overlayFrame.setVisibility(View.GONE);
        if (hasPreview) {
            playerPreviewTextView.setVisibility(View.GONE);
        }
    }

    public void showPlayerOverlay() {
        // The overlay is shown only when the host state is 1, the same condition used before each
        // playerReady call, and never on top of a visible error.
        if ((mFragmentHost != null && mFragmentHost.getPlayerState() == 1)) {
            if (errorTextView.getVisibility() != View.VISIBLE) {
                overlayFrame.setVisibility(View.VISIBLE);
            }
            if (hasPreview)
                playerPreviewTextView.setVisibility(View.VISIBLE);
        }
    }

    public void setProgramStartTime(long startTime) {
        if (overlayFragment != null) {
            overlayFragment.setProgramStartTime(startTime);
        }
    }

    public void setProgramEndTime(long programEndTime) {
        this.programEndTime = programEndTime;
    }

    public void showArtwork(final String urlBitmap) {
        // Resets to an idle, visible fragment: playback and analytics are stopped, the error and
        // replay button are hidden, and the state is IDLE.
        stopPlayer();
        showHideError(false, "");
        container.setVisibility(View.VISIBLE);
        mPlaybackState = LeanbackPlaybackState.IDLE;
        player_replay.setVisibility(View.GONE);
        artURl = urlBitmap;
        mForeground = true;

        Glide.with(this)
                .load(urlBitmap)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    }
                });
    }

    // duration is in seconds; 30 gives a 30000 ms countdown with 1000 ms ticks, and onFinish shows
    // the preview dialog and exits. Call it after startPlayer, because startPlayer clears
    // hasPreview synchronously.
    public void startPreviewTimer(long duration, String previewMessage, boolean isOTPScreen) {
        setShowPreview(duration, previewMessage, isOTPScreen);
        mPreviewTimer = new CountDownTimer(duration * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                showPreviewDialog();
                mFragmentHost.exitPlayer();
            }
        };
        mPreviewTimer.start();
    }

    // Sets hasPreview so completion shows the preview dialog instead of ending normally; the
    // message also becomes visible.
    public void setShowPreview(long previewDuration, String previewMessage, boolean isOTPScreen) {
        hasPreview = true;
        this.previewMessage = previewMessage;
        this.isOTPScreen = isOTPScreen;
        this.previewDuration = previewDuration;
        playerPreviewTextView.setText(this.previewMessage);
        playerPreviewTextView.setVisibility(View.VISIBLE);
    }

    private void showPreviewDialog() {
        showHideError(true, previewMessage);
        // A negative preview length means the whole stream; the player duration in ms is converted
        // to seconds, so 125000 gives 125, which the dialog receives as its message.
        if (previewDuration < 0) {
            previewDuration = player.getDuration() / 1000;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("dialog_key_stream_is_live", mPlayerType == PlayerUtils.PLAYER_TYPE_LIVE ? "true" : "false");
        params.put("dialog_key_stream_is_otp", isOTPScreen ? "true" : "false");
        params.put("dialog_key_image_url", PlayerUtils.getChannelImage(itemObject));
        params.put("dialog_key_message", previewDuration + "");
        params.put("dialog_key_set_cancelable", "true");
        // mActivity must be a FragmentActivity. Both the button and a dismiss close the player: a
        // PlayerActivity is finished, and any other host is cast to MainActivity and sent back.
        NavigationUtils.showDialog(((FragmentActivity) mActivity), DialogType.DIALOG_STREAM_MESSAGE, params,
                new DialogListener() {
                    @Override
                    public void onButtonClicked(Button button) {
                        if (mActivity instanceof PlayerActivity) {
                            ((PlayerActivity) mActivity).finish();
                        } else {
                            ((MainActivity) mActivity).onBackPressed();
                        }
                    }

                    @Override
                    public void onDismiss() {
                        if (mActivity instanceof PlayerActivity) {
                            ((PlayerActivity) mActivity).finish();
                        } else {
                            ((MainActivity) mActivity).onBackPressed();
                        }
                    }
                });
        stopPreviewPlayer();
    }

    public void startPlayer(final Object streams, final String adurl, final Object item, final int seekPosition, final Object playerResponse, String dayCode,
                            boolean isDrm, String certificate, String targetPath, String dataKeyAnalytics) {
        // A detached fragment ignores the request entirely, so nothing is stored.
        if (!this.isAdded() || getValidActivity() == null) return;
        showHideError(false, "");
        // DRM data and the analytics key are kept so replay and the next stream can call
        // startPlayer with the same arguments.
        this.isDrm = isDrm;
        this.certificate = certificate;
        this.targetPath = targetPath;
        this.mDataKeyAnalytics = dataKeyAnalytics;
        hasPreview = false;
        programRequested = false;
        this.seekPosition = seekPosition;
        this.dayCode = dayCode;
        if (getValidActivity() != null) {
            Objects.requireNonNull(getValidActivity()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The overlay stays hidden until onPrepared shows it.
                    overlayFrame.setVisibility(View.GONE);
                }
            });
        }
        // Listeners are set before the URI, so the prepared callback for this request is not
        // missed.
        setPlayerListeners();
        if ("viewlistfiretv".equalsIgnoreCase("sevenstar")) {
            try {
                if (item instanceof ContentPage) {
                    ContentPage page = ((ContentPage) item);
                    if (page != null && page.getPageInfo().getCode().equalsIgnoreCase("video_player")) {
                        isOverlayPlayerDisplay = true;
                    }
                }
            } catch (Exception e) {
            }
        }
        // The first call creates the overlay with a state-loss-tolerant commit. Later calls reuse
        // it, update its item and clear the playerReady guard.
        if (overlayFragment == null) {
            overlayFragment = new PlaybackOverlayFragment();
            fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(overlayFrame.getId(), overlayFragment).commitAllowingStateLoss();
            overlayFragment.setData(item, targetPath);
            overlayFragment.setPlayer(this);
        } else {
            isOverlayPlayerReadyCalled = false;
            overlayFragment.updatePlayItem(item);
            overlayFragment.setPlayer(this);
            if ("viewlistfiretv".equalsIgnoreCase("sevenstar")) {
                if (isOverlayPlayerDisplay) {
                    showPlayerOverlay();
                }
            } else {
                showPlayerOverlay();
            }
            overlayFragment.tickle();
        }
        overlayFragment.setOnPlayPauseClickedListener(this);
        // The rest runs later on mHandler. It sets the item, type and URL, then either opens the
        // ad, which sets isAdStarted so onPrepared will not start content, or clears isAdStarted
        // so content starts when prepared.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                adTagUriString = PlayerUtils.replaceTimeStampInAd(item, adurl);
                itemObject = item;
                MediaPlayerFragment.this.playerResponse = playerResponse;
                mStreamList = null;
                mPlayerType = PlayerUtils.getPlayerType(item);
                if (mPlayerType == PlayerUtils.PLAYER_TYPE_LIVE) {
                    // Live items are saved as the recent channel.
                    PlayerUtils.saveRecentChannel(mActivity, item);
                }
                AnalyticsUtils.getInstance().trackPlayerEvents(mPlayerType, itemObject, AnalyticsUtils.EVENT_PLAYER, sourceScreen);
                // When streams is not a String, for example a list, mUrl keeps its previous value.
                if (streams instanceof String) {
                    mUrl = (String) streams;
                }

                mPlayerBundle = new Bundle();
                mPlayerBundle.putString(PLAYER_URL, mUrl);

                if (adTagUriString != null && adTagUriString.length() > 0) {
                    openAd();
                } else {
                    isAdStarted = false;
                }
                initializePlayer(mPlayerBundle);
            }
        });
    }

    private void setPlayerListeners() {
        // We set the event listener of the player
        player.setOnInfoListener(this);
        player.setOnErrorListener(this);
        player.setOnPreparedListener(getOnPreparedListener());
        player.setOnCompletionListener(this);
    }

    private void stopSeekBar() {
        // Only the tick runnables are removed; a commit already scheduled still seeks 500 ms after
        // the last tick.
        if (forwardSeekBar != null) {
            forwardSeekHandler.removeCallbacks(forwardSeekBar);
        }
        if (backwardSeekBar != null) {
            backwardSeekHandler.removeCallbacks(backwardSeekBar);
        }
    }


    // Records the position before the pending seek is committed. isSeekStart keeps later ticks
    // from reporting a second start.
    private void sendOnSeekStartEvent() {
        if (mUsAnalytics != null) {
            mUsAnalytics.handleSeekStart(player.getCurrentPosition());
        }
        seekStartPosition = player.getCurrentPosition();
        isSeekStart = true;
    }

    private void sendOnSeekEndEvent() {
        // Debounced: a new release within 600 ms replaces the earlier end report. isSeekStart is
        // cleared so the next press reports a fresh start.
        mHandler.removeCallbacks(runnableSeekBar);
        mHandler.postDelayed(runnableSeekBar, 600);
        AnalyticsUtils.getInstance().trackPlayerEvents(mPlayerType, itemObject, AnalyticsUtils.EVENT_SEEK, sourceScreen);
        isSeekStart = false;
    }

    // Static, so all instances share these press flags. They are true from the first key-down of a
    // seek press until its key-up, and the overlay reads them through isForwardPressed and
    // isRewindPressed.
    public static boolean isForwardPressed;
    public static boolean isRewindPressed;

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // While an ad runs, every key goes straight to the host.
        if (!isAdStarted) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    try {
                        // Releasing left or right acts only while the overlay's seek bar is
                        // focusable. A short press with no tick yet still sends a start before the
                        // end, so reports come in pairs. Exceptions fall through to false.
                        if (player != null && overlayFragment != null
                                && overlayFragment.isSeekBarFocusable()) {
                            stopSeekBar();
                            isForwardPressed = false;
                            isRewindPressed = false;
                            overlayFragment.updateGoLiveButtonOnSeek();
                            if (!isSeekStart) {
                                sendOnSeekStartEvent();
                            }
                            sendOnSeekEndEvent();
                            return true;
                        }
                    } catch (Exception e) {
                    }
                    return false;

                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_ENTER:
                    // Acts only after the first frame. The event and icon use the state before
                    // toggling: a playing stream shows the play icon and the overlay is told to
                    // pause.
                    if (player != null && !isInitPlayer) {
                        sendPlayPauseEvent(player.isPlaying());
                        playIcon.setVisibility(player.isPlaying() ? View.VISIBLE : View.GONE);
                        overlayFragment.togglePlayback(!player.isPlaying());
                        return true;
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Down shows the overlay and moves focus into it.
                    if (overlayFragment != null) {
                        overlayFragment.tickle();
                        overlayFragment.requestFocus();
                    }
                    return true;
                // Next is consumed without any action.
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    return true;

                case KeyEvent.KEYCODE_MEDIA_REWIND:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    if (player != null && overlayFragment != null) {
                        stopSeekBar();
                        isRewindPressed = false;
                        isForwardPressed = false;
                        overlayFragment.updateGoLiveButtonOnSeek();
                        if (!isSeekStart) {
                            sendOnSeekStartEvent();
                        }
                        sendOnSeekEndEvent();
                    }
                    return true;

                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    if (overlayFragment != null) {
                        if (player != null && !player.isPlaying() && !isInitPlayer) {
                            sendPlayPauseEvent(player.isPlaying());
                            playIcon.setVisibility(View.GONE);
                            overlayFragment.togglePlayback(true);
                        }
                    }
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    if (overlayFragment != null) {
                        if (player != null && player.isPlaying() && !isInitPlayer) {
                            playIcon.setVisibility(View.VISIBLE);
                            overlayFragment.togglePlayback(false);
                        }
                    }
                    return true;

                default:
                    return mFragmentHost.callSuperOnKeyUp(keyCode, event);
            }
        }
        // Reached while an ad runs or when play/pause did nothing. The host is looked up again
        // from the activity if needed; with neither, the key counts as consumed.
        if (mFragmentHost != null) {
            return mFragmentHost.callSuperOnKeyUp(keyCode, event);
        } else if (isAdded() && getActivity() != null) {
            mFragmentHost = (FragmentHost) getActivity();
            return mFragmentHost.callSuperOnKeyUp(keyCode, event);
        }
        return true;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and every key during an ad go straight to the host.
        if (!isAdStarted && keyCode != KeyEvent.KEYCODE_BACK) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    try {
                        // Left seeks only while the seek bar is focusable. The first key-down of a
                        // press seeds the target from the overlay's current time, and repeats keep
                        // adding to it. PlayerUtils.startSeekSteps receives the handler, the tick
                        // and the event.
                        if (player != null && overlayFragment != null && overlayFragment.isSeekBarFocusable()) {
                            if (!isRewindPressed) {
                                isRewindPressed = true;
                                backwardSeek = overlayFragment.getCurrentTime();
                            }
                            overlayFragment.tickle();
                            PlayerUtils.startSeekSteps(backwardSeekHandler, backwardSeekBar, event);
                            return true;
                        }
                    } catch (Exception ignored) {
                    }
                    return false;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    try {
                        if (player != null && overlayFragment != null && overlayFragment.isSeekBarFocusable()) {
                            if (!isForwardPressed) {
                                isForwardPressed = true;
                                forwardSeek = overlayFragment.getCurrentTime();
                            }
                            overlayFragment.tickle();
                            PlayerUtils.startSeekSteps(forwardSeekHandler, forwardSeekBar, event);
                            return true;
                        }
                    } catch (Exception ignored) {
                    }
                    return false;

                // Play/pause is consumed on key-down; the toggle happens on key-up.
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    return true;

                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    if (player != null && overlayFragment != null) {
                        if (!isRewindPressed) {
                            isRewindPressed = true;
                            backwardSeek = overlayFragment.getCurrentTime();
                        }
                        overlayFragment.tickle();
                        PlayerUtils.startSeekSteps(backwardSeekHandler, backwardSeekBar, event);
                    }
                    return true;

                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    if (player != null && overlayFragment != null) {
                        if (!isForwardPressed) {
                            isForwardPressed = true;
                            forwardSeek = overlayFragment.getCurrentTime();
                        }
                        overlayFragment.tickle();
                        PlayerUtils.startSeekSteps(forwardSeekHandler, forwardSeekBar, event);
                    }
                    return true;

                // When pressed stop
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    // Stop ends playback as user-ended and exits the player.
                    endOfPlayer(true);
                    return true;
            }
        } else {
            return mFragmentHost.callSuperOnKeyDown(keyCode, event);
        }
        // Only keys with no matching case get here: they restart the inactivity countdown and then
        // go to the host.
        startPlayerInteraction();
        return mFragmentHost.callSuperOnKeyDown(keyCode, event);
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        player.setOnErrorListener(this);
        // Example with three streams: finishing index 1 makes streamPosition 2, which is below 3,
        // so the next entry plays. Finishing index 2 makes it 3, so the preview or end path runs.
        streamPosition++;
        if (overlayFragment != null) {
            overlayFragment.stopProgress();
        }
        if (mStreamList != null && streamPosition < mStreamList.size()) {
            releaseAnalytics(false);
            releasePlayerForAutoPlay();
            isAutoPlay = true;
            autoPlay = true;
            startPlayer(mStreamList, adTagUriString, itemObject, 0, playerResponse, dayCode, isDrm, certificate, targetPath, mDataKeyAnalytics);
        } else if (hasPreview) {
            showPreviewDialog();
            releaseAnalytics(false);
            mFragmentHost.exitPlayer();
        } else {

            endOfPlayer(false);
        }
    }

    // Ends the session and stops the VideoView, asks the host to exit, and finishes a hosting
    // PlayerActivity.
    private void endOfPlayer(boolean isByUser) {
        showProgress(false);
        if (player != null) {
            releaseAnalytics(isByUser);
            player.stopPlayback();
        }
        showControls();
        mFragmentHost.exitPlayer();
        if (mActivity instanceof PlayerActivity) {
            ((PlayerActivity) mActivity).finish();
        }
    }

    public void showProgress(boolean show) {
        if (progressBar != null) {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                // The buffering spinner is not shown during an ad.
                if (!isAdStarted) {
                    showProgress(true);
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                showProgress(false);
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                // The first frame stops any seek ticks, hides the spinner, starts the inactivity
                // countdown and shows the watermark.
                forwardSeekHandler.removeCallbacks(forwardSeekBar);
                backwardSeekHandler.removeCallbacks(backwardSeekBar);
                showProgress(false);
                startPlayerInteraction();
                displayWaterMark();

                if (!isAdStarted) {
                    // The first rendered frame of content marks the overlay ready and playing;
                    // later frames after a stream change or re-init only re-ready it.
                    if (isInitPlayer) {
                        if (mFragmentHost.getPlayerState() == 1) {
                            if (overlayFragment != null) {
                                overlayFragment.playerReady();
                                isOverlayPlayerReadyCalled = true;
                                overlayFragment.togglePlayback(true);
                                overlayFragment.tickle();
                            }
                        }
                        isInitPlayer = false;
                    }
                    if (isAutoPlay || isReInitPlayer) {
                        if (mFragmentHost.getPlayerState() == 1 && overlayFragment != null) {
                            overlayFragment.playerReady();
                            isOverlayPlayerReadyCalled = true;
                        }
                        isAutoPlay = false;
                        isReInitPlayer = false;
                    }
                }
                break;

        }
        // false reports the info event as not handled by this listener.
        return false;
    }


    private void showControls() {

    }

    /**
     * Returns the prepared listener for the player.
     */
    private MediaPlayer.OnPreparedListener getOnPreparedListener() {
        return new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                // onPrepared shows the overlay when the host state is 1, then starts content only
                // if no ad runs and the container is visible. It then applies the start offset:
                // seekPosition 90000 jumps to 1:30.
                mMediaPlayer = player;
                isPrepared = true;
                if (mFragmentHost.getPlayerState() == 1) {
                    if (overlayFragment != null) {
                        overlayFrame.setVisibility(View.VISIBLE);
                        overlayFragment.togglePlayback(true);
                    }
                }

                if (!isAdStarted && container.getVisibility() == View.VISIBLE) {
                    player.start();
                }
                if (seekPosition > 0) {
                    mMediaPlayer.seekTo(seekPosition);
                }
                playIcon.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Starts to play the url.
     *
     * @param uri - url to play.
     */
    public void play(String uri) {
        // A null URI is ignored. setVideoURI prepares the stream, which leads to onPrepared.
        if (player != null && uri != null) {
            player.setVideoURI(Uri.parse(uri));
        }
    }

    /**
     * Opens an advertisment and starts to play in the Player screen.
     */
    public void openAd() {
        if (this.isAdded()) {
            // isAdStarted is set before the fragment is committed, so content, keys and the
            // buffering spinner wait for the ad. Each call creates a new AdPlayFragment.
            isAdStarted = true;
            adPlayFragment = new AdPlayFragment();
            fragmentTransaction = getFragmentManager().beginTransaction();
            adFrame.setVisibility(View.VISIBLE);
            fragmentTransaction.replace(adFrame.getId(), adPlayFragment).commit();
            adPlayFragment.setData(adTagUriString, 5);
        }
    }

    // true pauses content for the ad. false removes the ad views and fragment, then starts content
    // if it is already prepared or shows the spinner until it is. Any exception is ignored.
    public void setPlayerState(Boolean isAdStarted) {
        try {
            this.isAdStarted = isAdStarted;
            if (isAdStarted) {
                pauseContent();
                showProgress(false);
            } else {
                adFrame.removeAllViews();
                adFrame.setVisibility(View.GONE);
                if (adPlayFragment != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(adPlayFragment).commitAllowingStateLoss();
                }
                if (isPrepared) {
                    player.start();
                } else {
                    showProgress(true);
                }
            }
        } catch (Exception ignored) {
        }
    }

    public void setAdStatus(String status) {
        // Maps ad status strings to analytics calls; an error and an exception both report the
        // status itself. Unknown strings and "onAdPrepared" do nothing.
        switch (status) {
            case "onAdStarted":
                if (mUsAnalytics != null) {
                    mUsAnalytics.handleAdStart(AdPosition.PREROLL);
                }
                break;
            case "onAdError":
                if (mUsAnalytics != null) {
                    mUsAnalytics.handleAdError(status);
                }
                break;
            case "onAdSkipped":
                if (mUsAnalytics != null) {
                    mUsAnalytics.handleAdSkipped("0");
                }
                break;
            case "onAdException":
                if (mUsAnalytics != null) {
                    mUsAnalytics.handleAdError(status);
                }
                break;
            case "onAdCompleted":
                if (mUsAnalytics != null) {
                    mUsAnalytics.handleAdEnd("0");
                }
                break;
            case "onAdPrepared":
                break;
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // what=1, extra=-1004 gives "ErrorCode_1" and "Extra_-1004" in the error report.
        String errorMsg = "Extra_" + extra;
        String errorCode = "ErrorCode_" + what;
        AnalyticsUtils.getInstance().trackPlayerErrorEvents(mPlayerType, itemObject, mUrl, errorMsg, errorCode);

        showProgress(false);
        showHideError(true, getResources().getString(android.R.string.VideoView_error_text_unknown));
        if (overlayFragment != null) {
            if (mFragmentHost != null && mFragmentHost.getPlayerState() == 1) {
                try {
                    // The overlay is re-attached and shown when the host state is 1, so controls
                    // stay reachable next to the error.
                    getFragmentManager().beginTransaction().replace(overlayFrame.getId(), overlayFragment).commitAllowingStateLoss();
                    overlayFrame.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }
        }
        // Returning true marks the error handled, so VideoView neither shows its own error dialog
        // nor calls onCompletion.
        return true;
    }

    @Override
    public long getDuration() {
        // 0 with no player; otherwise at least 1, so a reported duration of -1 becomes 1.
        return player != null ? (player.getDuration() > 0 ? player.getDuration() : 1) : 0;
    }

    @Override
    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public long getBufferedPosition() {

        // Returns VideoView's buffer percentage (0 to 100), not a position in milliseconds.
        return player != null ? player.getBufferPercentage() : 0;
    }

    @Override
    public void seekTo(long position) {
        if (player != null) {
            // The long goes through a string into an int. Values above Integer.MAX_VALUE throw
            // NumberFormatException.
            player.seekTo(Integer.parseInt("" + position));
        }
    }

    @Override
    public void seekToDefaultPosition() {
        if (player != null) {
            player.seekTo(0);
        }
    }

    @Override
    public boolean isCurrentWindowDynamic() {
        return false;
    }

    @Override
    public boolean isForwardPressed() {
        return isForwardPressed;
    }

    @Override
    public boolean isRewindPressed() {
        return isRewindPressed;
    }

    @Override
    public int getDayCode() {
        try {
            // "12" gives 12. A null or non-numeric code gives -1.
            return Integer.parseInt(dayCode);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public void onFragmentPlayPause(int time, Boolean playPause) {
        if (time == 0 || mPlaybackState == LeanbackPlaybackState.IDLE) {
            mPlaybackState = LeanbackPlaybackState.IDLE;
        }
        if (player != null) {
            // Play is ignored while an ad runs; pause is always applied.
            if (playPause) {
                if (!isAdStarted) {
                    mPlaybackState = LeanbackPlaybackState.PLAYING;
                    player.start();
                }
            } else {
                mPlaybackState = LeanbackPlaybackState.PAUSED;
                player.pause();
            }
        }
    }

    private void pauseContent() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void togglePlayPauseIconVisibility(int visibility) {
        // The icon changes only for content that is paused, not autoplaying and past its first
        // frame.
        if (player != null && !player.isPlaying() && !isAdStarted && !isAutoPlay && !isInitPlayer) {
            playIcon.setVisibility(visibility);
        }
    }

    @Override
    public void playStreamFromMultiStream(int position) {
        // An index outside the list is still stored, but nothing is played.
        streamPosition = position;
        playIcon.setVisibility(View.INVISIBLE);
        if (mStreamList != null && streamPosition < mStreamList.size()) {
            releaseAnalytics(false);
            releasePlayerForAutoPlay();
            isAutoPlay = true;
            autoPlay = true;
            startPlayer(mStreamList, adTagUriString, itemObject, 0, playerResponse, dayCode, isDrm, certificate, targetPath, mDataKeyAnalytics);
        }
    }

    public class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                // Once connected, the receiver resumes playback and unregisters itself. Without a
                // connection it stays registered until onPause.
                if (Utils.checkForInternet(context)) {
                    showProgress(false);
                    resumePlayer();
                    if (mNetworkChangeReceiver != null) {
                        context.unregisterReceiver(mNetworkChangeReceiver);
                        mNetworkChangeReceiver = null;
                    }
                }
            } catch (Exception ignored) {

            }
        }
    }

    // null once the fragment is detached, so callers skip UI work then.
    private Activity getValidActivity() {
        if (getActivity() != null && isAdded()) {
            return getActivity();
        }
        return null;
    }

    private void displayWaterMark() {
        try {
            // The watermark is shown only for one build flavour
            if ("viewlistfiretv".equalsIgnoreCase("sevenstar")) {

                relative_water_mark.setVisibility(View.VISIBLE);
                imageView_logo.setAlpha(0.5f);
                imageView_logo.setImageResource(R.drawable.logo_watermark);
            }
        } catch (Exception e) {
        }
    }

    private void loadAutoplayLayout() {
    }

    private void sendPlayPauseEvent(boolean isPlaying) {
        // Takes the state before the toggle: not playing reports PLAY, playing reports PAUSE.
        if (!isPlaying) {
            AnalyticsUtils.getInstance().trackPlayerEvents(mPlayerType, itemObject, AnalyticsUtils.EVENT_PLAY, sourceScreen);
        } else {
            AnalyticsUtils.getInstance().trackPlayerEvents(mPlayerType, itemObject, AnalyticsUtils.EVENT_PAUSE, sourceScreen);
        }
    }

    public enum LeanbackPlaybackState {PLAYING, PAUSED, BUFFERING, IDLE}

    // Fires after Constants.PLAYER_INTERACTION_TIMER without a restart and asks the user whether
    // to keep watching.
    private final Runnable mPlayerInteractionRunnable = new Runnable() {
        @Override
        public void run() {
            showPlayerInteractionDialog();
        }
    };

    private void showPlayerInteractionDialog() {
        HashMap<String, String> params = new HashMap<>();
        if (getValidActivity() != null) {
            NavigationUtils.showDialog(((FragmentActivity) getValidActivity()), DialogType.DIALOG_PLAYER_INTERACTION_MESSAGE,
                    params, new DialogListener() {
                        @Override
                        public void onButtonClicked(Button button) {
                            // The button is matched by its tag: continue restarts the countdown,
                            // and any other button exits the player.
                            if (button.getTag().equals(getString(R.string.continue_text))) {
                                startPlayerInteraction();
                            } else {
                                mFragmentHost.exitPlayer();
                            }
                        }

                        @Override
                        public void onDismiss() {

                        }
                    });
        }
    }

    public void startPlayerInteraction() {
        // Each call cancels the pending prompt before scheduling it again, so the countdown
        // restarts from zero.
        mPlayerInteractionHandler.removeCallbacks(mPlayerInteractionRunnable);
        mPlayerInteractionHandler.postDelayed(mPlayerInteractionRunnable, Constants.PLAYER_INTERACTION_TIMER);
    }

    public void removePlayerInteraction() {
        mPlayerInteractionHandler.removeCallbacks(mPlayerInteractionRunnable);
    }

    public void initAnalytics(VideoView player, boolean isOnCreate) {
        // Returns without a session unless analytics, a URL and a player all exist.
        if (mUsAnalytics == null) {
            return;
        }
        if (mUrl == null || player == null) {
            return;
        }
        // Any previous adapters are cleaned up first, so only the new pair follows the player.
        if (mYuppVideoViewInterface != null) {
            mYuppVideoViewInterface.cleanup();
        }
        if (mPlayerInterface != null) {
            mPlayerInterface.cleanup();
        }
        // PLAYER_TYPE_ON_DEMAND items report their index in the stream list, or 0 when there is a
        // single stream or no list. Every other type reports -2.
        if (mPlayerType == PlayerUtils.PLAYER_TYPE_ON_DEMAND) {
            if (mStreamList != null) {
                mUsAnalytics.setStreamPosition(mStreamList.size() > 1 ? streamPosition : 0);
            } else {
                mUsAnalytics.setStreamPosition(0);
            }
        } else {
            mUsAnalytics.setStreamPosition(-2);
        }
        mUsAnalytics.setContentInfoMetadata(mUrl, sourceScreen, itemObject, autoPlay,
                false, mDataKeyAnalytics);
        // autoPlay is reported once per session and then cleared.
        autoPlay = false;
        PlayerStateManager playerStateManager = USAnalytics.getPlayerStateManager();
        mPlayerInterface = new CVVideoViewInterface(playerStateManager, player);
        StateMachine playStateMachine = USAnalytics.getPlayStateMachine();
        mYuppVideoViewInterface = new YuppVideoViewInterface(playStateMachine, player);
        mUsAnalytics.createSession();
        // A resumed or changed session attaches to the running player; a fresh URI marks it as not
        // yet prepared.
        if (isOnCreate) {
            mYuppVideoViewInterface.attachPlayer();
        } else {
            mYuppVideoViewInterface.setPrepared(false);
        }
    }

    private String removeHttps(String url) {
        return "http:" + url.split("https:")[1];
    }
}

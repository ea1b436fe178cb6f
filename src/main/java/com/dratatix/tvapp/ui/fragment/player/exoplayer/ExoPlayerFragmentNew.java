/*
 * Plays one stream URL at a time in an ExoPlayer instance inside a TV fragment, with remote-key
 * seeking, an overlay fragment for the controls, hooks that pause and resume for ads, and playback
 * analytics. startPlayer stores the item, builds a Bundle with the URL and optional DRM settings,
 * and posts initializePlayer, which builds the track selector, load control, renderers and media
 * source from that bundle. Player callbacks come back through onPlayerStateChanged and
 * onPlayerError, which drive the loading indicator and the overlay, move to the next stream, exit,
 * or rebuild after a behind-live-window error. Lifecycle callbacks release the player, keep its
 * position in seekPosition, and rebuild it later from the same bundle; releasePlayer clears the
 * bundle, so no rebuild happens until startPlayer builds a new one. Seek keys build up a target in
 * forwardSeek or backwardSeek through Handler runnables that repost themselves, and the seek is
 * applied only once the stepping stops.
 */
package com.dratatix.tvapp.ui.fragment.player.exoplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.dratatix.tvapp.OttApplication;
import com.dratatix.tvapp.R;
import com.dratatix.tvapp.enums.DialogType;
import com.dratatix.tvapp.ui.activity.MainActivity;
import com.dratatix.tvapp.ui.activity.PlayerActivity;
import com.dratatix.tvapp.ui.interfaces.DialogListener;
import com.dratatix.tvapp.ui.interfaces.FragmentHost;
import com.dratatix.tvapp.ui.interfaces.PlayerInterface;
import com.dratatix.tvapp.util.AdPosition;
import com.dratatix.tvapp.util.AnalyticsUtils;
import com.dratatix.tvapp.util.ClientConfiguration;
import com.dratatix.tvapp.util.Constants;
import com.dratatix.tvapp.util.DemoPlayerAnalyticsInterface;
import com.dratatix.tvapp.util.NavigationUtils;
import com.dratatix.tvapp.util.PlayerUtils;
import com.dratatix.tvapp.util.USAnalytics;
import com.dratatix.tvapp.util.Utils;
import com.evberen.ottsdk.enums.Device;
import com.evberen.playerinterface.YuppExoAnalyticsInterface;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Implements the player event listener, the overlay's play/pause listener and PlayerInterface, so
 * the overlay fragment reads position and duration and issues seeks through this class rather than
 * through the player directly.
 */
@SuppressLint("NewApi")
public class ExoPlayerFragmentNew extends Fragment implements ExoPlayer.EventListener,
        PlaybackControlView.VisibilityListener, PlaybackOverlayFragment.OnPlayPauseClickedListener, PlayerInterface {

    /**
     * Keys of mPlayerBundle. initializePlayer reads each of them and falls back to a default when
     * a key is absent. startPlayer writes the URL and, for DRM streams, the scheme UUID, the
     * license URL and the key request properties.
     */
    public static final String DRM_SCHEME_UUID_EXTRA = "drm_scheme_uuid";
    public static final String DRM_LICENSE_URL = "drm_license_url";
    public static final String DRM_KEY_REQUEST_PROPERTIES = "drm_key_request_properties";
    public static final String PREFER_EXTENSION_DECODERS = "prefer_extension_decoders";

    public static final String PLAYER_URL = "playerurl";
    public static final String EXTENSION_EXTRA = "extension";

    public static final String AD_TAG_URI_EXTRA = "ad_tag_uri";

    /**
     * Public static, so every instance shares them and other classes can read them. The first
     * key-down of a seek key sets the flag and captures the start time, later key-downs keep that
     * start, and key-up clears the flag.
     */
    public static boolean isForwardPressed = false;
    public static boolean isRewindPressed = false;

    /**
     * Runs the deferred body of startPlayer and the delayed seek-end report, both on the thread
     * that created the fragment.
     */
    private final Handler mHandler = new Handler();
    // Bundle with the player URL and DRM settings.
    private Bundle mPlayerBundle;
    private SimpleExoPlayer player;
    private SimpleExoPlayerView simpleExoPlayerView;
    private TextView errorTextView;
    /**
     * When true, the end of a stream shows the preview dialog and exits instead of moving on to
     * the next stream. startPlayer, stopPlayer and stopPreviewPlayer clear it.
     */
    private boolean hasPreview = false;
    /**
     * The last track groups checked for support. onTracksChanged compares by reference, so each
     * new array is checked once. initializePlayer resets it to null so that a new player checks
     * again.
     */
    private TrackGroupArray lastSeenTrackGroupArray;
    private boolean shouldRestorePosition;
    /**
     * Set when a new player is created or artwork is shown. While it is true, initializePlayer
     * prepares a media source, then clears it, so an existing player is not prepared twice.
     */
    private boolean playerNeedsSource;
    private String mUrl = null;
    // List of streams for multi-stream playback
    private List mStreamList;
    private String errorString;
    private View container;
    private ImageView playIcon;
    // Progress bar to show when loading the channel information
    private ProgressBar progressBar;
    // Channel icon to be displayed while video is loading
    private ImageView channelIcon;
    // Overlay fragment for leanback interaction
    private PlaybackOverlayFragment overlayFragment;
    private FrameLayout overlayFrame;
    //String for the source screen name
    private String sourceScreen = "";
    private Object itemObject;
    private Object playerResponse;
    private String dayCode;
    // List index for player
    private int streamPosition = 0;
    private int mPlayerType;
    private DefaultTrackSelector trackSelector;
    private EventLogger eventLogger;
    private DataSource.Factory mediaDataSourceFactory;
    private Handler mainHandler;
    private CountDownTimer mPreviewTimer;
    /**
     * Preview length handed to the dialog. A negative value makes showPreviewDialog derive it in
     * seconds from the player's duration.
     */
    private long previewDuration;
    /**
     * Playback position in milliseconds to restore on the next prepare. startPlayer sets it,
     * onPause or onStop saves it before release, and a behind-live-window error resets it to 0.
     */
    private long seekPosition = 0;
    /**
     * Stays true until the first STATE_READY after the fragment is created. Until then, the center
     * and play/pause keys on key-up do not toggle playback.
     */
    private boolean isInitPlayer = true;
    /**
     * Set whenever the player is released for a lifecycle pause or stop, or by releasePlayer. The
     * next STATE_READY shows the overlay again without toggling playback.
     */
    private boolean isReInitPlayer = false;
    private boolean isAutoPlay = false;
    /**
     * Consumed by initAnalytics: it reports auto-play for the session and then resets to false, so
     * only the first session after a stream switch is flagged.
     */
    private boolean analyticsAutoPlay = false;
    private LeanbackPlaybackState mPlaybackState = LeanbackPlaybackState.IDLE;
    /**
     * Guards the overlay's playerReady call, so playerMaximised calls it at most once per play
     * item. startPlayer resets it when the overlay is reused.
     */
    private boolean isOverlayPlayerReadyCalled = false;
    private Context mActivity;
    private FragmentHost mFragmentHost;
    private ImaAdsLoader imaAdsLoader;
    private Uri loadedAdTagUri;
    private TextView playerPreviewTextView;
    private boolean isDrm = false;
    private String certificate = "";
    /**
     * While true, the fragment hands every key to the host, hides no loading spinner on buffering,
     * and starts a new player paused. setPlayerState sets it.
     */
    private boolean isAdStarted = false;

    /**
     * While true, showHideError does not show an error. It stores the message in errorString and
     * sets isError instead, and resumeContent shows it later.
     */
    private boolean isAdPlaying = false;
    /**
     * Content position in milliseconds when a seek gesture began, passed to the seek-end analytics
     * report.
     */
    private long seekStartPosition = 0;
    /**
     * Schedules the inactivity dialog. startPlayerInteraction re-arms it and
     * removePlayerInteraction cancels it.
     */
    private final Handler mPlayerInteractionHandler = new Handler();
    private boolean isError = false;
    boolean programRequested = false;
    /**
     * Passed to the overlay whenever it is shown or hidden.
     */
    long programStartTime = 0;

    private USAnalytics mUsAnalytics;
    private DemoPlayerAnalyticsInterface mDemoPlayerAnalyticsInterface;
    private YuppExoAnalyticsInterface mYuppExoAnalyticsInterface;
    private String targetPath;
    private String mDataKeyAnalytics;

    // Default cookie manager
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    static {
        // One process-wide CookieManager. With ACCEPT_ORIGINAL_SERVER it accepts only cookies
        // whose domain matches the server that sent them.
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement FragmentHost, or this cast throws ClassCastException.
        // Every later call to the host relies on this field.
        this.mFragmentHost = (FragmentHost) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This factory carries BANDWIDTH_METER, and buildMediaSource uses it for media chunks.
        // Chunk downloads therefore feed the bandwidth estimate that adaptive track selection
        // reads.
        mediaDataSourceFactory = buildDataSourceFactory(true);
        mainHandler = new Handler();
        // Installs the shared cookie manager as the JVM-wide default, so HTTP data sources that
        // use the default CookieHandler keep cookies between manifest, chunk and license requests.
        // The identity check skips the set when it is already in place.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
    }

    /**
     * Milliseconds added to or taken from the seek target on each repeat step. For example, three
     * steps move 60000 to 90000.
     */
    private static final int SEEK_TIME = 10000;//Seek by 10 seconds

    @SuppressLint("CommitTransaction")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.container = inflater.inflate(R.layout.exoplayer, container, false);
        setHasOptionsMenu(true);
        // Starts with an empty bundle. startPlayer replaces it with one that holds the URL and the
        // DRM keys.
        mPlayerBundle = new Bundle();
        setPlayerView(this.container);
        playIcon = this.container.findViewById(R.id.play_icon);
        progressBar = this.container.findViewById(R.id.progressBar);
        overlayFrame = this.container.findViewById(R.id.playback_overlay_fragment);
        playerPreviewTextView = this.container.findViewById(R.id.preview_msg);
        errorTextView = this.container.findViewById(R.id.error_text_view);
        channelIcon = this.container.findViewById(R.id.channel_icon);
        shouldRestorePosition = false;
        // Kept invisible until showArtwork makes the container visible.
        this.container.setVisibility(View.INVISIBLE);
        simpleExoPlayerView.setUseArtwork(true);
        return this.container;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        // If the analytics instance cannot be created, mUsAnalytics stays null. initializePlayer
        // tries to get it again before it builds the player.
        try {
            mUsAnalytics = USAnalytics.getInstance(mActivity);
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {
            super.onStart();
            if (!isAdded())
                return;
            // Above API 23 the player lives from onStart to onStop; at 23 and below it lives from
            // onResume to onPause. Either way it is rebuilt only while the host reports a player
            // state above zero. The inactivity timer is re-armed on start.
            if (Util.SDK_INT > 23 && mFragmentHost.getPlayerCurrentState() > 0) {
                if(mPlayerBundle != null) {
                    initializePlayer(mPlayerBundle);
                }
                startPlayerInteraction();
            }
    }

    @Override
    public void onResume() {
        super.onResume();
        playIcon.setVisibility(View.INVISIBLE);
        if (!isAdded())
            return;
        // Also rebuilds when the player is null on newer APIs, for example after onPlayerError
        // dropped it. initializePlayer returns early when a player already exists and has its
        // source.
        if (((Util.SDK_INT <= 23 || player==null)) && mFragmentHost.getPlayerCurrentState() > 0) {
            if(mPlayerBundle != null) {
                initializePlayer(mPlayerBundle);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isAdded())
            return;
        // Saves the content position before release, so the next initializePlayer seeks back to
        // it. isReInitPlayer makes the next STATE_READY restore the overlay. Analytics is reported
        // as ended by the user.
        if (Util.SDK_INT <= 23 && mFragmentHost.getPlayerCurrentState() > 0) {
            if (player != null) {
                seekPosition = player.getContentPosition();
                player.release();
                player = null;
                isReInitPlayer = true;
            }
            releaseAnalytics(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!isAdded())
            return;
        // Same release as onPause but for newer APIs. It also cancels the inactivity timer, which
        // onStart re-arms.
        if (Util.SDK_INT > 23 && mFragmentHost.getPlayerCurrentState() > 0) {
            if (player != null) {
                seekPosition = player.getContentPosition();
                player.release();
                player = null;
                isReInitPlayer = true;
            }
            releaseAnalytics(true);
            removePlayerInteraction();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every pending seek step and delayed seek, so that none runs after the fragment
        // is destroyed.
        forwardSeekHandler.removeCallbacks(forwardSeekBar);
        backwardSeekHandler.removeCallbacks(backwardSeekBar);
        forwardSeekToHandler.removeCallbacks(forwardSeekToRunnable);
        backwardSeekToHandler.removeCallbacks(rewindSeekToRunnable);
        removePlayerInteraction();
        showProgress(false);
        // Exceptions from stopping or releasing the player are swallowed, so teardown continues.
        if(player != null ) {
            try {
                player.stop();
                player.release();
            } catch (Exception ignore){}
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onVisibilityChange(int visibility) {
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }

    // ExoPlayer.EventListener implementation

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups,
                                TrackSelectionArray trackSelections) {
        // Shows a toast once for each new set of track groups when the video or audio renderers
        // support none of the available tracks of that type.
        if (trackGroups != lastSeenTrackGroupArray) {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo =
                    trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_VIDEO)
                        == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                    showToast(R.string.error_unsupported_video);
                }
                if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_AUDIO)
                        == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                    showToast(R.string.error_unsupported_audio);
                }
            }
            lastSeenTrackGroupArray = trackGroups;
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Drives the UI from player states. BUFFERING shows the spinner unless an ad is running.
        // ENDED advances to the next stream or leaves. READY hides loading and brings up the
        // overlay. Every state is then forwarded to whichever analytics interfaces exist.
        switch (playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                if (!isAdStarted) {
                    showProgress(true);
                }
                break;
            case ExoPlayer.STATE_ENDED:
                // Incremented before the check below. For example, with three streams, ending
                // index 1 gives 2, which is below 3, so stream 2 starts. Ending index 2 gives 3,
                // and the player exits.
                this.streamPosition++;
                {
                    if (overlayFragment != null) {
                        overlayFragment.stopProgress();
                    }
                    // With a preview, the dialog is shown, analytics is closed as a natural end,
                    // and the host leaves the player.
                    if (hasPreview){
                        showPreviewDialog();
                        releaseAnalytics(false);
                        mFragmentHost.exitPlayer();
                    }
                    else {
                        // The next stream starts at position 0 with auto-play flags set, so
                        // STATE_READY takes the auto-play branch and analytics marks the new
                        // session as auto-play.
                        if (mStreamList != null && this.streamPosition < mStreamList.size()) {
                            releaseAnalytics(false);
                            releasePlayerForAutoPlay();
                            isAutoPlay = true;
                            analyticsAutoPlay = true;
                            startPlayer(mStreamList, itemObject,
                                    0,
                                    playerResponse,
                                    dayCode,
                                    isDrm,
                                    certificate,
                                    targetPath,
                                    mDataKeyAnalytics);

                        } else {
                            endOfPlayer();
                        }
                    }
                }
                break;
            case ExoPlayer.STATE_READY:
                // Any repeating seek step is cancelled whenever the player becomes ready.
                if (!isAdStarted) {
                    this.showHidePlayerLoading(false);
                    this.showProgress(false);
                }
                forwardSeekHandler.removeCallbacks(forwardSeekBar);
                backwardSeekHandler.removeCallbacks(backwardSeekBar);
                if (!isAdStarted) {
                    // On the first ready after creation, the overlay is shown and set to playing
                    // only when the host's player state is 1. isInitPlayer is cleared either way.
                    if (isInitPlayer) {
                        if (mFragmentHost.getPlayerState() == 1) {
                            if(overlayFragment !=null) {
                                overlayFrame.setVisibility(View.VISIBLE);
                                overlayFragment.playerReady();
                                isOverlayPlayerReadyCalled = true;
                                overlayFragment.togglePlayback(true);
                                showControls();
                            }
                        }
                        isInitPlayer = false;
                    } else if (isAutoPlay || isReInitPlayer) {
                        if (mFragmentHost.getPlayerState() == 1) {
                            if(overlayFragment !=null) {
                                overlayFrame.setVisibility(View.VISIBLE);
                                overlayFragment.playerReady();
                                isOverlayPlayerReadyCalled = true;
                                showControls();
                            }
                        }
                        isAutoPlay = false;
                        isReInitPlayer = false;
                    }
                }
            // STATE_READY falls through to here, and this case only breaks.
            default:
                break;
        }
        // Runs for every state, including IDLE and the states handled above.
        if (mYuppExoAnalyticsInterface != null) {
            mYuppExoAnalyticsInterface.onPlayerStateChanged(playWhenReady, playbackState);
        }
        if (mDemoPlayerAnalyticsInterface != null) {
            mDemoPlayerAnalyticsInterface.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    /**
     * Playback state set by onFragmentPlayPause.
     */
    public enum LeanbackPlaybackState {
        PLAYING, PAUSED, BUFFERING, IDLE
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // Ignored once the fragment is detached. Otherwise the error message goes to the analytics
        // interfaces before any UI work.
        if(!isAdded())
            return;
        if(mYuppExoAnalyticsInterface != null) {
            mYuppExoAnalyticsInterface.updateError(e.getCause().getMessage());
        }
        if (mDemoPlayerAnalyticsInterface != null) {
            mDemoPlayerAnalyticsInterface.updateError(e.getCause().getMessage());
        }

        String errorString = null;
        // Only renderer errors caused by decoder initialization get a specific toast. With no
        // decoder name, the cause decides between a decoder query failure, a missing secure
        // decoder and no decoder for the MIME type. With a decoder name, the decoder failed to
        // instantiate.
        if (e.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = e.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) cause;
                if (decoderInitializationException.decoderName == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString =
                                getString(
                                        R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                    } else {
                        errorString =
                                getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                    }
                } else {
                    errorString =
                            getString(
                                    R.string.error_instantiating_decoder,
                                    decoderInitializationException.decoderName);
                }
            }
        }
        // Other error types produce no toast here; they fall through to the generic message below.
        if (errorString != null) {
            showToast(errorString);
        }
        // The failed player is released and dropped, so initializePlayer builds a fresh instance.
        // A behind-live-window error rebuilds from the same bundle at the live edge, not at a saved
        // position. Any other error shows the generic message with controls.
        player.release();
        player = null;
        if (isBehindLiveWindow(e)) {
            seekPosition = 0;
            this.initializePlayer(mPlayerBundle);

        } else {
            this.showControls();
            this.showHideError(true, getString(R.string.unknown_error));
        }
    }

    /**
     * A true flag resumes content and a false flag pauses it, setting mPlaybackState to match.
     */
    @Override
    public void onFragmentPlayPause(int time, Boolean playPause) {
        if(time==0 || mPlaybackState == LeanbackPlaybackState.IDLE){
            mPlaybackState = LeanbackPlaybackState.IDLE;
        }
        if(playPause){
            mPlaybackState = LeanbackPlaybackState.PLAYING;
            resumeContent();
        }else{
            mPlaybackState = LeanbackPlaybackState.PAUSED;
            pauseContent();
        }
    }

    /**
     * Does nothing for a null bundle. If a player exists, it only prepares a new source when
     * playerNeedsSource is set. Otherwise it builds a whole player from the bundle, which must
     * still be attached to an activity.
     */
    private void initializePlayer(Bundle mPlayerBundle) {
        if(mPlayerBundle==null){
            return;
        }
        if (player == null) {

            if (getValidActivity() == null) return;

            TrackSelection.Factory videoTrackSelectionFactory;

            // Devices whose DEVICE_ID is Device.SCOPE use CustomAdaptiveTrackSelection; the rest
            // use the library's adaptive selection. Both read the shared BANDWIDTH_METER.
            if(ClientConfiguration.DEVICE_ID == Device.SCOPE) {
                videoTrackSelectionFactory = new CustomAdaptiveTrackSelection.Factory(BANDWIDTH_METER);
            } else {
                videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
            }

            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            lastSeenTrackGroupArray = null;
            eventLogger = new EventLogger(trackSelector);

            // DRM.
            UUID drmSchemeUuid = mPlayerBundle.containsKey(DRM_SCHEME_UUID_EXTRA)
                    ? UUID.fromString(mPlayerBundle.getString(DRM_SCHEME_UUID_EXTRA)) : null;
            // Stays null without a scheme key, so the renderers play clear content only.
            DrmSessionManager<FrameworkMediaCrypto> drmSessionManager = null;

            if (drmSchemeUuid != null) {
                String drmLicenseUrl = mPlayerBundle.getString(DRM_LICENSE_URL);
                String[] keyRequestPropertiesArray = mPlayerBundle.getStringArray(DRM_KEY_REQUEST_PROPERTIES);
                try {
                    drmSessionManager = buildDrmSessionManager(drmSchemeUuid, drmLicenseUrl,
                            keyRequestPropertiesArray);
                } catch (UnsupportedDrmException e) {
                    // A DRM setup failure shows a toast and returns before any player exists.
                    // Below API 18 the message is "not supported"; otherwise it is an unsupported
                    // scheme or an unknown error.
                    int errorStringId = Util.SDK_INT < 18 ? R.string.error_drm_not_supported
                            : (e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME ? R.string.error_drm_unsupported_scheme
                            : R.string.error_drm_unknown);
                    showToast(errorStringId);
                    return;
                }
            }

            // Extension renderers are off unless the application enables them. When it does, the
            // bundle flag chooses between preferring them and using them only as a fallback.
            boolean preferExtensionDecoders = mPlayerBundle.getBoolean(PREFER_EXTENSION_DECODERS, false);
            @DefaultRenderersFactory.ExtensionRendererMode int extensionRendererMode =
                    OttApplication.useExtensionRenderers()
                            ? (preferExtensionDecoders ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                            : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
                            : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(getValidActivity(),
                    drmSessionManager, extensionRendererMode);

            // Buffer sizes in ms: min, max, for playback, for playback after rebuffer
            DefaultAllocator allocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
            // The player keeps between 20 s and 40 s buffered, starts after 11 s, and resumes
            // after 12 s once a rebuffer has occurred. The last argument lets time thresholds take
            // priority over the byte target.
            DefaultLoadControl loadControl = new DefaultLoadControl(allocator,
                    20 * 1000,
                    40 * 1000,
                    11 * 1000,
                    12 * 1000,
                    DefaultLoadControl.DEFAULT_TARGET_BUFFER_BYTES,
                    true);

            player = ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector, loadControl);
            // releaseAnalytics leaves mUsAnalytics null, so each new player fetches the instance
            // again before initAnalytics runs.
            if(mUsAnalytics == null) {
                mUsAnalytics = USAnalytics.getInstance(mActivity);
            }
            initAnalytics(player);
            // The fragment and the event logger both listen. The logger also receives the audio,
            // video and metadata callbacks.
            player.addListener(this);

            player.addListener(eventLogger);
            player.setAudioDebugListener(eventLogger);
            player.setVideoDebugListener(eventLogger);
            player.setMetadataOutput(eventLogger);

            simpleExoPlayerView.setPlayer(player);
            // During an ad the new player is built paused, so content does not play under the ad;
            // setPlayerState resumes it later.
            if (isAdStarted) {
                player.setPlayWhenReady(false);
            } else {
                player.setPlayWhenReady(true);
            }
            playerNeedsSource = true;
        }
        // A source is built from the bundle's URL and optional extension override, and any ads
        // loader tied to a different ad tag is released first.
        if (playerNeedsSource) {
            Uri uri = Uri.parse(mPlayerBundle.containsKey(PLAYER_URL)
                    ? mPlayerBundle.getString(PLAYER_URL) : "");
            String extension = mPlayerBundle.containsKey(EXTENSION_EXTRA)
                    ? mPlayerBundle.getString(EXTENSION_EXTRA) : "";
            MediaSource mediaSource = buildMediaSource(uri, extension);
            String adTagUriString = mPlayerBundle.containsKey(AD_TAG_URI_EXTRA)
                    ? mPlayerBundle.getString(AD_TAG_URI_EXTRA) : "";

            if (adTagUriString != null) {
                Uri adTagUri = Uri.parse(adTagUriString);
                if (!adTagUri.equals(loadedAdTagUri)) {
                    releaseAdsLoader();
                    loadedAdTagUri = adTagUri;
                }
            } else {
                releaseAdsLoader();
            }
            // The saved position is applied only when it is above zero, and prepare then keeps
            // it. Position 0 keeps the default start, which for live streams is the live edge.
            shouldRestorePosition = seekPosition > 0;
            if (shouldRestorePosition && player!=null) {
                player.seekTo(seekPosition);
            }

            player.prepare(mediaSource, !shouldRestorePosition, false);
            playerNeedsSource = false;
        }
    }

    /**
     * Cleans up both analytics interfaces and reports the end of playback. A user-ended session
     * also closes a running ad as ended by the user; a natural end closes it as a normal ad end.
     */
    private void releaseAnalytics(boolean endedByUser) {
        if (mUsAnalytics != null) {
            if(mYuppExoAnalyticsInterface != null) {
                mYuppExoAnalyticsInterface.cleanup();
            }
            if (mDemoPlayerAnalyticsInterface != null) {
                mDemoPlayerAnalyticsInterface.cleanup();
            }
            mYuppExoAnalyticsInterface = null;
            USAnalytics.releasePlayerStateManager();
            if (endedByUser) {
                if (player !=null && player.isPlayingAd()) mUsAnalytics.handleAdEndedByUser("0");
                mUsAnalytics.handlePlayEndedByUser();
            } else {
                if (!(player == null || !player.isPlayingAd())) mUsAnalytics.handleAdEnd("0");
                mUsAnalytics.handlePlayEnd();
            }
        }
        // Cleared even when it was already null, so a later initializePlayer obtains a fresh
        // instance.
        mUsAnalytics = null;
    }

    /**
     * Inflates the player view and places it in the player_view frame, replacing anything already
     * there. The built-in controller is disabled because the overlay fragment provides the
     * controls, and the screen is kept on.
     */
    public void setPlayerView(@Nullable View view) {
        if(getValidActivity() != null) {
            FrameLayout frameLayout = view.findViewById(R.id.player_view);
            // Reuses the existing view only when its video surface is a SurfaceView; otherwise it
            // is inflated again.
            if (simpleExoPlayerView == null || !(simpleExoPlayerView.getVideoSurfaceView() instanceof SurfaceView)) {

                simpleExoPlayerView = (SimpleExoPlayerView) LayoutInflater.from(getValidActivity()).inflate(R.layout.us_exo_surface, (ViewGroup) view, false);

                if (frameLayout.getChildCount() > 0) frameLayout.removeAllViews();
                simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                simpleExoPlayerView.setUseController(false);
                simpleExoPlayerView.setKeepScreenOn(true);
                frameLayout.addView(simpleExoPlayerView);
            }
        }
    }

    /**
     * An override extension wins over the URI. For example, "m3u8" becomes ".m3u8", which is
     * inferred as HLS. SmoothStreaming and DASH load manifests through a factory without the meter
     * and chunks through the metered one. Any other inferred type throws IllegalStateException.
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        @C.ContentType int type = TextUtils.isEmpty(overrideExtension) ? Util.inferContentType(uri)
                : Util.inferContentType("." + overrideExtension);
        switch (type) {
            case C.TYPE_SS:
                return new SsMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultSsChunkSource.Factory(mediaDataSourceFactory), mainHandler, eventLogger);
            case C.TYPE_DASH:
                return new DashMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory), mainHandler, eventLogger);
            case C.TYPE_HLS:
                return new HlsMediaSource(uri, mediaDataSourceFactory, mainHandler, eventLogger);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource(uri, mediaDataSourceFactory, new DefaultExtractorsFactory(),
                        mainHandler, eventLogger);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * Below API 18 it returns null, so the player runs without DRM. Otherwise licenses are fetched
     * over HTTP from licenseUrl.
     */
    @SuppressLint("ObsoleteSdkInt")
    private DrmSessionManager<FrameworkMediaCrypto> buildDrmSessionManager(UUID uuid,
                                                                           String licenseUrl, String[] keyRequestPropertiesArray) throws UnsupportedDrmException {
        if (Util.SDK_INT < 18) return null;

        HttpMediaDrmCallback drmCallback =
                new HttpMediaDrmCallback(licenseUrl, buildHttpDataSourceFactory(false));
        if (keyRequestPropertiesArray != null) {
            // The array holds name/value pairs. For example, {"a","1","b"} sets a=1 and ignores
            // the trailing "b". An empty array sets nothing.
            for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i],
                        keyRequestPropertiesArray[i + 1]);
            }
        }
        return new DefaultDrmSessionManager<>(uuid,
                FrameworkMediaDrm.newInstance(uuid), drmCallback, null, mainHandler, eventLogger);
    }

    /**
     * Stops and releases the player, drops the track selector and logger, and resets the overlay
     * seek bar. It also clears mPlayerBundle, so lifecycle callbacks cannot rebuild the player
     * until startPlayer runs again.
     */
    private void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            trackSelector = null;
            eventLogger = null;
            mUrl = "";
            isReInitPlayer = true;
            playerPreviewTextView.setVisibility(View.GONE);
        }
        mUrl = null;
        itemObject = null;
        mPlayerBundle = null;

        if(overlayFragment != null){
            overlayFragment.resetSeekBar();
            overlayFragment.stopProgress();
        }
    }

    /**
     * One meter shared by every instance. Track selection and the metered data sources read and
     * update it.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    /**
     * Returns a new DataSource factory.
     *
     * @param useBandwidthMeter Whether to set {@link #BANDWIDTH_METER} as a listener to the new
     * DataSource factory.
     * @return A new DataSource factory.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        // Needs an attached activity whose application object builds the factories; otherwise
        // getActivity() returns null and this throws.
        return ((OttApplication)getActivity().getApplication()).buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    /**
     * Returns a new HttpDataSource factory.
     *
     * @param useBandwidthMeter Whether to set {@link #BANDWIDTH_METER} as a listener to the new
     * DataSource factory.
     * @return A new HttpDataSource factory.
     */
    private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        return ((OttApplication)getActivity().getApplication()).buildHttpDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    /**
     * Called when the last stream ends. It tears down playback and analytics, tells the host to
     * exit, and then finishes the activity when it is a PlayerActivity or a MainActivity.
     */
    private void endOfPlayer(){
        this.showProgress(false);
        if (player != null) {
            releaseAnalytics(false);
            stopPlayer();
            player = null;
            eventLogger = null;
        }
        showControls();
        mFragmentHost.exitPlayer();

        if (mActivity instanceof PlayerActivity) {
            ((PlayerActivity) mActivity).finish();
        } else if (mActivity instanceof MainActivity) {
            ((MainActivity) mActivity).finish();
        }
    }

    // AutoPlay functionality
    public void releasePlayerForAutoPlay() {
        // Releases only the player and its helpers. The bundle, item and analytics state stay in
        // place so startPlayer can play the next stream.
        if (player != null) {
            player.release();
            player = null;
            trackSelector = null;
            eventLogger = null;
        }
    }

    /**
     * Makes the overlay show its controls, except while an ad runs.
     */
    private void showControls() {
        if(!isAdStarted && overlayFragment != null){
            overlayFragment.tickle();
        }
    }

    private void showToast(int messageId) {
        showToast(getString(messageId));
    }

    private void showToast(String message) {
        if(getValidActivity() != null) {
            Toast.makeText(getValidActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs on the UI thread. While an ad plays, the message is stored for resumeContent instead of
     * being shown. Showing it hides the spinner, the loading icon, the play icon and the overlay,
     * and picks a larger text size when the host's player state is 1.
     */
    public void showHideError(final boolean shouldShow, final String errorStr) {
        Activity mActivity = getValidActivity();
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdPlaying) {
                        isError = true;
                        errorString = errorStr;
                    }
                    if (shouldShow && !isAdPlaying) {
                        showProgress(false);
                        showHidePlayerLoading(false);
                        errorTextView.setVisibility(View.VISIBLE);
                        if ((playIcon != null) && playIcon.getVisibility() == View.VISIBLE) {
                            playIcon.setVisibility(View.GONE);
                        }
                        errorTextView.setText(errorStr);
                        hidePlayerOverlay();
                        if (overlayFragment != null)
                            overlayFragment.stopProgress();
                        if (mFragmentHost.getPlayerCurrentState() == 1) {/*fullscreen*/
                            errorTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_30_5));
                        } else {/*PIP*/
                            errorTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_15));
                        }
                    } else {
                        errorTextView.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    public void showProgress(boolean show) {
        if (progressBar != null) {
            if (show) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows or hides the channel icon together with the progress spinner.
     */
    public void showHidePlayerLoading(boolean show) {
            channelIcon.setVisibility(show ? View.VISIBLE : View.GONE);
        this.showProgress(show);
    }

    /**
     * Clears the preview flag and cancels any running preview timer.
     */
    public void stopPreviewPlayer() {
        this.hasPreview = false;
        if (mPreviewTimer != null) {
            mPreviewTimer.cancel();
            mPreviewTimer = null;
        }
    }

    /**
     * Reports a user-ended session before releasePlayer nulls the player, so releaseAnalytics can
     * still see whether an ad was playing. It then cancels the preview timer and goes back to the
     * first stream.
     */
    public void stopPlayer() {
        hasPreview = false;
        releaseAnalytics(true);
        releasePlayer();
        if (mPreviewTimer != null) {
            mPreviewTimer.cancel();
            mPreviewTimer = null;
        }
        streamPosition = 0;
    }

    /**
     * Switches a visible error to the small text size and hides the overlay and channel icon.
     */
    public void playerMinimised() {
        if(errorTextView.getVisibility() == View.VISIBLE){
            errorTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_15));
        }
        hidePlayerOverlay();
        channelIcon.setVisibility(View.GONE);
    }

    /**
     * Switches a visible error to the large text size, calls the overlay's playerReady once per
     * play item, and shows the overlay unless an ad is playing.
     */
    public void playerMaximised() {
        if(errorTextView.getVisibility() == View.VISIBLE){
            errorTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_30_5));
        }
        if(overlayFragment != null && !isOverlayPlayerReadyCalled) {
            overlayFragment.playerReady();
            isOverlayPlayerReadyCalled = true;
        }
        if (player != null && !player.isPlayingAd()) {
            showPlayerOverlay();
        }
    }

    /**
     * Hides the overlay frame and stops its progress updates, and the overlay still receives the
     * program start time and a playerReady call. The preview message is hidden as well.
     */
    public void hidePlayerOverlay() {
        overlayFrame.setVisibility(View.GONE);
        if (overlayFragment != null) {
            overlayFragment.stopProgressAutomation();
            overlayFragment.setProgramStartTime(programStartTime);
            overlayFragment.playerReady();
        }

        if (hasPreview || playerPreviewTextView.getVisibility() == View.VISIBLE)
            playerPreviewTextView.setVisibility(View.GONE);
    }

    /**
     * Only acts when the host's player state is 1. The overlay frame stays hidden while an error
     * message is visible, but progress updates still restart.
     */
    public void showPlayerOverlay() {
        if (mFragmentHost.getPlayerCurrentState() == 1) {
            if (errorTextView.getVisibility() != View.VISIBLE){
                overlayFrame.setVisibility(View.VISIBLE);
            }
            if (overlayFragment != null) {
                overlayFragment.startProgressAutomation();
                overlayFragment.setProgramStartTime(programStartTime);
                overlayFragment.playerReady();
            }

            if (hasPreview)
                playerPreviewTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets to a poster screen. It stops any current playback, clears errors, and marks that a
     * source is needed. It then shows the container, the spinner and the poster, which Glide loads
     * into the channel icon.
     */
    public void showArtwork(final String posterImageUrl, boolean z) {
        stopPlayer();
        showHideError(false, "");
        if (this.playIcon != null) {
            this.playIcon.setVisibility(View.GONE);
        }
        mPlaybackState = LeanbackPlaybackState.IDLE;
        isAutoPlay = false;
        playerNeedsSource = true;

        final Activity mActivity = getValidActivity();
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    container.setVisibility(View.VISIBLE);
                    showProgress(true);
                    showHidePlayerLoading(true);
                    Glide.with(ExoPlayerFragmentNew.this).load(posterImageUrl).into(channelIcon);
                }
            });
        }
    }

    /**
     * Shows the end-of-preview dialog, which holds whether the stream is live, the channel image
     * and the preview length, and then clears the preview state.
     */
    private void showPreviewDialog() {
        // A negative previewDuration is replaced with the player duration in seconds. For example,
        // 120000 ms gives 120.
        if(previewDuration < 0 && player!=null) {
            previewDuration = player.getDuration() / 1000;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("dialog_key_stream_is_live", mPlayerType == PlayerUtils.PLAYER_TYPE_LIVE ? "true" : "false");
        map.put("dialog_key_stream_is_otp", "false");
        map.put("dialog_key_image_url", PlayerUtils.getChannelImage(itemObject));
        map.put("dialog_key_message", previewDuration + "");
        map.put("dialog_key_set_cancelable", "true");

        // Both the button and dismissal close playback: a PlayerActivity finishes, and any other
        // host is cast to MainActivity and asked to exit the player.
        NavigationUtils.showDialog((FragmentActivity) mActivity, DialogType.DIALOG_STREAM_MESSAGE, map, new DialogListener() {
            @Override
            public void onButtonClicked(Button button) {
                if (mActivity instanceof PlayerActivity) {
                    ((PlayerActivity) mActivity).finish();
                } else {
                    ((MainActivity) mActivity).exitPlayer();
                }
            }

            @Override
            public void onDismiss() {
                if (mActivity instanceof PlayerActivity) {
                    ((PlayerActivity) mActivity).finish();
                } else {
                    ((MainActivity) mActivity).exitPlayer();
                }
            }
        });
        stopPreviewPlayer();
    }

    /**
     * Stores the playback settings right away and does the rest in a posted runnable, so the
     * player is built after this call returns. position becomes seekPosition. For example, 30000
     * makes initializePlayer seek to 30 s and prepare without resetting the position.
     */
    public void startPlayer(final Object streams, final Object item, final int position, final Object response, String dayCode,
                            boolean isDrm, final String certificate, final String targetPath, String dataKey) {
        this.isDrm = isDrm;
        this.certificate = certificate;
        this.targetPath = targetPath;
        this.mDataKeyAnalytics = dataKey;
        hasPreview = false;
        this.programRequested = false;
        seekPosition = position;
        this.dayCode = dayCode;
        // While attached, returns when the overlay frame does not exist yet, that is, before
        // onCreateView.
        if(getValidActivity() != null) {
            if(overlayFrame == null) return;
            overlayFrame.setVisibility(View.GONE);
        }
        setPlayerView(container);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                itemObject = item;
                playerResponse = response;
                // The stream list is cleared for each new play item.
                mStreamList = null;

                mPlayerType = PlayerUtils.getPlayerType(item);

                // Save the channel as recent, if it's a live stream
                if (mPlayerType == PlayerUtils.PLAYER_TYPE_LIVE) {
                    PlayerUtils.saveRecentChannel(mActivity, item);
                }
                    AnalyticsUtils.getInstance()
                            .trackPlayerEvents(mPlayerType, itemObject, AnalyticsUtils.EVENT_PLAYER, sourceScreen);
                // Only a String argument becomes the URL. For any other type, mUrl keeps its
                // previous value, which is then placed in the bundle.
                if (streams instanceof String) {
                    mUrl = (String) streams;
                }
                mPlayerBundle = new Bundle();
                mPlayerBundle.putString(PLAYER_URL, mUrl);
                // For DRM, the scheme UUID comes from Utils.getDrmUuid, the license URL comes from
                // the certificate argument, and no extra key request properties are sent. If the
                // UUID lookup throws, no scheme key is written, and initializePlayer builds no DRM
                // session manager.
                if(ExoPlayerFragmentNew.this.isDrm){
                    try{
                        mPlayerBundle.putString(DRM_SCHEME_UUID_EXTRA, Utils.getDrmUuid("widevine").toString());
                    }catch (ParserException e) {
                    }
                    String keys[] = new String[0];
                    mPlayerBundle.putStringArray(DRM_KEY_REQUEST_PROPERTIES, keys);
                    mPlayerBundle.putString(DRM_LICENSE_URL, certificate);
                }

                initializePlayer(mPlayerBundle);

                try {
                    // The overlay fragment is created and attached once, then reused for later
                    // items with new data. commitAllowingStateLoss lets the transaction go through
                    // even after state was saved. Any exception here is swallowed.
                    if (overlayFragment == null) {
                        overlayFragment = new PlaybackOverlayFragment();
                        getFragmentManager().beginTransaction().replace(overlayFrame.getId(), overlayFragment)
                                .commitAllowingStateLoss();
                        overlayFragment.setData(item, targetPath);
                        overlayFragment.setPlayer(ExoPlayerFragmentNew.this);
                    } else {
                        isOverlayPlayerReadyCalled = false;
                        overlayFragment.updatePlayItem(item);
                        overlayFragment.setData(item, targetPath);
                        overlayFragment.setPlayer(ExoPlayerFragmentNew.this);
                    }
                    overlayFragment.setOnPlayPauseClickedListener(ExoPlayerFragmentNew.this);

                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * One forward seek step. It adds 10 s to forwardSeek, clamped to the duration, updates the
     * seek bar, reports the seek start once, and reposts itself every 400 ms. The actual seek is
     * pushed back 500 ms on every step, so it fires only after stepping stops. For example, 60000
     * after three steps gives 90000, and seekTo(90000) runs 500 ms after key-up.
     */
    private final Runnable forwardSeekBar = new Runnable() {
        public void run() {
            forwardSeekToHandler.removeCallbacks(forwardSeekToRunnable);
            forwardSeekToHandler.postDelayed(forwardSeekToRunnable, 500);
            forwardSeek = forwardSeek + SEEK_TIME;
            // For example, with a 95000 ms duration and forwardSeek at 100000, the target becomes
            // 95000.
            if(forwardSeek >= player.getDuration()) {
                forwardSeek = player.getDuration();
            }
            overlayFragment.updateSeekBar(forwardSeek, forwardSeek);
            showControls();
            overlayFragment.stopProgressAutomation();
            if(!isSeekStart) {
                sendOnSeekStartEvent();
            }
            forwardSeekHandler.postDelayed(forwardSeekBar, 400);
        }
    };
    /**
     * Mirror of forwardSeekBar that moves back 10 s per step. For example, 5000 minus 10000 is
     * clamped to 0.
     */
    private final Runnable backwardSeekBar = new Runnable() {
        public void run() {
            backwardSeekToHandler.removeCallbacks(rewindSeekToRunnable);
            backwardSeekToHandler.postDelayed(rewindSeekToRunnable, 500);
            backwardSeek = backwardSeek - SEEK_TIME;
            if(backwardSeek < 0) {
                backwardSeek = 0;
            }
            overlayFragment.updateSeekBar(backwardSeek, backwardSeek);
            showControls();
            overlayFragment.stopProgressAutomation();
            if(!isSeekStart) {
                sendOnSeekStartEvent();
            }
            backwardSeekHandler.postDelayed(backwardSeekBar, 400);
        }

    };

    /**
     * Separate handlers let each direction's repeating step and delayed seek be cancelled without
     * affecting the other.
     */
    private final Handler forwardSeekHandler = new Handler();
    private final Handler backwardSeekHandler = new Handler();
    private final Handler forwardSeekToHandler = new Handler();
    private final Handler backwardSeekToHandler = new Handler();
    private long forwardSeek;
    private long backwardSeek;

    /**
     * Stops only the repeating steps. The pending seekTo runnable stays queued, so the final
     * target is applied 500 ms later.
     */
    private void stopSeekBar() {
        forwardSeekHandler.removeCallbacks(forwardSeekBar);
        backwardSeekHandler.removeCallbacks(backwardSeekBar);
    }

    /**
     * Applies the built-up target once stepping stops and restarts the overlay's progress updates
     * that the steps paused.
     */
    private final Runnable forwardSeekToRunnable = new Runnable() {
        @Override
        public void run() {
            if(player != null) {
                player.seekTo(forwardSeek);
            }
            if(overlayFragment != null) {
                overlayFragment.startProgressAutomation();
            }
        }
    };
    private final Runnable rewindSeekToRunnable = new Runnable() {
        @Override
        public void run() {
            if(player != null) {
                player.seekTo(backwardSeek);
            }
            if(overlayFragment != null) {
                overlayFragment.startProgressAutomation();
            }
        }
    };

    /**
     * Reports the seek start with the current position and records it for the end report.
     * isSeekStart makes repeated steps report it only once per gesture.
     */
    private void sendOnSeekStartEvent() {
        if(mUsAnalytics != null) {
            mUsAnalytics.handleSeekStart((int) player.getCurrentPosition());
        }
        seekStartPosition = player.getCurrentPosition();
        isSeekStart = true;
    }

    /**
     * The seek end is reported 600 ms later, after the 500 ms delayed seek has moved the player. A
     * new call within that window replaces the pending report.
     */
    private void sendOnSeekEndEvent() {
        mHandler.removeCallbacks(runnableSeekBar);
        mHandler.postDelayed(runnableSeekBar, 600);
        isSeekStart = false;
    }

    /**
     * Reports the position after the seek together with the recorded start position.
     */
    private final Runnable runnableSeekBar = new Runnable() {
        public void run() {
            if (mUsAnalytics != null) {
                mUsAnalytics.handleSeekEnd((int) player.getCurrentPosition(), seekStartPosition);
            }
        }
    };

    private boolean isSeekStart = false;

    /**
     * While an ad runs, every key goes to the host. Otherwise, seek keys start stepping, and
     * play/pause is consumed so it toggles on key-up only. Keys with no case of their own re-arm
     * the inactivity timer and go to the host.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isAdStarted) {
            return mFragmentHost.callSuperOnKeyDown(keyCode, event);
        }

        boolean isKeyHandled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                if (player != null && overlayFragment != null) {
                    if(!isForwardPressed) {
                        isForwardPressed = true;
                        forwardSeek = overlayFragment.getCurrentTime();
                    }
                    // A negative delay is treated by Handler as zero, so this posts the seek step
                    // to run as soon as possible. Auto-repeat key-downs post nothing; the step
                    // reposts itself every 400 ms.
                    PlayerUtils.startSeekSteps(forwardSeekHandler, forwardSeekBar, event);
                }
                isKeyHandled = true;
                break;
            // Arrow seeking only works while the overlay's seek bar can take focus. Otherwise, or
            // if that check throws, the key stays unhandled so focus navigation can use it.
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                isKeyHandled = false;
                try {
                    if (player != null && overlayFragment != null && overlayFragment.isSeekBarFocusable()) {
                        if(!isForwardPressed) {
                            isForwardPressed = true;
                            forwardSeek = overlayFragment.getCurrentTime();
                        }
                        PlayerUtils.startSeekSteps(forwardSeekHandler, forwardSeekBar, event);
                        isKeyHandled = true;
                    }
                } catch (Exception ignore) {
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                isKeyHandled = false;
                if (player !=null && overlayFragment != null) {
                    if(!isRewindPressed) {
                        isRewindPressed = true;
                        backwardSeek = overlayFragment.getCurrentTime();
                    }
                    PlayerUtils.startSeekSteps(backwardSeekHandler, backwardSeekBar, event);
                }
                isKeyHandled = true;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                isKeyHandled = false;
                try {
                    if (player !=null && overlayFragment != null && overlayFragment.isSeekBarFocusable()) {
                        if(!isRewindPressed) {
                            isRewindPressed = true;
                            backwardSeek = overlayFragment.getCurrentTime();
                        }
                        PlayerUtils.startSeekSteps(backwardSeekHandler, backwardSeekBar, event);
                        isKeyHandled = true;
                    }
                } catch (Exception ignore) {
                }
                break;
            // Consumed here so the toggle happens once, in onKeyUp.
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                isKeyHandled = true;
                break;
            // Back goes to the host without re-arming the inactivity timer.
            case KeyEvent.KEYCODE_BACK:
                isKeyHandled = mFragmentHost.callSuperOnKeyDown(keyCode, event);
                break;
            default:
                startPlayerInteraction();
                isKeyHandled = mFragmentHost.callSuperOnKeyDown(keyCode, event);
                break;
        }
        return isKeyHandled;
    }

    /**
     * Calls super's <code>onKeyUp</code> handler.
     *
     * @param keyCode The code of the key to handle.
     * @param event   The KeyEvent object that defines the button action.
     * @return <code>true</code> if the button action was handled.
     */
    private boolean callSuperOnKeyUp(int keyCode, KeyEvent event) {
        return mFragmentHost.callSuperOnKeyUp(keyCode, event);
    }
    /**
     * While an ad runs, every key-up goes to the host. Otherwise, play, pause and toggle keys act
     * only after the first STATE_READY, and seek keys end the gesture. Unhandled keys go to the
     * host, except the arrow keys, which return directly.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (isAdStarted) {
            return callSuperOnKeyUp(keyCode, event);
        }
        boolean isKeyHandled = false;
        switch (keyCode) {
            // Down shows the controls and moves focus into the overlay.
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (overlayFragment != null) {
                    showControls();
                    overlayFragment.requestFocus();
                }
                isKeyHandled = true;
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (player != null && !isInitPlayer) {
                    if (overlayFragment != null) {
                        // The icon shows when playback is about to pause, then the overlay toggles
                        // to the opposite of the current play-when-ready state.
                        playIcon.setVisibility(player.getPlayWhenReady() ? View.VISIBLE : View.GONE);
                        overlayFragment.togglePlayback(!player.getPlayWhenReady());
                        isKeyHandled = true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (player != null && !isInitPlayer) {
                    if (overlayFragment != null) {
                        playIcon.setVisibility(player.getPlayWhenReady() ? View.VISIBLE : View.GONE);
                        overlayFragment.togglePlayback(!player.getPlayWhenReady());
                        isKeyHandled = true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                isKeyHandled = true;
                break;
            // Pause only acts while playing, and play only acts while paused, so repeated presses
            // have no effect.
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (overlayFragment != null && player != null) {
                    if (player.getPlayWhenReady() && !isInitPlayer) {
                        playIcon.setVisibility(View.VISIBLE);
                        overlayFragment.togglePlayback(false);
                    }
                }
                isKeyHandled = true;
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (overlayFragment != null && player != null) {
                    if (!player.getPlayWhenReady() && !isInitPlayer) {
                        playIcon.setVisibility(View.GONE);
                        overlayFragment.togglePlayback(true);
                    }
                }
                isKeyHandled = true;
                break;
            case KeyEvent.KEYCODE_BACK:
                break;
            // Ends an arrow seek: stepping stops, both flags clear, the overlay refreshes its
            // go-live button, and the start and end reports are sent. The start report is sent
            // here if no step sent it.
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (player != null) {
                    try {
                        if (overlayFragment != null && overlayFragment.isSeekBarFocusable()) {
                            stopSeekBar();
                            isRewindPressed = false;
                            isForwardPressed = false;
                            overlayFragment.updateGoLiveButtonOnSeek();
                            if(!isSeekStart) {
                                sendOnSeekStartEvent();
                            }
                            sendOnSeekEndEvent();
                            isKeyHandled = true;
                        }
                    } catch ( Exception ignore) {

                    }
                }
                // Returns directly, so an arrow key-up is never passed to the host even when it
                // was not handled.
                return isKeyHandled;
            // Ends a media-key seek the same way as the arrow keys, but the key counts as handled
            // even with no player or overlay.
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                if(overlayFragment != null && player != null) {
                    stopSeekBar();
                    isRewindPressed = false;
                    isForwardPressed = false;
                    overlayFragment.updateGoLiveButtonOnSeek();

                    if(!isSeekStart) {
                        sendOnSeekStartEvent();
                    }
                    sendOnSeekEndEvent();
                }
                isKeyHandled = true;
                break;
            default:
                isKeyHandled = false;
                break;
        }
        return (isKeyHandled ? true : callSuperOnKeyUp(keyCode, event));
    }

    /**
     * An ad start pauses content and an ad end resumes it. Storing the flag first makes key
     * handling and the loading indicator follow the ad state.
     */
    public void setPlayerState(Boolean adStarted) {
            isAdStarted = adStarted;
        if(adStarted) {
            pauseContent();
        } else {
            resumeContent();
        }
    }

    /**
     * Maps ad status strings to analytics calls. An ad start is reported as a preroll. Error and
     * exception both report the status string, and unknown strings do nothing.
     */
    public void setAdStatus(String status) {
        switch (status) {
            case "onAdStarted":
                if (mUsAnalytics != null) {
                    mUsAnalytics.handleAdStart(AdPosition.PREROLL);
                }
                break;
            case "onAdCompleted":
                if (mUsAnalytics != null) {
                    mUsAnalytics.handleAdEnd("0");
                }
                break;
            case "onAdSkipped":
                if (mUsAnalytics != null) {
                    mUsAnalytics.handleAdSkipped("0");
                }
                break;
            case "onAdError":
            case "onAdException":
                if (mUsAnalytics != null) {
                    mUsAnalytics.handleAdError(status);
                }
                break;
            case "onAdPrepared":
                break;
        }
    }

    /**
     * The play icon is shown only when content was actually playing. The loading indicator is
     * always hidden.
     */
    private void pauseContent() {
        if (player != null) {
            if (player.getPlayWhenReady()) {
                playIcon.setVisibility(View.VISIBLE);
                player.setPlayWhenReady(false);
            }
        }
        showHidePlayerLoading(false);
    }

    /**
     * Also shows any error that showHideError held back while an ad was playing.
     */
    private void resumeContent() {
        if (player != null) {
            playIcon.setVisibility(View.GONE);
            player.setPlayWhenReady(true);
        }
        if (isError) {
            showHideError(true, errorString);
        }
    }

    /**
     * Calls release through reflection. Any failure is rethrown as IllegalStateException. Ad
     * overlay views are then removed from the player view.
     */
    private void releaseAdsLoader() {
        if (imaAdsLoader != null) {
            try {
                Class.forName("com.google.android.exoplayer2.ext.ima.ImaAdsLoader").getMethod("release").invoke(imaAdsLoader);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            imaAdsLoader = null;
            loadedAdTagUri = null;
            simpleExoPlayerView.getOverlayFrameLayout().removeAllViews();
        }
    }

    /**
     * Returns null once the fragment is detached, which lets callers skip UI and player work.
     */
    private Activity getValidActivity() {
        if (getActivity() != null && isAdded()) return getActivity();
        return null;
    }

    public void setSourceScreen(String sourceScreen) {
        this.sourceScreen = sourceScreen;
    }

    /**
     * Only source errors are checked. The whole cause chain is walked, so a
     * BehindLiveWindowException wrapped inside another exception is still found.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * Starts an analytics session for a new player. It needs mUsAnalytics, a URL and a player. Old
     * interfaces are cleaned up, content metadata is set, new interfaces are built and given to
     * the event logger, a session is created, and only then is the player attached.
     */
    public void initAnalytics(SimpleExoPlayer player) {
        if(mUsAnalytics != null)
        {
            if ((mUrl == null) || player == null) return;
            if(mYuppExoAnalyticsInterface != null) {
                mYuppExoAnalyticsInterface.cleanup();
            }
            if (mDemoPlayerAnalyticsInterface != null) {
                mDemoPlayerAnalyticsInterface.cleanup();
            }
            // PLAYER_TYPE_ON_DEMAND with a stream list reports the stream index, or 0 for a single
            // stream. Every other case reports -2.
            if (mPlayerType == PlayerUtils.PLAYER_TYPE_ON_DEMAND && mStreamList != null) {
                mUsAnalytics.setStreamPosition(mStreamList.size() > 1 ? streamPosition : 0);
            } else mUsAnalytics.setStreamPosition(-2);
            // A null screen name is replaced with an empty string before the metadata is set.
            if (sourceScreen == null) sourceScreen = "";
            mUsAnalytics.setContentInfoMetadata(mUrl, sourceScreen, itemObject, analyticsAutoPlay, true, mDataKeyAnalytics);
            analyticsAutoPlay = false;

            // If one interface fails to build, the exception is swallowed, and the other interface
            // and the session still start.
            mYuppExoAnalyticsInterface = new YuppExoAnalyticsInterface(USAnalytics.getPlayStateMachine(), player);
            try {
                mDemoPlayerAnalyticsInterface = new DemoPlayerAnalyticsInterface(USAnalytics.getPlayerStateManager(), player);
            } catch (Exception ignore) {
            }
            if (eventLogger != null) {
                eventLogger.setmDemoPlayerAnalyticsInterface(mDemoPlayerAnalyticsInterface);
                eventLogger.setmYuppExoAnalyticsInterface(mYuppExoAnalyticsInterface);
            }
            mUsAnalytics.createSession();
            mYuppExoAnalyticsInterface.attachPlayer(player);
        }
    }

    /**
     * Shown after a stretch with no key input. The continue button, matched by its tag, re-arms
     * the timer; any other button exits the player; dismissing does nothing.
     */
    private void showPlayerInteractionDialog() {
        HashMap<String, String> map = new HashMap<>();

        if(getValidActivity() != null) {
            NavigationUtils.showDialog((FragmentActivity) getValidActivity(), DialogType.DIALOG_PLAYER_INTERACTION_MESSAGE, map, new DialogListener() {
                @Override
                public void onButtonClicked(Button button) {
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

    private final Runnable mPlayerInteractionRunnable = new Runnable() {
        @Override
        public void run() {
            showPlayerInteractionDialog();
        }
    };

    /**
     * Re-arming cancels the pending dialog first, so at most one is ever scheduled. It fires
     * Constants.PLAYER_INTERACTION_TIMER milliseconds after the last call.
     */
    public void startPlayerInteraction() {
        mPlayerInteractionHandler.removeCallbacks(mPlayerInteractionRunnable);
        mPlayerInteractionHandler.postDelayed(mPlayerInteractionRunnable, Constants.PLAYER_INTERACTION_TIMER);
    }
    public void removePlayerInteraction() {
        mPlayerInteractionHandler.removeCallbacks(mPlayerInteractionRunnable);
    }

    /**
     * These PlayerInterface methods return 0, false or do nothing while no player exists, for
     * example between a release and the next initializePlayer.
     */
    @Override
    public long getDuration() {
        return player!=null ? player.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return player!=null ? player.getCurrentPosition() : 0;
    }

    @Override
    public long getBufferedPosition() {
        return player!=null ? player.getBufferedPosition() : 0;
    }

    @Override
    public void seekTo(long positionMs) {
        if(player != null) {
            player.seekTo(positionMs);
        }
    }

    @Override
    public void seekToDefaultPosition() {
        if(player != null) {
            player.seekToDefaultPosition();
        }
    }

    @Override
    public boolean isCurrentWindowDynamic() {
        return player != null && player.isCurrentWindowDynamic();
    }

    @Override
    public boolean isForwardPressed() {
        return isForwardPressed;
    }

    @Override
    public boolean isRewindPressed() {
        return isRewindPressed;
    }

    /**
     * Returns -1 when dayCode is null or not an integer.
     */
    @Override
    public int getDayCode() {
        try {
            return Integer.parseInt(dayCode);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Changes the play icon only while content is paused and no ad is running.
     */
    @Override
    public void togglePlayPauseIconVisibility(int visibility) {
        if(player != null && !player.getPlayWhenReady() && !isAdStarted) {
            playIcon.setVisibility(visibility);
        }
    }

    /**
     * Switches to the given index and starts it from position 0 with the auto-play flags set. An
     * index past the end of the list does nothing.
     */
    @Override
    public void playStreamFromMultiStream(int streamPosition) {
        this.streamPosition = streamPosition;
        if (mStreamList != null && this.streamPosition < mStreamList.size()) {
            releaseAnalytics(false);
            releasePlayerForAutoPlay();
            isAutoPlay = true;
            analyticsAutoPlay = true;
            startPlayer(mStreamList, itemObject,
                    0, playerResponse, dayCode, isDrm, certificate,targetPath,mDataKeyAnalytics);
        }
    }
}

/*
 * Shows a Leanback playback overlay: a controls row with a seek bar and description, followed by
 * recommendation rows built from the "section" panes of a content page. setData either uses the
 * item it is given or fetches a page by path in the background, then builds the rows on the UI
 * thread through setupRows. Once a PlayerInterface is attached with setPlayer, a Handler loop
 * polls the player's position, duration and buffered position and writes them to the controls row.
 * The loop reschedules itself at a period derived from total time and view width. Clicking a row
 * item stops the loop, removes the recommendations and detaches the player before navigating. The
 * Go Live button uses the startOver flag and the program start time to pick its seek target.
 */
package com.dratatix.tvapp.ui.fragment.player.exoplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.PlaybackOverlaySupportFragment;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.ClassPresenterSelector;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v17.leanback.widget.VerticalGridView;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dratatix.tvapp.R;
import com.dratatix.tvapp.data.factory.RowAdapterFactory;
import com.dratatix.tvapp.enums.PosterType;
import com.dratatix.tvapp.ui.activity.MainActivity;
import com.dratatix.tvapp.ui.activity.PlayerActivity;
import com.dratatix.tvapp.ui.fragment.player.mediaplayer.MediaPlayerFragment;
import com.dratatix.tvapp.ui.interfaces.PlayerInterface;
import com.dratatix.tvapp.ui.presenter.PlayItemDescriptionPresenter;
import com.dratatix.tvapp.ui.presenter.leanback.ChannelDetailsListRowPresenter;
import com.dratatix.tvapp.ui.widget.helper.HeaderItemWithControls;
import com.dratatix.tvapp.ui.widget.helper.ListRowWithControls;
import com.dratatix.tvapp.util.NavigationUtils;
import com.dratatix.tvapp.util.PlayerUtils;
import com.dratatix.tvapp.util.USAnalytics;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.ottsdk.model.Card;
import com.evberen.ottsdk.model.ContentPage;
import com.evberen.ottsdk.model.PageData;
import com.evberen.ottsdk.model.Section;

import java.util.ArrayList;
import java.util.List;

public class PlaybackOverlayFragment extends PlaybackOverlaySupportFragment {
    /**
     * Passed to setBackgroundType in onCreate.
     */
    private static final int BACKGROUND_TYPE = 0;
    private static final int DEFAULT_UPDATE_PERIOD = 1000;
    private static final int SIMULATED_BUFFERED_TIME = 10000;
    /**
     * Lower bound in milliseconds for the refresh period computed by getUpdatePeriod.
     */
    private static final int UPDATE_PERIOD = 8;

    private PlaybackControlsRow mPlaybackControlsRow;
    private FragmentActivity mActivity;
    private ArrayObjectAdapter mRowsAdapter;
    private PlayerInterface player;
    private OnPlayPauseClickedListener onPlayPauseClickedListener;
    private Handler mHandler;
    private Runnable mRunnable;

    private PlaybackControlRowPresenter playbackControlsRowPresenter;
    private PlayItemDescriptionPresenter playItemDescriptionPresenter;
    private View.OnKeyListener seekBarOnKeyListener;
    /**
     * Set true by loadRows once any recommendation row reaches the adapter, and reset by
     * clearRecommendationRows and stopProgress. setPlayer rebuilds recommendations only while it
     * is false.
     */
    private boolean isRecommendationRowLoaded = false;
    /**
     * Selects the Go Live action: true seeks to the program start, false seeks to the player's
     * default position. resetSeekBar sets it back to true.
     */
    boolean startOver = true;
    /**
     * Program start as wall-clock milliseconds, because startProgramFromStart subtracts it from
     * System.currentTimeMillis().
     */
    private long startOverPosition = 0;

    private OttSDK mOttSDK;
    private Object infoItem;

    /**
     * Intermediate rows built from non-empty sections; loadRows turns each one into a ListRow.
     */
    private final List<ListRowWithControls> recommendedYuppListRows = new ArrayList<>();
    /**
     * Incremented for every section row created and never reset, so header ids keep growing across
     * reloads.
     */
    private int HEADER_ID = 0;
    /**
     * ListRows added to mRowsAdapter for recommendations, tracked so they can be removed without
     * touching the controls row.
     */
    private final List<ListRow> recommendedRows = new ArrayList<>();

    private List<PageData> pageDataList;
    /**
     * Counts sections turned into rows. loadRows only proceeds when it equals
     * recommendedRowsCount, and updateRecommendationRow resets it to 0.
     */
    private int rowCount = 0;
    private int recommendedRowsCount;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Cached so the async callback, listeners and the progress loop can use the activity
        // without calling getActivity again.
        mActivity = getActivity();
    }

    public void setOnPlayPauseClickedListener(OnPlayPauseClickedListener listener) {
        onPlayPauseClickedListener = listener;
    }

    @Override
    public void onResume() {
        // In MainActivity the loop restarts only when the activity reports player state 1; in
        // PlayerActivity any attached player is enough.
        if (mActivity instanceof MainActivity) {
            if (((MainActivity) mActivity).getPlayerCurrentState() == 1)
                if (player != null) {
                    startProgressAutomation();
                }

        } else if (mActivity instanceof PlayerActivity) {
            if (player != null) {
                startProgressAutomation();
            }
        }

        super.onResume();
    }


    public void requestFocus() {
        // The Handler binds to the calling thread's looper, so focus is requested after the work
        // already queued there, when the rows fragment and its grid may exist; both are
        // null-checked.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                RowsSupportFragment rowsSupportFragment = getRowsSupportFragment();
                if (rowsSupportFragment != null) {
                    VerticalGridView verticalGridView = rowsSupportFragment.getVerticalGridView();
                    if (verticalGridView != null) {
                        verticalGridView.requestFocus();
                    }
                }
            }
        });
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        if (view != null) {
            // The gradient is set once the fragment's root view exists; it is skipped if there is
            // none.
            view.setBackground(mActivity.getResources().getDrawable(R.drawable.bg_gradient_player_overlay));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        setBackgroundType(BACKGROUND_TYPE);
        setFadingEnabled(true);
    }

    /**
     * Load a row for each video in a category and set the on item view listeners to respective methods for the application requirements.
     */
    public void setData(Object infoItem, String targetPath) {
        if (mOttSDK == null)
            mOttSDK = OttSDK.getInstance();

        if (infoItem == null) {
            if (targetPath != null) {
                try {
                    // The task only issues the page request. The result arrives through the SDK
                    // callback, so doInBackground returns true whatever happens, and onFailure
                    // builds no rows or adapter.
                    @SuppressLint("StaticFieldLeak")
                    class GetStreamAsyncTask extends AsyncTask<String, Integer, Boolean> {

                        @Override
                        protected Boolean doInBackground(String... params) {
                            mOttSDK.getMediaManager().getPageContent(targetPath, "2", null, new MediaCatalogManager.MediaCatalogCallback<ContentPage>() {
                                @Override
                                public void onSuccess(final ContentPage contentPage) {
                                    // The callback may run off the main thread, so rows and
                                    // listeners are built through runOnUiThread, and only while an
                                    // activity is cached.
                                    if (mActivity != null)
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Storing the fetched page as infoItem lets
                                                // addRecommendationRows, called from setupRows, read
                                                // its section panes.
                                                PlaybackOverlayFragment.this.infoItem = contentPage;
                                                setupRows();
                                                setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
                                                    @Override
                                                    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                                                        // The play/pause icon is visible only while focus is
                                                        // on the controls row; tickle() then restarts the
                                                        // overlay's fade timer on every selection.
                                                        if (player != null) {
                                                            if (row instanceof PlaybackControlsRow) {
                                                                player.togglePlayPauseIconVisibility(View.VISIBLE);
                                                            } else {
                                                                player.togglePlayPauseIconVisibility(View.INVISIBLE);
                                                            }
                                                        }
                                                        tickle();
                                                    }
                                                });

                                                setOnItemViewClickedListener(new OnItemViewClickedListener() {
                                                    @Override
                                                    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                                                        // Before leaving the current item: re-enable fading,
                                                        // stop polling, remove recommendations and drop the
                                                        // player, so no tick reads a player that is about to
                                                        // change.
                                                        setFadingEnabled(true);
                                                        stopProgressAutomation();
                                                        clearRecommendationRows();
                                                        player = null;

                                                        if (mActivity instanceof PlayerActivity) {
                                                            String playPath = "";
                                                            // The instanceof test also rejects null, so a
                                                            // non-card item leaves playPath empty.
                                                            if (item != null && item instanceof Card) {
                                                                playPath = ((Card) item).getTarget().getPath();

                                                                Card.PosterDisplay posterDisplay = ((Card) item).getDisplay();
                                                                if (posterDisplay != null && posterDisplay.getMarkers() != null) {
                                                                    int size = posterDisplay.getMarkers().size();
                                                                    // A card marker of type "special" with value
                                                                    // "targetPlayerPage" restarts the player in this
                                                                    // activity with the card's path and image and
                                                                    // returns. Otherwise stopPlayer receives the card
                                                                    // path, or an empty string.
                                                                    for (int i = 0; i < size; i++) {
                                                                        Card.PosterDisplay.Marker marker = posterDisplay.getMarkers().get(i);
                                                                        if (marker.getMarkerType().equalsIgnoreCase("special")) {
                                                                            if (marker.getValue().equalsIgnoreCase("targetPlayerPage")) {
                                                                                ((PlayerActivity) mActivity).startPlayer(null, "", "", playPath, playPath, posterDisplay.getImageUrl(), playPath);
                                                                                return;
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            ((PlayerActivity) mActivity).stopPlayer(playPath);
                                                        } else {

                                                            // Outside PlayerActivity, navigation is left to
                                                            // NavigationUtils.
                                                            NavigationUtils.performItemClickNavigation(mActivity, item);

                                                        }
                                                    }
                                                });
                                            }
                                        });
                                }

                                @Override
                                public void onFailure(com.evberen.ottsdk.model.Error error) {

                                }
                            });
                            return true;
                        }
                    }

                    new GetStreamAsyncTask().execute();
                } catch (Exception ignore) {

                }
            }
        } else {
            // Direct branch: the item is used as is with no fetch. Its click handler differs from
            // the fetched branch: in PlayerActivity the activity is finished and then navigation
            // is performed.
            this.infoItem = infoItem;
            setupRows();
            setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
                @Override
                public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                    if (player != null) {
                        if (row instanceof PlaybackControlsRow) {
                            player.togglePlayPauseIconVisibility(View.VISIBLE);
                        } else {
                            player.togglePlayPauseIconVisibility(View.INVISIBLE);
                        }
                    }
                    tickle();
                }
            });

            setOnItemViewClickedListener(new OnItemViewClickedListener() {
                @Override
                public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                    setFadingEnabled(true);
                    stopProgressAutomation();
                    clearRecommendationRows();
                    player = null;
                    if (mActivity instanceof PlayerActivity) {
                        mActivity.finish();

                        NavigationUtils.performItemClickNavigation(mActivity, item);

                    } else {

                        NavigationUtils.performItemClickNavigation(mActivity, item);
                    }
                }

            });
        }
    }

    /**
     * Switches the overlay to a new item without rebuilding the adapter. With the player cleared,
     * the restarted loop keeps ticking but writes no times until setPlayer is called.
     */
    public void updatePlayItem(Object info) {
        this.infoItem = info;
        player = null;
        updatePlaybackRow(info);
        clearRecommendationRows();
        startProgressAutomation();
        setFadingEnabled(true);

        if (mPlaybackControlsRow != null) {
            // Uses the not-ready flags and a -1 duration, in contrast to the values playerReady
            // passes once the player is ready.
            mPlaybackControlsRow.updateButton(false, false, -1L);
        }
    }

    /**
     * Removes only the tracked recommendation rows, so the controls row stays at position 0. The
     * loop touches the adapter only when rows were added, which only happens after setupRows
     * created it.
     */
    private void clearRecommendationRows() {
        recommendedYuppListRows.clear();
        int size = recommendedRows.size();
        for (int i = 0; i < size; i++) {
            mRowsAdapter.remove(recommendedRows.get(i));
        }
        recommendedRows.clear();
        isRecommendationRowLoaded = false;
    }

    private void setupRows() {
        // The selector maps PlaybackControlsRow and ListRow to their presenters, so one adapter
        // can hold both row kinds.
        ClassPresenterSelector classPresenterSelector = new ClassPresenterSelector();

        playItemDescriptionPresenter = new PlayItemDescriptionPresenter();
        playbackControlsRowPresenter = new PlaybackControlRowPresenter(playItemDescriptionPresenter);
        classPresenterSelector.addClassPresenter(PlaybackControlsRow.class, playbackControlsRowPresenter);
        ChannelDetailsListRowPresenter listRowPresenter = new ChannelDetailsListRowPresenter(1);
        listRowPresenter.setShadowEnabled(false);
        classPresenterSelector.addClassPresenter(ListRow.class, listRowPresenter);

        mRowsAdapter = new ArrayObjectAdapter(classPresenterSelector);
        // The controls row is added first, so it sits at position 0; updatePlaybackRow relies on
        // this when it notifies range (0, 1).
        addPlaybackControlsRow();
        addRecommendationRows();

        setAdapter(mRowsAdapter);
        // The key listener is read here, so setSeekBarOnKeyListener must be called before setData;
        // a later call does not reach the presenter.
        playbackControlsRowPresenter.setSeekBarKeyListener(seekBarOnKeyListener);
        playItemDescriptionPresenter.setOnButtonClickListener(goLiveButtonClickListener);
    }

    public void setSeekBarOnKeyListener(View.OnKeyListener seekBarOnKeyListener) {
        this.seekBarOnKeyListener = seekBarOnKeyListener;
    }

    public void updateRecommendationRow() {
        // After the clear, isRecommendationRowLoaded is always false, so the check below passes
        // and rows are rebuilt only when a player is attached.
        clearRecommendationRows();
        rowCount = 0;
        if (!isRecommendationRowLoaded) {
            if (player != null) {
                addRecommendationRows();
            }
        }
    }

    public void setPlayer(PlayerInterface player) {
        this.player = player;
        // Any exception from the rebuild is ignored, and the player stays attached.
        try {
            if (!isRecommendationRowLoaded) {
                updateRecommendationRow();
            }
        } catch (Exception ignore) {
        }
    }

    public void playerReady() {
        if (player != null) {
            // Refreshes the row for the current item and passes the ready flag, whether the window
            // is dynamic, and the int duration to the button state.
            boolean isCurrentWindowDynamic = player.isCurrentWindowDynamic();
            updatePlaybackRow(infoItem);
            if (mPlaybackControlsRow != null) {
                mPlaybackControlsRow.updateButton(true, isCurrentWindowDynamic, getDuration());
            }
        }
    }

    public void updateSeekBar(long currentTime, long bufferedTime) {
        if (mPlaybackControlsRow != null) {
            // Both values are narrowed to int milliseconds, so they must stay below
            // Integer.MAX_VALUE (about 24.8 days).
            mPlaybackControlsRow.setCurrentTime((int) currentTime);
            mPlaybackControlsRow.setBufferedProgress((int) bufferedTime);
        }
    }

    public void togglePlayback(boolean playPause) {
        // true resumes polling and auto-fade; false stops polling and keeps the overlay on screen.
        // Either way the listener receives the row's current time, so it must be set once the row
        // exists.
        if (playPause) {
            startProgressAutomation();
            setFadingEnabled(true);
            if (mPlaybackControlsRow != null) {
                onPlayPauseClickedListener.onFragmentPlayPause(mPlaybackControlsRow.getCurrentTime(), true);
            }
        } else {
            stopProgressAutomation();
            setFadingEnabled(false);
            if (mPlaybackControlsRow != null) {
                onPlayPauseClickedListener.onFragmentPlayPause(mPlaybackControlsRow.getCurrentTime(), false);
            }
        }
    }

    private int getDuration() {
        if (player != null) {
            // Player duration narrowed to int milliseconds; with no player the duration is 0.
            return (int) player.getDuration();
        }
        return 0;
    }

    private void addPlaybackControlsRow() {
        // The row is created from the current infoItem, which setData or the async callback sets
        // before calling setupRows.
        mPlaybackControlsRow = new PlaybackControlsRow(infoItem);
        mRowsAdapter.add(mPlaybackControlsRow);
        updatePlaybackRow(infoItem);
    }

    public void updatePlaybackRow(Object info) {
        if (mPlaybackControlsRow != null) {
            // An existing item is replaced and its times are zeroed, then position 0 is redrawn.
            // Total, current and buffered times are then taken from the player, or 0 when none is
            // attached.
            if (mPlaybackControlsRow.getItem() != null) {
                mPlaybackControlsRow.updateItem(info);
                mPlaybackControlsRow.setCurrentTime(0);
                mPlaybackControlsRow.setBufferedProgress(0);
            }
            mRowsAdapter.notifyArrayItemRangeChanged(0, 1);
            mPlaybackControlsRow.setTotalTime(player == null ? 0 : getDuration());
            mPlaybackControlsRow.setCurrentTime(player == null ? 0 : (int) player.getCurrentPosition());
            mPlaybackControlsRow.setBufferedProgress(player == null ? 0 : (int) player.getBufferedPosition());
        }
    }

    public void resetSeekBar() {
        if (mPlaybackControlsRow != null) {
            mPlaybackControlsRow.resetSeekBar();
        }
        // After a reset, the next Go Live click seeks to the program start.
        startOver = true;
    }

    private void addRecommendationRows() {
        // Only a ContentPage carries page data; any other item adds no recommendation rows.
        if (infoItem != null && infoItem instanceof ContentPage) {
            pageDataList = ((ContentPage) infoItem).getPageData();
            int size = pageDataList.size();
            for (int i = 0; i < size; i++) {
                if (pageDataList.get(i).getPaneType().equalsIgnoreCase("section")) {
                    createSingleListRow(i);
                }
                // Updated every iteration to the number of built rows. Example: with rowCount at 0
                // and three panes, two of them sections with cards, both counts end at 2 and
                // loadRows proceeds.
                recommendedRowsCount = recommendedYuppListRows.size();
            }
            loadRows();
        }
    }

    private void createSingleListRow(int pos) {
        Section section = pageDataList.get(pos).getSection();
        // Sections without cards are skipped and do not increase rowCount.
        if (section.getSectionData().getCards().size() > 0) {
            Section.SectionInfo sectionInfo = section.getSectionInfo();
            Section.SectionControls sectionControls = section.getSectionControls();
            List<Card> cards = section.getSectionData().getCards();

            // The first card's type becomes the header type, and loadRows maps it to a PosterType
            // to decide whether the row is shown.
            HeaderItemWithControls headerItem = new HeaderItemWithControls(HEADER_ID++, sectionInfo.getName(), "", cards.get(0).getCardType(), sectionControls);
            ListRowWithControls listRow = new ListRowWithControls(pageDataList.get(pos).getPaneType(), headerItem, cards);
            recommendedYuppListRows.add(listRow);
            rowCount++;
        }
    }

    /**
     * Synchronized so concurrent callers cannot interleave adding rows to the shared lists and
     * adapter.
     */
    private synchronized void loadRows() {
        if (rowCount == recommendedRowsCount) {
            for (int i = 0; i < recommendedYuppListRows.size(); i++) {
                try {
                    final ListRowWithControls listRow = recommendedYuppListRows.get(i);
                    HeaderItem header = new HeaderItem(listRow.getHeaderItem().getName());
                    final PosterType posterType = PosterType.getPosterType(listRow.getHeaderItem().getType());

                    // Only the listed poster types produce a row; any other type is skipped
                    // silently.
                    switch (posterType) {
                        case BAND_POSTER:
                        case CONTENT_POSTER:
                        case ICON_POSTER:
                        case BOX_POSTER:
                        case INFO_POSTER:
                        case PINUP_POSTER:
                        case LIVE_POSTER:
                        case ROLLER_POSTER:
                        case SHEET_POSTER:
                        case COMMON_POSTER:
                            // The header id from createSingleListRow becomes the row id, and a row
                            // adapter is made per row through RowAdapterFactory.
                            ListRow row = new ListRow(listRow.getHeaderItem().getId(), header, new RowAdapterFactory(mActivity).getRowAdapter(listRow).createListRowAdapter(false));
                            recommendedRows.add(row);
                            mRowsAdapter.add(row);
                            isRecommendationRowLoaded = true;
                            break;
                    }
                } catch (Exception ex) {
                    // A failure on one row is logged and the remaining rows are still loaded.
                    ex.printStackTrace();
                }
            }
        }
    }

    private int getUpdatePeriod() {
        // Falls back to 1000 ms with no view, a non-positive total, or a total of 300000 ms or
        // more.
        if (getView() == null || mPlaybackControlsRow.getTotalTime() <= 0 || mPlaybackControlsRow.getTotalTime() >= 300000) {
            return DEFAULT_UPDATE_PERIOD;
        }

        if (getView().getWidth() < 1) {
            return DEFAULT_UPDATE_PERIOD;
        }

        // Roughly the time one pixel of seek bar represents. Example: total 120000 ms over width
        // 1920 gives 62 ms; total 10000 ms gives 5, raised to the floor of 8 ms.
        return Math.max(UPDATE_PERIOD, mPlaybackControlsRow.getTotalTime() / getView().getWidth());
    }

    public void startProgressAutomation() {
        if (player != null) {
            if (player instanceof MediaPlayerFragment && infoItem != null) {
                // For a MediaPlayerFragment with player type PLAYER_TYPE_LIVE and a duration below
                // 1, no update loop is started.
                if (PlayerUtils.getPlayerType(infoItem) == PlayerUtils.PLAYER_TYPE_LIVE && player.getDuration() < 1)
                    return;
            }
        }

        // The total time is pushed before the loop starts, so the seek bar scale is right on the
        // first tick.
        if (mPlaybackControlsRow != null && player != null) {
            mPlaybackControlsRow.setTotalTime((int) player.getDuration());
            mPlaybackControlsRow.updateTotalTime();
        }
        // Cancels any earlier runnable so only one loop is pending on mHandler.
        stopProgressAutomation();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (mPlaybackControlsRow != null) {
                        final int updatePeriod = getUpdatePeriod();
                        int currentTime = player == null ? 0 : (int) player.getCurrentPosition();
                        int totalTime = player == null ? 0 : (int) player.getDuration();
                        // No positions are written while fast-forward or rewind is held, so the
                        // polled position does not overwrite the seek the user is making; the
                        // position is also reported to analytics.
                        if (player != null && !player.isForwardPressed() && !player.isRewindPressed()) {
                            mPlaybackControlsRow.setCurrentTime(currentTime);
                            mPlaybackControlsRow.setBufferedProgress(player == null ? currentTime + SIMULATED_BUFFERED_TIME : (int) player.getBufferedPosition());
                            USAnalytics.getInstance(mActivity).setPlayerPosition(player.getCurrentPosition());
                            if (totalTime > 0 && totalTime <= currentTime) {
                                stopProgressAutomation();
                            }
                        }
                        // Removing before reposting keeps one pending callback. The period is
                        // recomputed every tick, so it follows duration and width changes; an
                        // exception in a tick ends the loop because nothing is reposted.
                        mHandler.removeCallbacks(mRunnable);
                        mHandler.postDelayed(this, updatePeriod);
                    }
                } catch (Exception ignore) {
                }
            }
        };
        try {
            // The first tick is delayed by one period; mHandler exists only after onCreate.
            if (mHandler != null)
                mHandler.postDelayed(mRunnable, getUpdatePeriod());
        } catch (Exception ignore) {
        }

    }

    public void stopProgressAutomation() {
        // Nothing is removed if the loop was never started.
        if (mHandler != null && mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    /**
     * Fully detaches: stops polling, drops the player and allows setPlayer to rebuild
     * recommendations.
     */
    public void stopProgress() {
        stopProgressAutomation();
        player = null;
        isRecommendationRowLoaded = false;
    }

    @Override
    public void onStop() {
        // Polling stops whenever the fragment is no longer visible; onResume restarts it if a
        // player is attached.
        stopProgressAutomation();
        super.onStop();
    }

    /**
     * Handle Go Live button click
     */
    private final View.OnClickListener goLiveButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Analytics brackets the seek with the position before and after it.
            // updateGoLiveButton then flips startOver, so repeated clicks alternate between the
            // program start and the default position.
            if (player != null) {
                int previousPosition = (int) player.getCurrentPosition();
                USAnalytics.getInstance(mActivity).handleSeekStart(previousPosition);
                if (startOver) {
                    startProgramFromStart();

                } else {
                    player.seekToDefaultPosition();
                }
                USAnalytics.getInstance(mActivity).handleSeekEnd((int) player.getCurrentPosition(), previousPosition);
                updateGoLiveButton();
            }
        }
    };

    private void startProgramFromStart() {
        // Target = duration minus time elapsed since program start. Example: duration 3600000 ms,
        // program started 600000 ms ago, seek to 3000000 ms.
        if (startOverPosition >= 0)
            player.seekTo(player.getDuration() - (System.currentTimeMillis() - startOverPosition));
    }

    public void updateGoLiveButtonOnSeek() {
        // True only when the position equals the duration exactly, or false with no player; the
        // start-over button's visibility follows this flag.
        startOver = (player != null && player.getCurrentPosition() == player.getDuration());
        playItemDescriptionPresenter.startOverButtonVisibility(startOver);
    }

    private void updateGoLiveButton() {
        // After a click the flag becomes true if playback is at the end, otherwise the previous
        // value is inverted. Example: true, seek to start, position below duration, so false; the
        // next click seeks to default and the flag is true again.
        startOver = player.getCurrentPosition() == player.getDuration() || !startOver;
        playItemDescriptionPresenter.startOverButtonVisibility(startOver);
    }

    public void setProgramStartTime(long startTime) {
        startOverPosition = startTime;
    }

    public boolean isSeekBarFocusable() {
        // Needs setupRows to have created the presenter.
        return playbackControlsRowPresenter.getSeekBarFocusState();
    }

    public interface OnPlayPauseClickedListener {

        /**
         * time is the controls row's current time in milliseconds; playPause is true when playback
         * resumes.
         */
        void onFragmentPlayPause(int time, Boolean playPause);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cached lists and page data are dropped once the view is gone; any exception is ignored.
        try {
            recommendedYuppListRows.clear();
            recommendedRows.clear();
            if (pageDataList != null) {
                pageDataList.clear();
            }
        } catch (Exception e) {
        }
    }

    public int getCurrentTime() {
        // Returns the seek bar's current time rather than asking the player, or 0 before the row
        // exists.
        return mPlaybackControlsRow != null ? mPlaybackControlsRow.getCurrentTime() : 0;
    }


}

/*
 * Shows a TV programme guide: a horizontal row of day tabs above an EPG grid of channels and their
 * timed events, loaded page by page from the OTT SDK's media manager. onCreateView builds the
 * views and starts the first load. Its response fills the day tabs, and prepareEPGData turns it
 * into linked channel and event objects, with placeholder events for gaps and for empty channels.
 * Paging requests from the grid fetch further pages of channels, while confirming a day tab jumps
 * to live, redraws a day already loaded, or fetches that day through parseEvents. Remote keys
 * arrive in onKeyUp, which moves focus between the day row and the grid using the menuClicked and
 * isCenterPressed flags and swallows keys while a load runs, and a timer and two handlers
 * periodically redraw the grid and return it to live time.
 */
package com.dratatix.tvapp.ui.fragment.tvguide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.dratatix.tvapp.R;
import com.dratatix.tvapp.ui.activity.MainActivity;
import com.dratatix.tvapp.ui.fragment.BaseFragment;
import com.dratatix.tvapp.ui.fragment.tvguide.domain.EPGChannels;
import com.dratatix.tvapp.ui.fragment.tvguide.domain.EPGEvent;
import com.dratatix.tvapp.ui.fragment.tvguide.misc.EPGDataImplCustom;
import com.dratatix.tvapp.ui.fragment.tvguide.misc.EPGDataListener;
import com.dratatix.tvapp.ui.interfaces.FragmentHost;
import com.dratatix.tvapp.ui.widget.YuppTextView;
import com.dratatix.tvapp.util.Constants;
import com.dratatix.tvapp.util.IRecyclerView;
import com.dratatix.tvapp.util.NavigationUtils;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.ottsdk.model.EPG.EPGChannel;
import com.evberen.ottsdk.model.EPG.EPGData;
import com.evberen.ottsdk.model.EPG.EPGProgram;
import com.evberen.ottsdk.model.EPG.EPGTab;
import com.evberen.ottsdk.model.EPG.PosterDisplay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Instance fields hold most of the state, but selectedPosition and INITIAL_PAGGING are static and
 * therefore shared by every instance of the class. onDestroy resets the page index to 0 so that
 * the next guide starts again from the first page.
 */
public class EPGFragment extends BaseFragment {

    /**
     * Number of channels asked for in each getEPG request. prepareEPGData treats a response with
     * fewer rows than this as the last page and turns further paging off. For example, a page of 4
     * channels stops paging, while a page of 6 does not.
     */
    private static final int INITIAL_OFFSET = 6;
    /**
     * Zero-based page index sent with paging and day requests. It is raised before each paging
     * request and lowered again when that request fails. The first load, a day fetch and onDestroy
     * all reset it to 0.
     */
    private static int INITIAL_PAGGING = 0;
    /**
     * Index in mDates of the day tab drawn as selected. The adapter compares each bound position
     * against it, the centre key sets it from itemFocusPosition, and the red-line task reads that
     * tab's selected flag.
     */
    private static int selectedPosition;
    /**
     * Channel objects keyed by their numeric id and filled by prepareEPGData. parseEvents looks up
     * row i of a day response under key i, so a day load reuses the channel objects that earlier
     * page loads created.
     */
    private final HashMap<Integer, Object> channelsMap = new HashMap<>();
    /**
     * Day tabs from the first response, kept in server order. Positions in this list are the
     * adapter positions and also the indices stored in selectedPosition, itemFocusPosition and
     * todayTabSelectedIndex.
     */
    private final ArrayList<EPGTab> mDates = new ArrayList<>();
    /**
     * Titles of the days whose data is already in the grid. Choosing such a day redraws instead of
     * fetching. Today is added when the tabs are built, and any other title is added once its
     * fetch returns data.
     */
    private final ArrayList<String> mDatesAlreadyDownloaded = new ArrayList<>();
    /**
     * Runs TaskRunnable, which redraws the grid. Its callbacks are posted in onStart, and onStop
     * removes all of them.
     */
    private final Handler periodicTaskHandler = new Handler();
    /**
     * Runs RedLineTaskRunnable. Selecting an event clears this queue and reschedules the task 15
     * minutes later, which postpones the grid's return to live time while events keep being
     * selected.
     */
    private final Handler periodicTaskHandlerRedLine = new Handler();
    /**
     * Callback handed to the EPG view. upReached moves focus from the grid up into the day row,
     * but only when the selected day's item view is laid out and does not already have focus.
     */
    private final KeyClickStateListener keyClickStateListener = new KeyClickStateListener() {
        @Override
        public void upReached() {
            try {
                if (daysRecyclerView != null && mDaysAdapter != null) {
                    if (daysRecyclerView.getLayoutManager().findViewByPosition(selectedPosition) != null) {
                        if (!daysRecyclerView.getLayoutManager().findViewByPosition(selectedPosition).hasFocus()) {
                            // menuClicked marks the day row as holding focus. While it is set,
                            // onKeyUp routes the centre and down keys to day selection instead of
                            // to the grid.
                            menuClicked = true;

                            // The items are made focusable and rebound before focus is requested,
                            // because onBindViewHolder only requests focus for the selected
                            // position when the items are focusable.
                            mDaysAdapter.setItemFocusability(true);
                            mDaysAdapter.notifyDataSetChanged();

                            daysRecyclerView.setFocusable(true);
                            daysRecyclerView.getLayoutManager().findViewByPosition(selectedPosition).requestFocus();
                            // Making the grid unfocusable keeps key focus in the day row until a
                            // day is confirmed or down is pressed.
                            epg.setFocusable(false);
                        }
                    }

                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public void upDownReached() {

        }
    };
    private View view;
    private ProgressBar loading;
    private FrameLayout progressLayout;
    private IRecyclerView daysRecyclerView;
    private EPG epg;
    private RelativeLayout bottom_layout, noEpgLayout;
    private DaysRecyclerViewAdapter mDaysAdapter;
    /**
     * True while a day load or a paging load is in flight. onKeyUp swallows every key while it is
     * set.
     */
    private boolean isOtherDayDataLoading;
    private TextView mTVNoData;
    private Timer timer;
    private EPGDataImplCustom epgDataImplObjectCustom;
    private Dialog eventInfoDialog;
    private FragmentHost mFragmentHost;
    /**
     * Index of the Today tab. First loads and paging loads use it to anchor the placeholder days
     * for channels that have no programmes.
     */
    private int todayTabSelectedIndex = 0;
    private boolean isMoreDataAvailable = false;
    private MediaCatalogManager mMediaManager;
    private boolean eventAlreadyClicked = false;
    /**
     * Index of the day tab that holds focus, set by the adapter's focus listener. The centre key
     * confirms it by copying it into selectedPosition.
     */
    private int itemFocusPosition = 0;
    /**
     * True while focus is in the day row rather than in the grid.
     */
    private boolean menuClicked = false;
    private boolean leftRightClicked = false;
    /**
     * Set by the centre key. It decides which tab a later down key returns the grid to.
     */
    private boolean isCenterPressed = false;
    private boolean isLiveProgram = false;
    /**
     * Last selected flag read by RedLineTaskRunnable. When it is true, the task calls goLive.
     */
    private boolean dayOffSet = false;
    private boolean isFirstTimeLoading = true;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (epg != null) {
            epg.setActivityContext(getActivity());
        }
    }

    /**
     * Refreshes the grid, and with it the current-time bar, once a minute, starting immediately.
     * The Timer runs as a daemon, and TimeBarIndicator hops to the UI thread because a TimerTask
     * runs on the timer's own thread. cancelTimeBarTimer stops it when the view is destroyed.
     */
    private void initTimeIndicatorTimer() {
        TimeBarIndicator timeBarIndicator = new TimeBarIndicator();
        timer = new Timer(true);
        timer.scheduleAtFixedRate(timeBarIndicator, 0, 1000 * 60);
    }

    /**
     * The timer started here is cancelled in onDestroyView, so the two calls pair up for each
     * created view.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTimeIndicatorTimer();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fragment retains its instance, so a view from an earlier onCreateView may still be
        // attached to an old parent. It is detached before the new layout is inflated and
        // assigned.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            view = inflater.inflate(R.layout.epg_main_recyler, container, false);

        } catch (InflateException e) {
        }

        // Retaining the instance keeps fields such as mDates, channelsMap and the list of
        // downloaded days across a configuration change of the host activity.
        setRetainInstance(true);

        mMediaManager = OttSDK.getInstance().getMediaManager();

        YuppTextView yuppTextView = view.findViewById(R.id.screenTitle);

        String title = getResources().getString(R.string.tv_guide);
        yuppTextView.setText(title);

        loading = view.findViewById(R.id.progressBar);
        loading.setVisibility(View.VISIBLE);
        bottom_layout = view.findViewById(R.id.bottom_layout);
        progressLayout = view.findViewById(R.id.progressBarLayout);
        noEpgLayout = view.findViewById(R.id.noepglayout);
        mTVNoData = view.findViewById(R.id.noepg);
        mTVNoData.setVisibility(View.GONE);
        noEpgLayout.setVisibility(View.GONE);
        LinearLayout llDates = view.findViewById(R.id.datesLayout);
        daysRecyclerView = view.findViewById(R.id.days_recycler_view);
        daysRecyclerView.setVisibility(View.INVISIBLE);
        // The day tabs scroll horizontally, and this layout manager reports zero padding on both
        // sides, see CenterItemLayoutManager.
        daysRecyclerView.setLayoutManager(new CenterItemLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, (int) getResources().getDimension(R.dimen.epg_item_date_layout_width)));
        daysRecyclerView.setHasFixedSize(true);
        daysRecyclerView.setScaleType(0);
        daysRecyclerView.setScrollStrategy(10);
        mDaysAdapter = new DaysRecyclerViewAdapter();
        daysRecyclerView.setAdapter(mDaysAdapter);

        epg = view.findViewById(R.id.epg);
        // Grid callbacks. The click and reset handlers first check the loading spinner, so they
        // are ignored while a request is in flight.
        epg.setEPGClickListener(new EPGClickListener() {
            @Override
            public void onChannelClicked(int id, EPGChannels channel) {
                // A channel click navigates to the channel's target path only when the spinner is
                // not on screen.
                if (loading != null && !loading.isShown()) {
                    NavigationUtils.performItemClickNavigation(getActivity(), channel.getTargetPath());
                }
            }

            @Override
            public void onEventClicked(int channelId, int programId, EPGEvent event) {
                // eventAlreadyClicked stops a second dialog from opening. The dialog's buttons
                // clear it, and placeholder events clear it at once, since they only show a toast
                // with their title.
                if (loading != null && loading.getVisibility() != View.VISIBLE && loading != null && !loading.isShown() && !eventAlreadyClicked) {
                    eventAlreadyClicked = true;
                    // Whether the clicked event is current decides, in onStart, if the red-line
                    // task first fires after 1 second or after 15 minutes.
                    isLiveProgram = event.isCurrent();
                    if (event.getTitle().startsWith("No Info Available")) {
                        Toast.makeText(getActivity(), event.getTitle(), Toast.LENGTH_SHORT).show();
                        eventAlreadyClicked = false;
                    } else {
                        try {
                            showEventInformationDialog(event);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }

            @Override
            public void onEventSelected(long channelId, long timeStamp) {

                // Any selection restarts the 15-minute wait before RedLineTaskRunnable may return
                // the grid to live time.
                periodicTaskHandlerRedLine.removeCallbacksAndMessages(null);
                periodicTaskHandlerRedLine.postDelayed(new RedLineTaskRunnable(), 15 * 60 * 1000);

                // The first tab whose inclusive start-to-end range contains channelId becomes the
                // highlighted day, and the loop stops there. A tab with its selected flag set is
                // always taken. Any other tab is taken only if timeStamp is not 555 and the tab's
                // title is not empty.
                for (int j = 0, mDatesSize = mDates.size(); j < mDatesSize; j++) {
                    long startTime = mDates.get(j).getStartTime();
                    long endTime = mDates.get(j).getEndTime();
                    if (channelId >= startTime && channelId <= endTime) {
                        if (mDates.get(j).getIsSelected()) {
                            selectedPosition = j;
                            mDaysAdapter.notifyDataSetChanged();
                            daysRecyclerView.getLayoutManager().scrollToPosition(selectedPosition);
                        } else {
                            if (timeStamp != 555 && !"".equalsIgnoreCase(mDates.get(j).getTitle())) {

                                String d = mDates.get(j).getTitle();
                                selectedPosition = j;
                                mDaysAdapter.notifyDataSetChanged();
                                daysRecyclerView.getLayoutManager().scrollToPosition(selectedPosition);

                            }
                        }
                        break;
                    }
                }
            }

            @Override
            public void onResetButtonClicked() {
                // Reset redraws the grid with a null event and the true flag, and this happens
                // only when no load is showing.
                if (loading != null && !loading.isShown()) {
                    epg.recalculateAndRedraw(null, true);
                }
            }

            @Override
            public void updateScroll(int channelIndex) {

            }

            @Override
            public void newDataRequested(String channelIds, long time, EPGChannels channel) {
                try {
                    // Paging is honoured only while mDates is loaded and time lies between the
                    // first tab's start and the last tab's end. Outside that range, the grid's
                    // requested and paging-loading flags are cleared so that it can ask again.
                    if (mDates.size() > 0) {
                        if (time >= mDates.get(0).getStartTime() && time <= mDates.get(mDates.size() - 1).getEndTime()) {
                            loading.setVisibility(View.VISIBLE);
                            // Each paging request moves to the next page; the new channels are
                            // numbered after channel's channel id.
                            INITIAL_PAGGING++;
                            // isOtherDayDataLoading makes onKeyUp swallow every key until
                            // prepareEPGData, the empty-page branch or the failure handler clears
                            // it.
                            isOtherDayDataLoading = true;

                            FetchEPG(channelIds, channel, channel.getChannelID());
                        } else {
                            if (epg != null) {
                                epg.setEPGRequested(false);
                                epg.setIsPagingLoading(false);
                            }
                        }
                    }
                } catch (Exception ignored) {
                }

            }
        });


        // Starts the first page load. The response is handled asynchronously, so the view is
        // returned with the spinner still showing.
        FetchEPG();

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement FragmentHost, or this cast throws. onKeyUp passes
        // unhandled keys back through it.
        mFragmentHost = (FragmentHost) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes the retained view visible again in case hideShowFragment(false) hid it.
        hideShowFragment(true);
        getLocalCurrentTime();
    }

    /**
     * Moves the selected, focused and today indices to todayPath and rebinds the day row without
     * focus. After 50 ms it scrolls to that tab and allows the next event click.
     */
    private void updateTabs(int todayPath) {

        todayTabSelectedIndex = todayPath;
        selectedPosition = todayPath;
        itemFocusPosition = todayPath;
        daysRecyclerView.setFocusable(false);
        mDaysAdapter.setItemFocusability(false);
        mDaysAdapter.notifyDataSetChanged();

        // The scroll and the flag reset are posted 50 ms later on a handler for this thread, after
        // the rebind queued by notifyDataSetChanged.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                daysRecyclerView.getLayoutManager().scrollToPosition(selectedPosition);
                eventAlreadyClicked = false;
            }
        }, 50);
    }

    /**
     * Replaces the contents of mDates and of the downloaded days. A tab titled "Today", matched
     * case-insensitively, sets the selected, focused and today indices. With no such tab they keep
     * their previous values.
     */
    private void updateTabs(List<EPGTab> availableDates) {
        // Both lists are cleared first, so a repeated call replaces the tabs rather than appending
        // to them. An empty list leaves no tabs and an adapter with zero items.
        mDates.clear();
        mDatesAlreadyDownloaded.clear();
        for (int i = 0, dataSize = availableDates.size(); i < dataSize; i++) {
            EPGTab dataBean = availableDates.get(i);
            mDates.add(dataBean);
            if (dataBean.getTitle().equalsIgnoreCase("Today")) {
                todayTabSelectedIndex = i;
                selectedPosition = i;
                itemFocusPosition = i;
                mDatesAlreadyDownloaded.add("Today");
            }
        }
        // The row is rebound unfocusable and scrolled to the selected tab. After 50 ms the
        // recycler view itself asks for focus and scrolls to the tab again.
        daysRecyclerView.setFocusable(false);
        mDaysAdapter.setItemFocusability(false);
        mDaysAdapter.notifyDataSetChanged();
        daysRecyclerView.getLayoutManager().scrollToPosition(selectedPosition);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                daysRecyclerView.requestFocus();
                daysRecyclerView.getLayoutManager().scrollToPosition(selectedPosition);
            }
        }, 50);
    }

    /**
     * Handles keys that the host forwards. Despite the method's name, only ACTION_DOWN events are
     * processed; every other action, and any key that falls through the switch, goes to
     * mFragmentHost.callSuperOnKeyUp. Returning true consumes the key.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            // Back and every key are swallowed while data is loading
            if (keyCode == KeyEvent.KEYCODE_BACK || epg.isPagingLoading || isOtherDayDataLoading) {
                return true;
            }
            // This spinner check also covers the first load, which sets neither of the flags
            // above.
            if (loading != null && loading.getVisibility() == View.VISIBLE) {
                return true;
            }

            switch (keyCode) {
                // Play-pause, F1 and the red key all jump to live. The day row is made
                // unfocusable, Today becomes the selected and focused tab, and the grid takes
                // focus and calls goLive. Without a Today tab, the indices keep their earlier
                // values.
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_F1:
                case KeyEvent.KEYCODE_PROG_RED:
                    if (loading != null && loading.isShown()) {
                        return true;
                    }
                    menuClicked = false;
                    if (daysRecyclerView != null && mDaysAdapter != null && mDates.size() > 0) {
                        daysRecyclerView.setFocusable(false);
                        mDaysAdapter.setItemFocusability(false);
                        mDaysAdapter.notifyDataSetChanged();
                        for (int g = 0, mDatesSize = mDates.size(); g < mDatesSize; g++) {
                            if (mDates.get(g).getTitle().equalsIgnoreCase("Today")) {
                                selectedPosition = g;
                                itemFocusPosition = g;
                                break;
                            }
                        }
                        daysRecyclerView.getLayoutManager().scrollToPosition(selectedPosition);
                    }
                    if (epg != null) {
                        epg.setFocusable(true);
                        epg.goLive(true);
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (loading != null && loading.isShown()) {
                        return true;
                    }

                    // Left reaches the grid only while focus is in it. If the grid's selected
                    // event reports that it is not selected, the key is consumed and nothing
                    // moves. With menuClicked set, the key is left to the host.
                    if (!menuClicked) {
                        if (!epg.getSelectedEvent().isSelected()) {
                            return true;
                        }
                        epg.setFocusable(true);
                        epg.onKeyUp(event.getKeyCode(), event);
                    }
                    break;

                // Right is forwarded to the grid while focus is in it, and otherwise left to the
                // host.
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (loading != null && loading.isShown()) {
                        return true;
                    }
                    if (!menuClicked) {
                        epg.setFocusable(true);
                        epg.onKeyUp(event.getKeyCode(), event);
                    }
                    break;


                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:

                    // The flag decides which tab a later down key returns the grid to: the
                    // selected tab when the flag is clear, and the focused tab when it is set.
                    isCenterPressed = true;

                    if (mProgressBar != null && mProgressBar.hasFocus()) {
                        return true;
                    }

                    // With focus in the day row, the key confirms the focused tab. Returning false
                    // here skips the host call, unlike the other branches.
                    if (menuClicked) {

                        try {

                            // The focused tab becomes the selected one before the branches run, so
                            // each branch scrolls to and highlights the chosen day.
                            selectedPosition = itemFocusPosition;
                            epg.setFocusable(true);

                            // Today jumps to live. A day loaded before redraws at its prime-time
                            // event. Any other day is fetched, and its title is recorded once its
                            // data arrives so it is not fetched twice.
                            if (mDates.get(itemFocusPosition).getTitle().equalsIgnoreCase("Today")) {
                                if (epg != null) {
                                    daysRecyclerView.setFocusable(false);
                                    mDaysAdapter.setItemFocusability(false);
                                    mDaysAdapter.notifyDataSetChanged();
                                    daysRecyclerView.getLayoutManager().scrollToPosition(selectedPosition);
                                    epg.setFocusable(true);
                                    epg.goLive(true);
                                }
                            } else {

                                if (mDatesAlreadyDownloaded.contains(mDates.get(itemFocusPosition).getTitle())) {
                                    epg.setFocusable(true);
                                    isCenterPressed = false;
                                    daysRecyclerView.setFocusable(false);
                                    mDaysAdapter.setItemFocusability(false);
                                    mDaysAdapter.notifyDataSetChanged();
                                    daysRecyclerView.getLayoutManager().scrollToPosition(selectedPosition);
                                    isOtherDayDataLoading = false;
                                    // The grid already holds this day, so it is redrawn at the
                                    // day's prime-time event without any request.
                                    epg.recalculateAndRedraw(epg.getPrimeTimeEvent(mDates.get(itemFocusPosition).getStartTime()), true);
                                } else {

                                    isCenterPressed = true;
                                    epg.setFocusable(false);
                                    loading.setVisibility(View.VISIBLE);
                                    daysRecyclerView.setFocusable(false);
                                    mDaysAdapter.setItemFocusability(false);
                                    mDaysAdapter.notifyDataSetChanged();
                                    daysRecyclerView.getLayoutManager().scrollToPosition(selectedPosition);
                                    isOtherDayDataLoading = true;

                                    // A day fetch starts again from page 0. The tab's start and
                                    // end times are passed as strings, and false selects the
                                    // non-paging path in parseEvents.
                                    INITIAL_PAGGING = 0;

                                    FetchEPG(mDates.get(itemFocusPosition).getStartTime() + "", mDates.get(itemFocusPosition).getEndTime() + "", false);
                                }
                            }
                            // menuClicked is cleared after both success and an exception, so the
                            // next key is routed to the grid.
                            menuClicked = false;

                        } catch (Exception e) {
                            menuClicked = false;
                        }
                        return false;
                    }

                    // Focus was in the grid, so the key goes to it as a click on the selected
                    // event.
                    menuClicked = false;
                    epg.setFocusable(true);
                    epg.onKeyUp(event.getKeyCode(), event);
                    break;

                case KeyEvent.KEYCODE_DPAD_UP:
                    if (loading != null && loading.isShown()) {
                        return true;
                    }

                    // In the grid, up is passed on to it; with menuClicked set, it is left to the
                    // host. Either way, isCenterPressed is cleared.
                    if (!menuClicked) {
                        menuClicked = false;
                        epg.setFocusable(true);
                        epg.onKeyUp(event.getKeyCode(), event);
                    }

                    isCenterPressed = false;
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (loading != null && loading.isShown()) {
                        return true;
                    }

                    // Down has three cases. In the grid it is forwarded. From the day row with no
                    // pending centre press, it returns the grid to the selected tab's prime-time
                    // event; otherwise it returns it to the focused tab's prime-time event. Both
                    // returns make the row unfocusable and clear menuClicked.
                    if (!menuClicked) {
                        menuClicked = false;
                        epg.setFocusable(true);
                        epg.onKeyUp(event.getKeyCode(), event);
                    } else if (menuClicked && !isCenterPressed) {
                        menuClicked = false;
                        isCenterPressed = false;
                        daysRecyclerView.setFocusable(false);
                        mDaysAdapter.setItemFocusability(false);
                        mDaysAdapter.notifyDataSetChanged();
                        epg.setFocusable(true);
                        epg.recalculateAndRedraw(epg.getPrimeTimeEvent(mDates.get(selectedPosition).getStartTime()), true);

                    } else {

                        epg.setFocusable(true);
                        daysRecyclerView.setFocusable(false);
                        mDaysAdapter.setItemFocusability(false);
                        mDaysAdapter.notifyDataSetChanged();
                        menuClicked = false;
                        epg.recalculateAndRedraw(epg.getPrimeTimeEvent(mDates.get(itemFocusPosition).getStartTime()), true);
                        isCenterPressed = false;
                    }
                    break;

                default:
                    break;
            }

        }

        // Keys not consumed above, and every event that is not ACTION_DOWN, go to the host's
        // default handling.
        return mFragmentHost.callSuperOnKeyUp(keyCode, event);
    }


    @Override
    public void onDestroy() {
        // Drops the grid's cached images. The static page index is reset because it would
        // otherwise carry over into the next instance, and the tab list is cleared.
        if (epg != null) {
            epg.clearEPGImageCache();
        }
        INITIAL_PAGGING = 0;
        mDates.clear();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The grid and its data are released with the view; the retained fragment builds new ones
        // in the next onCreateView. The time-bar timer is also stopped here.
        if (epg != null) {
            epg = null;
        }
        if (epgDataImplObjectCustom != null) {
            epgDataImplObjectCustom = null;
        }
        cancelTimeBarTimer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * First load with no channel or time arguments, from page 0, to which INITIAL_PAGGING is reset.
     * Tabs are built before the data because prepareEPGData uses the Today tab's start time for
     * empty channels.
     */
    private void FetchEPG() {

        // The page index starts at 0. The no-data layout is hidden in advance, so that a previous
        // empty result does not stay on screen while this request runs.
        INITIAL_PAGGING = 0;
        updateProgress(true);

        loading.setVisibility(View.VISIBLE);
        mTVNoData.setVisibility(View.GONE);
        noEpgLayout.setVisibility(View.GONE);
        bottom_layout.setVisibility(View.VISIBLE);

        if (mMediaManager == null) {
            mMediaManager = OttSDK.getInstance().getMediaManager();
        }

        // Requests page 0 with no channel, offset or third argument, asking for INITIAL_OFFSET
        // channels.
        mMediaManager.getEPG(null, null, null, 0, INITIAL_OFFSET, 0, new MediaCatalogManager.MediaCatalogCallback<com.evberen.ottsdk.model.EPG>() {
            @Override
            public void onSuccess(com.evberen.ottsdk.model.EPG value) {
                // A response that arrives after the activity is gone or finishing only hides the
                // progress layout. The activity must be a MainActivity, because it receives the
                // guide title from the response.
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    if (null != value) {

                        int dataSize;
                        ((MainActivity) activity).updateEPGTitle(value.getTiltle());

                        List<EPGTab> dates = value.getTabs();
                        if (dates != null) {

                            updateTabs(dates);
                            List<EPGData> data = value.getData();
                            if (data != null) {
                                dataSize = data.size();
                                if (dataSize > 0) {
                                    // The Today tab's start time, found by updateTabs, anchors the
                                    // placeholder events for channels without programmes. With no
                                    // Today tab, todayTabSelectedIndex keeps its previous value,
                                    // which is 0 at first.
                                    prepareEPGData("", data, dataSize, dates.get(todayTabSelectedIndex).getStartTime(), null, 0);
                                } else {
                                    showNoEpgData();
                                }
                            } else {
                                showNoEpgData();
                            }
                            updateProgress(false);
                        }

                    }
                } else {
                    updateProgress(false);
                }
            }

            @Override
            public void onFailure(com.evberen.ottsdk.model.Error error) {
                updateProgress(false);
                showNoEpgData();
            }
        });

        getLocalCurrentTime();
    }

    /**
     * Loads one day's programmes for the channels already shown. channelID and startOffset carry
     * the chosen tab's start and end times, and resetActiveProfile is passed on to parseEvents as
     * addFocus.
     */
    private void FetchEPG(String channelID, String startOffset, final boolean resetActiveProfile) {

        updateProgress(true);

        if (mMediaManager == null) {
            mMediaManager = OttSDK.getInstance().getMediaManager();
        }

        // Uses the current INITIAL_PAGGING, which the only caller resets to 0 just before this
        // call.
        mMediaManager.getEPG(channelID, startOffset, null, INITIAL_PAGGING, INITIAL_OFFSET, 0, new MediaCatalogManager.MediaCatalogCallback<com.evberen.ottsdk.model.EPG>() {
            @Override
            public void onSuccess(com.evberen.ottsdk.model.EPG value) {
                updateProgress(false);
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {

                    if (null != value) {
                        List<EPGData> data = value.getData();
                        if (data != null) {
                            int dataSize = data.size();
                            if (dataSize > 0) {
                                // The data is parsed against the focused tab's start time. Only
                                // after a non-empty result is that tab's title recorded, so the
                                // day is not fetched again. Every other outcome ends the loading
                                // state through endOtherDayLoading.
                                parseEvents(data, dataSize, new EPGDataListener(epg), mDates.get(itemFocusPosition).getStartTime(), resetActiveProfile);
                                mDatesAlreadyDownloaded.add(mDates.get(itemFocusPosition).getTitle());
                                return;
                            }
                        }
                    }
                }
                endOtherDayLoading();
            }

            @Override
            public void onFailure(com.evberen.ottsdk.model.Error error) {
                updateProgress(false);
                endOtherDayLoading();
            }
        });
    }

    /**
     * Shows the no-data layout in place of the bottom bar, and hides the loading spinner.
     */
    private void showNoEpgData() {
        mTVNoData.setVisibility(View.VISIBLE);
        noEpgLayout.setVisibility(View.VISIBLE);
        bottom_layout.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);
    }

    /**
     * Ends a day load that produced nothing. It unlocks keys, clears the pending centre press,
     * hides the spinner and gives focus back to the grid.
     */
    private void endOtherDayLoading() {
        isOtherDayDataLoading = false;
        isCenterPressed = false;
        loading.setVisibility(View.GONE);
        if (epg != null) {
            epg.setFocusable(true);
        }
    }


    /**
     * Shows or hides both progress indicators. mProgressBar is changed through runOnUiThread,
     * while the progress layout is changed directly after its background is made transparent.
     * Without an activity, only the layout is changed.
     */
    private void updateProgress(final boolean show) {

        if (getActivity() != null) {
            if (progressLayout != null) {
                progressLayout.setBackgroundColor(getResources().getColor(R.color.us_transparent));
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProgressBar != null) {
                        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }
        if (progressLayout != null) {
            progressLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Builds channel and event objects from one page of channel rows and installs them in the
     * grid. channelIds and previousChannels come from a paging request, or are empty and null on
     * the first load. startTime anchors the placeholder days, and prevSize is the id after which
     * the new channels are numbered.
     */
    private void prepareEPGData(String channelIds, List<EPGData> data, int dataSize, long startTime, EPGChannels previousChannels, int prevSize) {


        mTVNoData.setVisibility(View.GONE);
        noEpgLayout.setVisibility(View.GONE);
        List<EPGEvent> programEvent = Lists.newArrayList();
        HashMap<EPGChannels, List<EPGEvent>> programGuide = Maps.newLinkedHashMap();

        // Numbering continues after the previous id. For example, a nextSize of 5 becomes 6, so
        // rows 0 to 5 of the page get ids 6 to 11. On the first load prevSize stays 0, and the ids
        // run from 0 to 5.
        if (prevSize > 0) {
            prevSize++;
        }
        EPGChannels firstChannel = null, previousChannel = null;
        EPGEvent previousEvent = null;

        // A short page means there are no further channels, so paging forward is switched off.
        if (dataSize < INITIAL_OFFSET) {
            try {
                epg.setIsPagingNext(false);
                isFirstTimeLoading = false;
            } catch (Exception ignored) {
            }

        }

        for (int i = 0; i < dataSize; i++) {

            EPGData epgData = data.get(i);
            List<EPGProgram> programs = epgData.getPrograms();

            EPGChannel channel = epgData.getChannel();
            PosterDisplay posterDisplay = channel.getDisplay();
            String channelTitle = posterDisplay.getTitle();
            // Each channel row starts a fresh event list and a fresh event chain.
            programEvent = Lists.newArrayList();
            previousEvent = null;

            // The channel's id and original id are both its position in the whole guide, and
            // channelsMap stores it under that id for later day loads.
            EPGChannels currentChannel = new EPGChannels(posterDisplay.getImageUrl(), channelTitle, i + prevSize, i + prevSize, channel.getTarget().getPath());
            channelsMap.put(i + prevSize, currentChannel);
            if (firstChannel == null) {
                firstChannel = currentChannel;
            }
            // Channels form a doubly linked list. Within a page, each channel links to the one
            // before it. The first channel of a page links back to previousChannels, which joins
            // the page to the channels already shown.
            if (previousChannel != null) {
                currentChannel.setPreviousChannel(previousChannel);
                previousChannel.setNextChannel(currentChannel);
            } else {
                currentChannel.setPreviousChannel(previousChannels);
                if (previousChannels != null) {
                    previousChannels.setNextChannel(currentChannel);
                }
            }
            int programSize = programs.size();
            if (programSize > 0) {
                for (int j = 0; j < programSize; j++) {
                    EPGProgram epgProgram = programs.get(j);
                    EPGEvent event = new EPGEvent();
                    long startDate = 0;
                    PosterDisplay programDisplay = epgProgram.getDisplay();
                    // Each display field is copied in its own try block, so a missing value skips
                    // only that field.
                    try {
                        event.setTitle(programDisplay.getTitle());
                    } catch (Exception e) {
                    }
                    try {
                        event.setSubTitle1(programDisplay.getSubtitle1());
                    } catch (Exception e) {
                    }
                    try {
                        event.setSubTitle2(programDisplay.getSubtitle2());
                    } catch (Exception e) {
                    }
                    try {
                        event.setChannel(currentChannel);
                    } catch (Exception e) {
                    }
                    try {
                        event.setProgramUrl(epgProgram.getTarget().getPath());
                    } catch (Exception e) {
                    }
                    try {
                        event.setImageUrl(programDisplay.getImageUrl());
                    } catch (Exception e) {
                    }
                    // Markers carry the event's timing and flag. A special marker sets the marker
                    // type and value, and startTime and endTime set the event's bounds. A value
                    // that is not a number is skipped, which leaves startDate at 0 for the gap
                    // check below.
                    List<PosterDisplay.Marker> markers = programDisplay.getMarkers();
                    if (markers != null) {
                        int markerSize = markers.size();
                        for (int m = 0; m < markerSize; m++) {

                            PosterDisplay.Marker marker;

                            try {
                                marker = markers.get(m);
                            } catch (NumberFormatException e) {
                                continue;
                            }

                            try {
                                if (marker.getMarkerType().equalsIgnoreCase("special")) {
                                    event.setMarkerType(marker.getMarkerType());
                                    event.setMarkerValue(marker.getValue());
                                }
                                if (marker.getMarkerType().equalsIgnoreCase("startTime")) {
                                    startDate = Long.parseLong(marker.getValue());
                                    event.setStart(Long.parseLong(marker.getValue()));
                                }
                                if (marker.getMarkerType().equalsIgnoreCase("endTime")) {
                                    event.setEnd(Long.parseLong(marker.getValue()));
                                }
                            } catch (NumberFormatException ignored) {
                            }
                        }
                    }
                    // Real events get an id of 555 plus their index in the row, and placeholders
                    // get -1.
                    event.setId(j + 555);
                    if (previousEvent != null) {

                        // Fill a gap between programs with a placeholder and handle the same program again
                        if (previousEvent.getEnd() != startDate) {

                            // Example: the previous event ends at 1000 and this programme starts
                            // at 1600. A placeholder covers 1000 to 1600 and j steps back. On the
                            // next pass the same programme is read again, and its start now
                            // matches the placeholder's end.
                            event = new EPGEvent(currentChannel, previousEvent.getEnd(), startDate, "No Info Available", "", "", "", "", "", "");
                            event.setId(-1);
                            j--;

                        }

                        event.setPreviousEvent(previousEvent);
                        previousEvent.setNextEvent(event);
                        previousEvent = event;
                    } else {
                        previousEvent = event;
                    }
                    // previousEvent is the event just built, so the channel and the list both
                    // receive the same object, whether it is a placeholder or a programme.
                    currentChannel.addEvent(previousEvent);
                    programEvent.add(event);
                }
            } else {
                // A channel without programmes gets placeholders for the whole day that holds
                // startTime, from that day's midnight to the next midnight, in one-hour events.
                long endDate = startOfDay(startTime);
                long startDate = getEndOfDay(endDate);

                createDummyEPGEvent(programEvent, currentChannel, endDate, startDate);

            }
            programGuide.put(currentChannel, programEvent);
            previousChannel = currentChannel;
        }


        // The grid gets a new data object that holds only this page. The day row becomes visible
        // once any channel exists.
        if (programGuide.size() > 0) {
            daysRecyclerView.setVisibility(View.VISIBLE);
            epgDataImplObjectCustom = new EPGDataImplCustom(programGuide);

            epg.setEPGData(epgDataImplObjectCustom);
            epg.setEPGCallBack(keyClickStateListener);
            epg.setIsPagingLoading(false);
            mDaysAdapter.setItemFocusability(false);
            mDaysAdapter.notifyDataSetChanged();

            bottom_layout.setVisibility(View.VISIBLE);

            epg.setFocusable(true);
            try {
                // With channelIds set, focus goes to the first event of the first new channel.
                // Otherwise it goes to the new channel's event at the same index as the selection
                // in previousChannels. If that lookup throws, for example when previousChannels is
                // null on the first load, the catch redraws around the current selection.
                if (channelIds != null && !channelIds.equalsIgnoreCase("")) {
                    EPGChannels eventChannels = epg.getEpgData().getChannel(prevSize);
                    EPGEvent firstEvent = eventChannels.getEvents().get(0);
                    epg.recalculateAndRedraw(firstEvent, false);
                } else {
                    EPGChannels eventChannels = epg.getEpgData().getChannel(prevSize);
                    EPGEvent firstEvent = eventChannels.getEvents().get(previousChannels.getEvents().indexOf(epg.getSelectedEvent()));
                    epg.recalculateAndRedraw(firstEvent, false);
                }
            } catch (Exception e) {
                epg.recalculateAndRedraw(epg.getSelectedEvent(), false);
            }

            // Loading ends here on success; the paging-loading flag was already cleared above.
            loading.setVisibility(View.GONE);
            isOtherDayDataLoading = false;

        } else {
            // An empty page shows the no-data layout and unlocks keys.
            showNoEpgData();
            epg.setIsPagingLoading(false);
            isOtherDayDataLoading = false;
        }
    }

    /**
     * Merges a response into channels already in the grid, matching each row to an existing
     * channel by title, ignoring case. New events are appended to that channel's list and chained
     * to the events built earlier in this call, and then the grid is redrawn. Nothing happens
     * unless the grid data and the response both exist.
     */
    private void updateEPGData(List<EPGData> data, String channelID) {
        if (epgDataImplObjectCustom != null && epgDataImplObjectCustom.getEpgData() != null && data != null) {
            mTVNoData.setVisibility(View.GONE);
            noEpgLayout.setVisibility(View.GONE);
            bottom_layout.setVisibility(View.VISIBLE);

            EPGChannels firstChannel = null, previousChannel = null;
            EPGEvent previousEvent = null;
            for (int i = 0, dataSize = data.size(); i < dataSize; i++) {

                EPGData epgData = data.get(i);

                Map<EPGChannels, List<EPGEvent>> programGuide = epgDataImplObjectCustom.getEpgData();
                EPGChannel channel = epgData.getChannel();
                PosterDisplay posterDisplay = channel.getDisplay();
                String channelTitle = posterDisplay.getTitle();
                // Here currentChannel only serves as a link target for events and for chaining.
                // The channel kept in the grid is the matched one, ch.
                EPGChannels currentChannel = new EPGChannels(posterDisplay.getImageUrl(), channelTitle, i, i, channel.getTarget().getPath());
                if (firstChannel == null) {
                    firstChannel = currentChannel;
                }
                if (previousChannel != null) {
                    currentChannel.setPreviousChannel(previousChannel);
                    previousChannel.setNextChannel(currentChannel);
                }

                for (int z = 0, objectSize = programGuide.size(); z < objectSize; z++) {
                    // Every key is visited, so a title shared by two channels merges this row's
                    // programmes into both of them.
                    Object loopObject = programGuide.keySet().toArray()[z];
                    if (loopObject instanceof EPGChannels) {
                        EPGChannels ch = (EPGChannels) loopObject;
                        if (ch.getName().equalsIgnoreCase(channelTitle)) {

                            List<EPGEvent> programEvent = epgDataImplObjectCustom.getEpgData().get(ch);
                            List<EPGProgram> programs = data.get(i).getPrograms();
                            if (programs != null) {

                                int programSize = programs.size();
                                if (programSize > 0) {
                                    for (int j = 0; j < programSize; j++) {
                                        EPGProgram epgProgram = programs.get(j);

                                        EPGEvent event = new EPGEvent();
                                        long startDate = 0;
                                        PosterDisplay programDisplay = epgProgram.getDisplay();
                                        try {
                                            event.setTitle(programDisplay.getTitle());
                                        } catch (Exception ignored) {

                                        }
                                        try {
                                            event.setSubTitle1(programDisplay.getSubtitle1());
                                        } catch (Exception ignored) {
                                        }
                                        try {
                                            event.setSubTitle2(programDisplay.getSubtitle2());
                                        } catch (Exception ignored) {
                                        }
                                        try {
                                            event.setChannel(currentChannel);
                                        } catch (Exception ignored) {
                                        }
                                        try {
                                            event.setProgramUrl(epgProgram.getTarget().getPath());
                                        } catch (Exception ignored) {
                                        }
                                        try {
                                            event.setImageUrl(programDisplay.getImageUrl());
                                        } catch (Exception ignored) {
                                        }


                                        List<PosterDisplay.Marker> markers = programDisplay.getMarkers();
                                        if (markers != null) {
                                            int markerSize = markers.size();
                                            for (int m = 0; m < markerSize; m++) {

                                                PosterDisplay.Marker marker;

                                                try {
                                                    marker = markers.get(m);
                                                } catch (NumberFormatException e) {
                                                    continue;
                                                }

                                                try {

                                                    if (marker.getMarkerType().equalsIgnoreCase("special")) {
                                                        event.setMarkerType(marker.getMarkerType());
                                                        event.setMarkerValue(marker.getValue());
                                                    }
                                                    if (marker.getMarkerType().equalsIgnoreCase("startTime")) {
                                                        startDate = Long.parseLong(marker.getValue());
                                                        event.setStart(Long.parseLong(marker.getValue()));
                                                    }
                                                    if (marker.getMarkerType().equalsIgnoreCase("endTime")) {
                                                        event.setEnd(Long.parseLong(marker.getValue()));
                                                    }
                                                } catch (NumberFormatException ignored) {

                                                }
                                            }
                                        }
                                        // Ids here use the channel's index z plus 555, not the
                                        // programme's index.
                                        event.setId(z + 555);

                                        if (previousEvent != null) {
                                            // A gap produces a placeholder from the previous end
                                            // to this start, and that placeholder is the event
                                            // appended for this programme.
                                            if (previousEvent.getEnd() != startDate) {
                                                event = new EPGEvent(currentChannel, previousEvent.getEnd(), startDate, "No Info Available", "", "", "", "", "", "");
                                                event.setId(-1);
                                            }
                                            event.setPreviousEvent(previousEvent);
                                            previousEvent.setNextEvent(event);
                                            previousEvent = event;
                                        } else {
                                            previousEvent = event;
                                        }
                                        programEvent.add(previousEvent);
                                    }
                                }
                            }
                            // The list is put back under the same key, which the map already
                            // holds.
                            epgDataImplObjectCustom.getEpgData().put(ch, programEvent);
                        }
                    }
                }

                previousChannel = currentChannel;
            }

            epg.setEPGData(epgDataImplObjectCustom);
            epg.redraw();
        }

    }

    /**
     * TimeBarIndicator calls this on the UI thread. Once the view is destroyed, epg is null and
     * nothing is drawn.
     */
    private void refreshTimeBar() {
        if (epg != null) {
            epg.redraw();
        }
    }

    /**
     * Cancelling discards the scheduled task. The field is cleared so that a second call does
     * nothing.
     */
    private void cancelTimeBarTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Fills startTime to endTime with linked placeholder events of at most one hour each, adding
     * each event to the channel and to programEvents. Example for 00:00 to 24:00: the ends are
     * 01:00, 02:00 and so on, and the event ending at 24:00 stops the loop, giving 24 events. If
     * startTime equals endTime, one zero-length event is added; if startTime is later, none are.
     */
    private void createDummyEPGEvent(List<EPGEvent> programEvents, EPGChannels channels, long startTime, long endTime) {
        EPGEvent previousEvent = null;
        while (startTime <= endTime) {
            long end = getEventEnd(startTime, endTime);
            EPGEvent event = new EPGEvent(channels, startTime, end, "No Info Available", "", "", "", "", "", "");
            event.setId(-1);
            if (previousEvent != null) {
                event.setPreviousEvent(previousEvent);
                previousEvent.setNextEvent(event);
            }
            channels.addEvent(event);
            programEvents.add(event);
            if (end == endTime) {
                break;
            }
            startTime = end;
            previousEvent = event;
        }
    }

    /**
     * Returns midnight at the start of the day that contains when, in the device's default time
     * zone.
     */
    static long startOfDay(long when) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(when));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Setting minute 60 on the lenient default Calendar rolls over to the next hour. The result is
     * therefore midnight at the start of the following day: any time on a given day maps to the
     * next day's 00:00:00.000.
     */
    private static long getEndOfDay(long when) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(when));
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 60);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Builds a modal dialog for one event, showing its image, its title joined with the first
     * subtitle, and the second subtitle as the description. Only the buttons close it. Watch
     * navigates to the programme's path, and Cancel just closes the dialog.
     */
    @SuppressLint({"SetTextI18n"})
    private void showEventInformationDialog(final EPGEvent epgEvent) {

        final Activity activity = getActivity();
        eventInfoDialog = new Dialog(activity);
        eventInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        eventInfoDialog.setContentView(R.layout.epg_event_info_dialog);
        eventInfoDialog.setCancelable(false);
        TextView dialogTitle = eventInfoDialog.findViewById(R.id.epg_dialog_title);
        TextView eventDescription = eventInfoDialog.findViewById(R.id.epg_event_description);
        ImageView imageView = eventInfoDialog.findViewById(R.id.event_imageView);

        eventInfoDialog.setCanceledOnTouchOutside(false);

        Drawable drawable = activity.getResources().getDrawable(R.drawable.live_default_card);

        // Glide loads the absolute image path from the SDK and shows the default card while
        // loading and on error.
        try {
            Glide.with(activity)
                    .load(OttSDK.getInstance().getMediaManager().getImageAbsolutePath(epgEvent.getImageUrl()))
                    .placeholder(drawable)
                    .error(drawable)
                    .into(imageView);
        } catch (Exception ignored) {
        }

        Button mActionCancel = eventInfoDialog.findViewById(R.id.action_cancel);
        Button mActionWatch = eventInfoDialog.findViewById(R.id.action_watch);

        dialogTitle.setText(epgEvent.getTitle() + " - " + epgEvent.getSubTitle1());
        eventDescription.setText(epgEvent.getSubTitle2());

        // The watch button takes the initial focus, so the centre key chooses watch by default.
        mActionWatch.requestFocus();

        mActionWatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavigationUtils.performItemClickNavigation(getActivity(), epgEvent.getProgramUrl());
                if (eventInfoDialog != null) {
                    eventInfoDialog.dismiss();
                }
                // After Constants.DEFAULT_WAIT_300, eventAlreadyClicked is cleared only if this
                // fragment is still the top one, so clicks stay blocked when navigation has opened
                // another screen.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null && getActivity() instanceof MainActivity
                                && ((MainActivity) getActivity()).isThisTopFragment(EPGFragment.this)) {
                            eventAlreadyClicked = false;
                        }
                    }
                }, Constants.DEFAULT_WAIT_300);
            }
        });

        mActionCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (eventInfoDialog != null) {
                    eventInfoDialog.dismiss();
                }
                eventAlreadyClicked = false;
            }
        });

        if (eventInfoDialog != null && eventInfoDialog.isShowing()) {
            eventInfoDialog.dismiss();
        }
        eventInfoDialog.show();
    }


    /**
     * Turns a day response into a new data object, hands it to the grid through epgListener, and
     * centres the grid on the focused tab's prime-time event. Row i is matched to the channel
     * stored under id i in channelsMap, and its programmes come from the row whose index equals
     * that channel's original id. Channels that end up with no events are left out.
     */
    private void parseEvents(List<EPGData> data, int dataSize, EPGDataListener epgListener, long dayTime, boolean addFocus) {

        final HashMap<EPGChannels, List<EPGEvent>> programGuide = Maps.newLinkedHashMap();


        for (int i = 0; i < dataSize; i++) {

            EPGData epgData = data.get(i);
            List<EPGProgram> programs = epgData.getPrograms();

            EPGChannel channel = epgData.getChannel();
            PosterDisplay posterDisplay = channel.getDisplay();
            String channelTitle = posterDisplay.getTitle();

            // This lookup needs channel ids 0 to dataSize minus 1 to exist from earlier
            // prepareEPGData loads.
            EPGChannels currentChannel = (EPGChannels) channelsMap.get(i);
            List<EPGEvent> epgEvents = new ArrayList<>();
            for (int z = 0; z < data.size(); z++) {
                if (currentChannel.getChannelOriginalID() == z) {
                    List<EPGProgram> prog = data.get(z).getPrograms();
                    epgEvents = parseChildEvents(prog, currentChannel, dayTime);
                    break;
                }
            }
            if (epgEvents.size() > 0) {
                programGuide.put(currentChannel, epgEvents);
            }
        }

        final EPGDataImplCustom programData = new EPGDataImplCustom(programGuide);

        // With addFocus false, the data goes through processData, and the redraw at the prime-time
        // event runs after DEFAULT_WAIT_300. With addFocus true, processDataNewPage is used; the
        // redraw is also delayed, but the prime-time event is selected, the grid focused and the
        // tab marked selected at once.
        if (!addFocus) {

            epgListener.processData(programData);

            try {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loading.setVisibility(View.GONE);
                            epg.recalculateAndRedraw(epg.getPrimeTimeEvent(mDates.get(itemFocusPosition).getStartTime()), true);
                        } catch (Exception ignored) {
                        }
                    }
                }, Constants.DEFAULT_WAIT_300);
            } catch (Exception e) {
                // If posting the delayed redraw throws, the catch branches redraw immediately
                // instead.
                epg.recalculateAndRedraw(epg.getPrimeTimeEvent(mDates.get(itemFocusPosition).getStartTime()), true);
                loading.setVisibility(View.GONE);
            }

        } else {

            epgListener.processDataNewPage(programData);

            try {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        epg.recalculateAndRedraw(epg.getPrimeTimeEvent(mDates.get(itemFocusPosition).getStartTime()), true);
                        loading.setVisibility(View.GONE);
                    }
                }, Constants.DEFAULT_WAIT_300);
            } catch (Exception e) {
                loading.setVisibility(View.GONE);
                epg.recalculateAndRedraw(epg.getPrimeTimeEvent(mDates.get(itemFocusPosition).getStartTime()), true);
            }

            epg.selectEvent(epg.getPrimeTimeEvent(mDates.get(itemFocusPosition).getStartTime()), true);
            epg.setFocusable(true);
            try {
                selectedPosition = itemFocusPosition;
                loading.setVisibility(View.GONE);
            } catch (Exception ignored) {
            }
        }

        // Keys are unlocked immediately, before the delayed redraw runs.
        isOtherDayDataLoading = false;
        isCenterPressed = false;
    }

    /**
     * Builds the event chain for one channel the same way prepareEPGData does. Fields are copied
     * one by one, bounds come from the markers, ids are 555 plus the index, and gaps get
     * placeholders, with the index stepped back so the programme is read again. With no
     * programmes, the whole day that holds dayTime is filled with one-hour placeholders.
     */
    private List<EPGEvent> parseChildEvents(List<EPGProgram> programs, EPGChannels currentChannel, long dayTime) {

        List<EPGEvent> epgEvents = Lists.newArrayList();
        int programsSize = programs.size();
        if (programsSize > 0) {
            EPGEvent previousEvent = null;
            for (int k = 0; k < programsSize; k++) {

                EPGProgram program = programs.get(k);
                EPGEvent event = new EPGEvent();

                EPGProgram epgProgram = programs.get(k);
                long startDate = 0;
                PosterDisplay programDisplay = epgProgram.getDisplay();
                try {
                    event.setTitle(programDisplay.getTitle());
                } catch (Exception ignored) {
                }
                try {
                    event.setSubTitle1(programDisplay.getSubtitle1());
                } catch (Exception ignored) {
                }
                try {
                    event.setSubTitle2(programDisplay.getSubtitle2());
                } catch (Exception ignored) {
                }
                try {
                    event.setChannel(currentChannel);
                } catch (Exception ignored) {
                }
                try {
                    event.setProgramUrl(epgProgram.getTarget().getPath());
                } catch (Exception ignored) {
                }
                try {
                    event.setImageUrl(programDisplay.getImageUrl());
                } catch (Exception ignored) {

                }
                List<PosterDisplay.Marker> markers = programDisplay.getMarkers();
                if (markers != null) {
                    int markerSize = markers.size();
                    for (int m = 0; m < markerSize; m++) {

                        PosterDisplay.Marker marker;

                        try {
                            marker = markers.get(m);
                        } catch (NumberFormatException e) {
                            continue;
                        }

                        try {
                            if (marker.getMarkerType().equalsIgnoreCase("special")) {
                                event.setMarkerType(marker.getMarkerType());
                                event.setMarkerValue(marker.getValue());
                            }
                            if (marker.getMarkerType().equalsIgnoreCase("startTime")) {
                                startDate = Long.parseLong(marker.getValue());
                                event.setStart(Long.parseLong(marker.getValue()));
                            }
                            if (marker.getMarkerType().equalsIgnoreCase("endTime")) {
                                event.setEnd(Long.parseLong(marker.getValue()));
                            }
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }
                event.setId(k + 555);
                if (previousEvent != null) {

                    // Fill a gap between programs with a placeholder and handle the same program again
                    if (previousEvent.getEnd() != startDate) {
                        event = new EPGEvent(currentChannel, previousEvent.getEnd(), startDate, "No Info Available", "", "", "", "", "", "");
                        event.setId(-1);
                        k--;
                    }
                    event.setPreviousEvent(previousEvent);
                    previousEvent.setNextEvent(event);
                    previousEvent = event;
                } else {
                    previousEvent = event;
                }
                // The channel and the returned list both receive each event, whether it is a
                // placeholder or a programme.
                currentChannel.addEvent(previousEvent);
                epgEvents.add(previousEvent);

            }
        } else {

            long endDate = startOfDay(dayTime);
            long startDate = getEndOfDay(endDate);

            createDummyEPGEvent(epgEvents, currentChannel, endDate, startDate);
        }
        return epgEvents;
    }

    /**
     * Loads the next page of channels for a paging request. channelIds and previousChannels
     * decide where focus lands in prepareEPGData, and nextSize is the id after which new channels
     * are numbered.
     */
    private void FetchEPG(final String channelIds, final EPGChannels previousChannels, final int nextSize) {

        // Shows the spinner and keeps the day row visible while the page loads. The result is
        // built against the Today tab's start time.
        updateProgress(true);

        loading.setVisibility(View.VISIBLE);
        mTVNoData.setVisibility(View.GONE);
        noEpgLayout.setVisibility(View.GONE);
        bottom_layout.setVisibility(View.VISIBLE);
        daysRecyclerView.setVisibility(View.VISIBLE);

        if (mMediaManager == null) {
            mMediaManager = OttSDK.getInstance().getMediaManager();
        }

        // Only the page index differs between paging requests; the channel and offset are null, as
        // on the first load.
        mMediaManager.getEPG(null, null, null, INITIAL_PAGGING, INITIAL_OFFSET, 0, new MediaCatalogManager.MediaCatalogCallback<com.evberen.ottsdk.model.EPG>() {
            @Override
            public void onSuccess(com.evberen.ottsdk.model.EPG value) {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    if (null != value) {
                        int dataSize;
                        List<EPGData> data = value.getData();
                        // An empty page ends paging: further pages are switched off, keys are
                        // unlocked and focus returns to the grid.
                        if (data != null && (dataSize = data.size()) > 0) {
                            prepareEPGData(channelIds, data, dataSize, mDates.get(todayTabSelectedIndex).getStartTime(), previousChannels, nextSize);
                        } else {
                            isOtherDayDataLoading = false;
                            epg.setIsPagingNext(false);
                            epg.setIsPagingLoading(false);
                            epg.setFocusable(true);
                            loading.setVisibility(View.GONE);
                        }
                        updateProgress(false);
                    }
                } else {
                    updateProgress(false);
                }
            }

            @Override
            public void onFailure(com.evberen.ottsdk.model.Error error) {
                updateProgress(false);
                loading.setVisibility(View.GONE);
                isOtherDayDataLoading = false;
                // The failed page is asked for again by the next request.
                if (INITIAL_PAGGING > 0) INITIAL_PAGGING--;
                if (epg != null) {
                    epg.setIsPagingLoading(false);
                }
            }
        });

        getLocalCurrentTime();
    }

    /**
     * Switches the whole view between visible and invisible; INVISIBLE keeps its layout space.
     */
    public void hideShowFragment(boolean show) {
        if (show) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Starts both periodic tasks each time the fragment starts, and onStop removes them. The grid
     * redraw first runs after 50 seconds and then every 30. The return to live runs after 1 second
     * if the last clicked event was current, and after 15 minutes otherwise.
     */
    @Override
    public void onStart() {
        super.onStart();
        TaskRunnable epgUpdateTask = new TaskRunnable();
        periodicTaskHandler.postDelayed(epgUpdateTask, 50000);
        if (isLiveProgram) {
            periodicTaskHandlerRedLine.postDelayed(new RedLineTaskRunnable(), 1000);
        } else {
            periodicTaskHandlerRedLine.postDelayed(new RedLineTaskRunnable(), 15 * 60 * 1000);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        periodicTaskHandler.removeCallbacksAndMessages(null);
        periodicTaskHandlerRedLine.removeCallbacksAndMessages(null);
    }

    /**
     * Returns the earlier of one hour after startTime and timeEnd. Example: from 22:30 with an end
     * of 24:00 it gives 23:30, and from 23:30 it then gives 24:00.
     */
    private long getEventEnd(long startTime, long timeEnd) {
        long gap = 1 * 60 * 60 * 1000;
        long longerTime = startTime + gap;
        return longerTime < timeEnd ? longerTime : timeEnd;
    }

    private void getLocalCurrentTime() {
    }

    /**
     * Redraws the grid and reposts itself every 30 seconds. Any throwable from the redraw, such as
     * a null grid after the view is gone, is caught so that the cycle continues.
     */
    private class TaskRunnable implements Runnable {

        @Override
        public void run() {
            try {
                epg.redraw();
            } catch (Throwable ignored) {

            }
            periodicTaskHandler.postDelayed(this, 30000);
        }
    }

    /**
     * Horizontal layout manager for the day row. It reports its padding as offset, which is 0, on
     * both sides, overriding the recycler view's own padding. It reads the screen metrics from the
     * activity, so it must be built while the fragment is attached.
     */
    public class CenterItemLayoutManager extends LinearLayoutManager {

        private final int screenWidth;
        private final int offset;
        private final int itemWidth;

        CenterItemLayoutManager(Context context, int orientation, int itemWidth) {
            super(context, orientation, false);
            this.itemWidth = itemWidth;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
            offset = 0;
        }

        @Override
        public int getPaddingLeft() {
            return offset;
        }

        @Override
        public int getPaddingRight() {
            return getPaddingLeft();
        }
    }

    /**
     * Binds one button per day tab. The selected tab gets the selected background with the focused
     * text colour, and the other tabs get the normal background with the selected text colour.
     * Focus changes recolour the button and record itemFocusPosition.
     */
    private class DaysRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final int us_day_selected;
        final int day_selected;
        final int day_focused;
        final int day_normal;
        private final int selectedTextSize;
        private final int defaultTextSize;
        private boolean isFocusable = true;
        private int mLocalPosition = 0;


        DaysRecyclerViewAdapter() {
            Resources resources = getResources();
            us_day_selected = resources.getColor(R.color.movie_details_description_body);
            day_selected = resources.getColor(R.color.tv_guide_tab_selected_color);
            day_focused = resources.getColor(R.color.tv_guide_tab_focus_selection_color);
            day_normal = resources.getColor(R.color.tv_guide_tab_un_selected_color);
            selectedTextSize = (int) resources.getDimension(R.dimen.text_size_dates);
            defaultTextSize = (int) resources.getDimension(R.dimen.text_size_dates);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DayViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.us_item_epg_day, parent, false));
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

            if (viewHolder instanceof DayViewHolder) {
                DayViewHolder holder = (DayViewHolder) viewHolder;
                EPGTab dateBean = mDates.get(position);
                holder.mDateButton.setText(dateBean.getTitle() + "\n" + dateBean.getSubtitle());
                // The button's id is set to its position, and the focus listener reads it back as
                // the tab index.
                holder.mDateButton.setId(position);

                if (selectedPosition == position) {
                    holder.mDateButton.setTextColor(day_selected);
                    holder.mDateButton.setTextSize(selectedTextSize);
                    holder.itemView.setBackgroundColor(day_selected);
                    holder.mDateButton.setTextColor(day_focused);
                } else {
                    holder.mDateButton.setTextColor(day_normal);
                    holder.mDateButton.setTextSize(defaultTextSize);
                    holder.itemView.setBackgroundColor(day_normal);
                    holder.mDateButton.setTextColor(day_selected);
                }

                // Focusability is applied on every bind, so setItemFocusability takes effect only
                // after notifyDataSetChanged.
                holder.itemView.setFocusable(isFocusable);

                // Rebinding with focusability on pulls focus to the selected day, which is how
                // upReached moves focus into the row.
                if (isFocusable && selectedPosition == position) {
                    holder.mDateButton.requestFocus();
                }
            }

        }

        @Override
        public int getItemCount() {
            return mDates.size();
        }

        void setItemFocusability(boolean isFocusable) {
            this.isFocusable = isFocusable;
        }

        void setItemSelection(int index) {
            mLocalPosition = index;
        }

        class DayViewHolder extends RecyclerView.ViewHolder {
            private Button mDateButton;

            DayViewHolder(View itemView) {
                super(itemView);
                mDateButton = (Button) itemView;
                itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            // Moving focus along the row changes only itemFocusPosition.
                            // selectedPosition changes when the centre key confirms the tab.
                            itemFocusPosition = v.getId();
                            ((TextView) v).setTextColor(day_selected);
                            mDateButton.setBackgroundColor(us_day_selected);
                        } else {
                            // Losing focus restores the selected colours for the selected tab and
                            // the normal background for the rest.
                            if (selectedPosition == v.getId()) {
                                ((TextView) v).setTextColor(day_focused);
                                mDateButton.setBackgroundColor(day_selected);
                            } else {
                                ((TextView) v).setTextColor(day_selected);
                                mDateButton.setBackgroundColor(day_normal);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Timer task that runs once a minute off the UI thread. It posts the redraw to the activity's
     * UI thread and skips it while the fragment is detached.
     */
    private final class TimeBarIndicator extends TimerTask {

        @Override
        public void run() {
            final Activity activity = getActivity();
            if (null != activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshTimeBar();
                    }
                });

            }
        }
    }

    /**
     * Returns the grid to live time when the tab at selectedPosition has its selected flag set,
     * then reposts itself every 15 minutes. Exceptions, including an index out of range, are
     * caught so that the cycle continues.
     */
    private final class RedLineTaskRunnable implements Runnable {

        @Override
        public void run() {
            try {
                try {
                    if (mDates.size() > 0) {
                        if (mDates.get(selectedPosition) != null) {
                            boolean isSelected = mDates.get(selectedPosition).getIsSelected();
                            dayOffSet = isSelected;
                        }
                    }
                } catch (Exception ignored) {
                }

                if (dayOffSet) {
                    if (epg != null) {
                        epg.goLive(true);
                    }
                }

            } catch (Throwable ignored) {

            }
            periodicTaskHandlerRedLine.postDelayed(this, 15 * 60 * 1000);
        }
    }
}

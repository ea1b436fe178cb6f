/*
 * Builds a TV browse screen of horizontal rows for one catalog page from the OTT SDK, and handles
 * clicks, selection-driven paging, focus and timed reloads. onAttach reads the fragment arguments.
 * onCreateView sets up a child RowsSupportFragment and its adapter. onActivityCreated posts
 * makeAPIRequest, which starts the SDK if needed and then either fetches page content or reuses
 * page data passed in the arguments. createListRows turns that data into ListRowWithControls
 * entries in listRows, and loadRows turns new entries into adapter rows. Sections that arrive
 * without cards are fetched in batches as selection nears the bottom. reloadData resets all of
 * this shared state before loading again.
 */
package com.dratatix.tvapp.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.FocusHighlight;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v17.leanback.widget.VerticalGridView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dratatix.tvapp.R;
import com.dratatix.tvapp.data.factory.RowAdapterFactory;
import com.dratatix.tvapp.enums.PageType;
import com.dratatix.tvapp.enums.PosterType;
import com.dratatix.tvapp.enums.ScreenType;
import com.dratatix.tvapp.ui.activity.MainActivity;
import com.dratatix.tvapp.ui.interfaces.ErrorCallback;
import com.dratatix.tvapp.ui.widget.helper.HeaderItemWithControls;
import com.dratatix.tvapp.ui.widget.helper.ListRowWithControls;
import com.dratatix.tvapp.util.ClientConfiguration;
import com.dratatix.tvapp.util.Constants;
import com.dratatix.tvapp.util.NavigationUtils;
import com.dratatix.tvapp.util.PreferenceUtils;
import com.dratatix.tvapp.util.UiUtils;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.enums.Device;
import com.evberen.ottsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.ottsdk.model.Banner;
import com.evberen.ottsdk.model.Card;
import com.evberen.ottsdk.model.ContentPage;
import com.evberen.ottsdk.model.Filter;
import com.evberen.ottsdk.model.Menu;
import com.evberen.ottsdk.model.PageData;
import com.evberen.ottsdk.model.Section;
import com.evberen.ottsdk.model.Tabs;
import com.evberen.ottsdk.model.TabsInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SectionFragment extends BaseFragment {

    /**
     * Age limit for loaded data, in milliseconds: 1000 * 60 * 15 = 900000, which is 15 minutes.
     * onResume reloads the page once this much time has passed since dataLoadTime.
     */
    private final static int INTERVAL = 1000 * 60 * 15;
    /**
     * Largest batch of pending sections requested at once. processLoadMoreSections also compares
     * the pending count against the literal 4, which equals this value, so the two must change
     * together.
     */
    private static final int MAX_SECTIONS = 4;
    /**
     * Number of loadHomeRows calls needed before it calls loadRows. On the home page exactly three
     * calls arrive in each load: one each from requestBanners, requestMenus and the end of
     * createListRows.
     */
    private static final int TOTAL_HOME_API_CALLS = 3;
    /**
     * Each new row header takes the next value, and that value becomes the ListRow id. The
     * view-all click handler uses a row's id as an index into listRows, so ids only match indexes
     * while entries are appended in the order they are numbered.
     */
    private int HEADER_ID = 0;
    private String title;
    private boolean showTopView = false;
    private Bundle mBundle;
    private String sourceScreen;
    private String targetPage = "";
    /**
     * Breadcrumb of the form "source>title", built in getBundleData and passed on to view-all
     * navigation.
     */
    private StringBuilder sourceScreenBuilder = new StringBuilder();
    private List<PageData> mPageDataList;
    private ArrayObjectAdapter mRowsAdapter;
    private RowsSupportFragment mRowsFragment;
    /**
     * Ordered model of every row built for the current load. loadRows turns entries into adapter
     * rows, starting at loadedRowCount.
     */
    private final List<ListRowWithControls> listRows = new ArrayList<>();
    /**
     * Sections that came back with no cards but report more data. They are requested in batches,
     * and each batch is removed from the front of the list when it completes.
     */
    private final List<Section> loadMoreSections = new ArrayList<>();
    private int loadedRowCount = 0;
    /**
     * True while pending sections remain to be requested. While it is true, the selection listener
     * pages in further batches.
     */
    private boolean loadMore = false;
    private FragmentActivity mActivity;
    private FrameLayout frameLayout, top_view;
    private boolean isSearchIconClicked = false;
    /**
     * hasBannerRow and hasMenuRow record which special rows are already in the adapter, so the
     * menu row goes below the banner. processSectionData lets only one load-more batch be in
     * flight at a time. isMenuRowAdded makes requestMenus run once per load.
     */
    private boolean hasMenuRow = false, hasBannerRow = false, processSectionData = false, isMenuRowAdded = false;
    private TabsInfo mTabsInfo;
    private String pageType;
    private String code;
    /**
     * Counts loadHomeRows calls since the last reset. reloadData sets it back to 0.
     */
    private int COUNTER_HOME_API_CALL = 0;
    private FrameLayout section_rows_fragment;
    /**
     * Created when the fragment is constructed, so it posts to the looper of that thread. It is
     * used only for the focus runnable, which onDestroyView cancels.
     */
    private final Handler requestHandler = new Handler();
    /**
     * Gives focus to the row grid, but only while this fragment is visible and its rows container
     * is shown. A saved row index is restored once and then reset to -1, so later focus requests
     * do not jump back to it.
     */
    private final Runnable requestFocusRunnable = new Runnable() {
        @Override
        public void run() {
            if (fragmentVisibility && mRowsFragment != null && mRowsFragment.getVerticalGridView() != null && section_rows_fragment.getVisibility() == View.VISIBLE) {
                mRowsFragment.getVerticalGridView().requestFocus();
                if (lastSelectedRowIndex > -1 && lastSelectedRowIndex < mRowsAdapter.size()) {
                    mRowsFragment.setSelectedPosition(lastSelectedRowIndex);
                    lastSelectedRowIndex = -1;
                }
            }
        }
    };
    private boolean catchUpDetail = false;
    private List<Banner> mBannerList;
    private List<Banner> banners = new ArrayList<>();
    private List<Tabs> mTabsList;
    /**
     * Row position saved in onResume just before a timed reload. It stays -1 when there is nothing
     * to restore.
     */
    private int lastSelectedRowIndex = -1;
    /**
     * Time of the last load request, in milliseconds. 0 means no request has started, and in that
     * case onResume skips the age check.
     */
    private long dataLoadTime = 0;
    private OttSDK mOttSDK;
    /**
     * Set by hideShowFragment. It is false while search is open, which stops focus requests and
     * selection handling.
     */
    private boolean fragmentVisibility = true;
    private Button action_sign_in;
    /**
     * Sends each click to the right place. A "viewAll" string opens the row's full list. A banner
     * targeting pricing or package opens packages, except on Fire TV. A banner targeting home
     * shows a toast. Everything else uses generic item navigation.
     */
    private OnItemViewClickedListener mOnItemViewClickedListener = new OnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {

            String itemCode = null;
            if (item instanceof Banner) {
                // Only banners give an item code. For every other item the code stays null and the
                // click falls through to generic navigation.
                itemCode = ((Banner) item).getTarget().getPath();
            }
            if (item instanceof String && ((String) item).equalsIgnoreCase("viewAll")) {
                // The row id is the HEADER_ID given when the row was built, and it is used here as
                // the index of its ListRowWithControls in listRows.
                int index = (int) row.getId();
                if (listRows.size() > 0) {
                    ListRowWithControls listRow = listRows.get(index);
                    NavigationUtils.performViewAllNavigation(mActivity, listRow.getHeaderItem(), null, sourceScreenBuilder.toString());
                }
            } else if (itemCode != null && (itemCode.equalsIgnoreCase("pricing") || itemCode.equalsIgnoreCase("package")) && ClientConfiguration.DEVICE_ID != Device.FIRETV) {
                NavigationUtils.navigateToPackages(itemCode, getActivity(), getActivity().getSupportFragmentManager());
            } else if (itemCode != null && itemCode.equalsIgnoreCase("home")) {
                Toast.makeText(getActivity(), getResources().getString(R.string.cast_crew_no_data_found), Toast.LENGTH_SHORT).show();
            } else {
                NavigationUtils.performItemClickNavigation(mActivity, item);
            }
        }
    };
    /**
     * Runs on every selection change while this fragment is the visible top fragment. It updates
     * the header and may start loading the next batch of sections.
     */
    private final OnItemViewSelectedListener mOnItemViewSelectedListener = new OnItemViewSelectedListener() {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (!fragmentVisibility || mActivity == null || !((MainActivity) mActivity).isThisTopFragment(SectionFragment.this)) {
                return;
            }
            updateTopHeaderVisibility();
            if (processSectionData && loadMore) {
                // A batch is loaded when the selected row id comes within 4 of the adapter size.
                // For example, with 10 rows, selecting id 7 (greater than 6) triggers it.
                // processSectionData is cleared first so further selections cannot start a second
                // batch until the callback sets it again.
                if (row.getId() > mRowsAdapter.size() - 4) {
                    processSectionData = false;
                    processLoadMoreSections();
                }
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
        mBundle = getArguments();
        // Arguments are read here, before onCreateView, because addHeaderView depends on
        // showTopView, targetPage and title.
        getBundleData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_section, container, false);
        initFragment(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load starts 100 ms after the activity is created, once the child rows fragment
        // and adapter from initFragment exist.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                makeAPIRequest();
            }
        }, 100);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onStart() {
        super.onStart();

        Resources res = getResources();
        // The selected row is held at a fixed pixel offset from the top. The home page uses its
        // own dimension. Percent offsets are disabled so only the pixel value counts, and NO_EDGE
        // keeps that alignment even at the first and last rows.
        VerticalGridView verticalView =
                mRowsFragment.getVerticalGridView();
        final int offset = res.getDimensionPixelSize(R.dimen.section_rows_fragment_align_top);
        final int offsetCal = targetPage.equalsIgnoreCase("home") ? res.getDimensionPixelSize(R.dimen.home_section_rows_fragment_align_top) : offset;
        verticalView.setItemAlignmentOffset(0);
        verticalView.setItemAlignmentOffsetPercent(VerticalGridView.ITEM_ALIGN_OFFSET_PERCENT_DISABLED);
        verticalView.setWindowAlignmentOffset(offsetCal);
        verticalView.setWindowAlignmentOffsetPercent(VerticalGridView.WINDOW_ALIGN_OFFSET_PERCENT_DISABLED);
        verticalView.setWindowAlignment(VerticalGridView.WINDOW_ALIGN_NO_EDGE);
        verticalView.setFocusable(false);
        verticalView.setFocusableInTouchMode(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the fragment on top of the activity's stack refreshes itself on resume.
        if (mActivity == null || !((MainActivity) mActivity).isThisTopFragment(this)) {
            return;
        }

        try {
            // The sign-in button is shown only when the SDK reports no logged-in user. Any
            // exception here, for example before the SDK instance exists, leaves the button
            // unchanged.
            if (action_sign_in != null) {
                if (!"viewlistfiretv".equalsIgnoreCase("sevenstar") && OttSDK.getInstance().getPreferenceManager().getLoggedUser() == null) {
                    action_sign_in.setVisibility(View.VISIBLE);
                } else {
                    action_sign_in.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
        }

        // Focus and visibility come back only when the main container holds a SectionFragment or
        // ViewPagerFragment. This covers returning from search, which hid this fragment before
        // navigating.
        Fragment fragment = null;
        try {
            fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
        } catch (Exception e) {
        }

        if (section_rows_fragment != null && fragment != null && (fragment instanceof SectionFragment || fragment instanceof ViewPagerFragment)) {
            requestFocusItems();
            if (isSearchIconClicked) {
                isSearchIconClicked = false;
            }
            hideShowFragment(true);
        }
        PreferenceUtils preferenceUtils = PreferenceUtils.instance(mActivity);

        // Timed reload. For example, if data loaded at minute 0 and the fragment resumes at minute
        // 16, then 16 ≥ 15 and the selected row is saved first. When the reload preference is set,
        // this branch skips its own reload because the block below reloads anyway, so the page
        // does not load twice.
        if (mRowsFragment != null && dataLoadTime > 0) {
            if ((System.currentTimeMillis() - dataLoadTime) >= INTERVAL) {
                lastSelectedRowIndex = mRowsFragment.getSelectedPosition();
                if (!preferenceUtils.getBooleanPreference("pref_key_reload_data"))
                    reloadData();
            }
        }
        // An external request to reload on next resume. The flag is cleared after one reload.
        if (preferenceUtils.getBooleanPreference("pref_key_reload_data")) {
            reloadData();
            preferenceUtils.setBooleanPreference("pref_key_reload_data", false);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels any pending focus request so it cannot run against views that are being
        // destroyed.
        requestHandler.removeCallbacks(requestFocusRunnable);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After sign-in, sign-up or sign-out, the page is rebuilt only when the result is -1, the
        // value of Activity.RESULT_OK.
        if (requestCode == Constants.REQUEST_CODE_SIGN_IN || requestCode == Constants.REQUEST_CODE_SIGN_UP || requestCode == Constants.REQUEST_CODE_SIGN_OUT) {
            if (resultCode == -1) {
                reloadData();
            }
        }
    }

    /**
     * Selects the menu row at the position loadRows gave it: 1 when a banner row sits above it,
     * otherwise 0.
     */
    public void requestFocusMenuRow() {
        if (hasMenuRow) {
            if (banners != null && hasBannerRow) {
                mRowsFragment.setSelectedPosition(1, false);
            } else {
                mRowsFragment.setSelectedPosition(0, false);
            }
        }
    }

    public void requestFocusItems() {
        // Removing first merges repeated calls into a single pending focus run.
        requestHandler.removeCallbacks(requestFocusRunnable);
        requestHandler.post(requestFocusRunnable);
    }

    /**
     * Resets every piece of load state that loadRows and loadHomeRows depend on, then loads again.
     * mPageDataList is not cleared here, so makeAPIRequest rebuilds rows from the stored page data
     * instead of fetching page content again.
     */
    private void reloadData() {
        showProgress(true);
        isMenuRowAdded = false;
        hasBannerRow = false;
        hasMenuRow = false;
        processSectionData = false;
        HEADER_ID = 0;
        listRows.clear();
        loadMoreSections.clear();
        loadMore = false;
        COUNTER_HOME_API_CALL = 0;
        // The adapter must be cleared before makeAPIRequest, together with the count of rows
        // that loadRows has handled.
        loadedRowCount = 0;
        mRowsAdapter.clear();
        makeAPIRequest();
        dataLoadTime = System.currentTimeMillis();

        if (action_sign_in != null) {
            if (OttSDK.getInstance().getPreferenceManager().getLoggedUser() != null) {
                action_sign_in.setVisibility(View.INVISIBLE);
            } else {
                action_sign_in.setVisibility(View.VISIBLE);
            }
        }
    }

    private void getBundleData() {
        // With no arguments, every field keeps its default. In particular, showTopView stays false
        // and no header is added.
        if (mBundle == null) return;
        if (mBundle.containsKey(Constants.SCREEN_SOURCE)) {
            this.sourceScreen = mBundle.getString(Constants.SCREEN_SOURCE);
        }
        this.title = mBundle.getString(Constants.TITLE);
        this.showTopView = true;

        if (mBundle.containsKey(Constants.MENU_ITEM_CODE)) {
            this.targetPage = mBundle.getString(Constants.MENU_ITEM_CODE);
            if (sourceScreen != null && !sourceScreen.isEmpty()) {
                // Example: source "Home" with title "Movies" gives "Home>Movies". The breadcrumb
                // is built only when a menu item code is supplied.
                sourceScreenBuilder.append(sourceScreen).append(">").append(title);
            } else {
                sourceScreenBuilder.append(title);
            }
        }
        if (mBundle.containsKey(Constants.PAGE_DATA)) {
            mPageDataList = mBundle.getParcelableArrayList(Constants.PAGE_DATA);
        }
        if (mBundle.containsKey(Constants.PAGE_TYPE)) {
            pageType = mBundle.getString(Constants.PAGE_TYPE);
        }
        if (mBundle.containsKey(Constants.BANNER_DATA)) {
            mBannerList = mBundle.getParcelableArrayList(Constants.BANNER_DATA);
        }
        if (mBundle.containsKey(Constants.TABS_INFO)) {
            mTabsInfo = mBundle.getParcelable(Constants.TABS_INFO);
            // When tabs are shown, the top header is suppressed. The item code chooses which tab's
            // section codes the Details branch of createListRows keeps.
            if (mTabsInfo != null && mTabsInfo.getShowTabs()) {
                showTopView = false;
                code = mBundle.getString(Constants.ITEM_CODE);
            }
        }
    }


    private void initFragment(View view) {

        initBasicViews(view);
        // Header layouts are added to the root view, so they are drawn over the rows container.
        frameLayout = (FrameLayout) view.getRootView();
        section_rows_fragment = view.findViewById(R.id.section_rows_fragment);
        if ("viewlistfiretv".equalsIgnoreCase("sevenstar")) {
            section_rows_fragment.setPadding(0, (int) 30, 0, 0);
        }
        addHeaderView(view);

        FragmentManager fm = getChildFragmentManager();
        // After a recreation, the existing child rows fragment is reused so that a second one is
        // not added to the container.
        if (fm.findFragmentById(R.id.section_rows_fragment) == null) {
            mRowsFragment = new RowsSupportFragment();
            fm.beginTransaction().replace(R.id.section_rows_fragment, mRowsFragment).commit();
        } else {
            mRowsFragment = (RowsSupportFragment) fm.findFragmentById(R.id.section_rows_fragment);
        }
        mRowsFragment.setOnItemViewSelectedListener(mOnItemViewSelectedListener);
        mRowsFragment.setOnItemViewClickedListener(mOnItemViewClickedListener);
        mRowsFragment.setExpand(true);
        // Focused cards zoom by the small factor, and row shadows are turned off.
        ListRowPresenter presenter = new ListRowPresenter(FocusHighlight.ZOOM_FACTOR_SMALL);
        presenter.setShadowEnabled(false);
        mRowsAdapter = new ArrayObjectAdapter(presenter);
        mRowsFragment.setAdapter(mRowsAdapter);
        showProgress(true);
    }

    @SuppressLint("SetTextI18n")
    private void addHeaderView(View view) {
        // The home page gets a search bar and a sign-in button. Every other page gets a title bar
        // with a search icon. Nothing is added when showTopView is false.
        if (mActivity != null && showTopView) {
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            if (targetPage.equalsIgnoreCase("home")) {
                frameLayout.addView(inflater.inflate(R.layout.header_layout_home_search, frameLayout, false));
                top_view = view.findViewById(R.id.top_search_view);
                ImageView search_icon = view.findViewById(R.id.search_icon);
                TextView search_hint = view.findViewById(R.id.search_hint);
                final Resources res = getResources();
                final int search_hover_text_color = res.getColor(R.color.search_hover_text_color);
                final int search_text_color = res.getColor(R.color.search_text_color);
                search_icon.setBackgroundResource(R.drawable.ic_search_static);
                // Swaps the icon drawable and the hint colour as focus enters and leaves the
                // search icon.
                search_icon.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            search_icon.setBackgroundResource(R.drawable.ic_search_hover);
                            search_hint.setTextColor(search_hover_text_color);
                        } else {
                            search_icon.setBackgroundResource(R.drawable.ic_search_static);
                            search_hint.setTextColor(search_text_color);
                        }
                    }
                });
                search_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The rows are hidden before search opens. onResume clears
                        // isSearchIconClicked and shows the rows again once this fragment is back.
                        hideShowFragment(false);
                        isSearchIconClicked = true;
                        NavigationUtils.navigateToSearch(getActivity());
                    }
                });

                action_sign_in = view.findViewById(R.id.action_sign_in);
                if (!"viewlistfiretv".equalsIgnoreCase("sevenstar") && OttSDK.getInstance().getPreferenceManager().getLoggedUser() == null) {
                    action_sign_in.setVisibility(View.VISIBLE);
                } else {
                    action_sign_in.setVisibility(View.INVISIBLE);
                }
                action_sign_in.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NavigationUtils.navigateToSignIn(getActivity(), ScreenType.SIGNIN.getValue());
                    }
                });
            } else {
                frameLayout.addView(inflater.inflate(R.layout.header_layout_screen_title, frameLayout, false));
                // A title of "catchup" in any letter case is shown as "CATCH-UP". Other titles are
                // shown in upper case.
                if (title.equalsIgnoreCase("catchup")) {
                    ((TextView) view.findViewById(R.id.screenTitle)).setText("CATCH-UP".toUpperCase());
                } else {
                    ((TextView) view.findViewById(R.id.screenTitle)).setText(title.toUpperCase());
                }

                top_view = view.findViewById(R.id.screen_title_view);
                setSearchIcon(view);
            }
            top_view.setVisibility(View.VISIBLE);
        }
    }

    private void makeAPIRequest() {
        // When the SDK is not started yet, it is initialised first and the page load runs in the
        // success callback. Otherwise the page load runs at once. Both paths choose between
        // fetching page content and reusing mPageDataList in the same way.
        if (OttSDK.sInstance == null) {
            OttSDK.init(mActivity, ClientConfiguration.DEVICE_ID, UiUtils.getTenantBuildType(), new OttSDK.OttSDKCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    mOttSDK = OttSDK.getInstance();
                    if (mPageDataList == null) {
                        getPageContentByTarget();
                    } else {
                        createListRows(mPageDataList);
                    }
                }

                @Override
                public void onFailure(com.evberen.ottsdk.model.Error error) {
                    showProgress(false);
                    // On a start-up failure, Retry repeats the whole request, including SDK
                    // initialisation.
                    showBaseErrorLayout(true, error.getMessage(), "", new ErrorCallback() {
                        @Override
                        public void onRetryClicked() {
                            showErrorView(false);
                            showProgress(true);
                            makeAPIRequest();
                        }
                    });
                }

                @Override
                public void onProgressChanged(double progress) {
                }
            });
            OttSDK.setLogEnabled(false);
        } else {
            mOttSDK = OttSDK.getInstance();
            if (mPageDataList == null) {
                getPageContentByTarget();
            } else {
                createListRows(mPageDataList);
            }
        }
        // Records when the request started, not when data arrived, because initialisation and
        // fetching finish asynchronously.
        dataLoadTime = System.currentTimeMillis();
    }

    /**
     * Puts the banner row at the front of listRows. It prefers `banners`, which createListRows has
     * already set from mBannerList when that list is non-empty. loadHomeRows is called even when
     * there are no banners, so the home counter still advances.
     */
    private void requestBanners(List<Banner> bannerList, List<Banner> mBannerList) {

        if (isAdded() && bannerList != null && bannerList.size() > 0) {
            HeaderItemWithControls headerItem = new HeaderItemWithControls(HEADER_ID++, "banner", Constants.BANNER_HEADER_CODE, PosterType.BANNER.getValue(), null);
            ListRowWithControls listRow = new ListRowWithControls(headerItem, banners);
            if (listRows.size() == 0) {
                listRows.add(listRow);
            } else {
                listRows.add(0, listRow);
            }
        } else if (isAdded() && mBannerList != null && mBannerList.size() > 0) {
            HeaderItemWithControls headerItem = new HeaderItemWithControls(HEADER_ID++, "banner", Constants.BANNER_HEADER_CODE, PosterType.BANNER.getValue(), null);
            ListRowWithControls listRow = new ListRowWithControls(headerItem, mBannerList);
            if (listRows.size() == 0) {
                listRows.add(listRow);
            } else {
                listRows.add(0, listRow);
            }
        }
        loadHomeRows();
    }

    /**
     * Builds the menu row from the SDK menu list plus an appended "Settings" entry. The flag is
     * set first, so the row and its loadHomeRows call happen once per load.
     */
    private void requestMenus() {
        if (!isMenuRowAdded) {
            isMenuRowAdded = true;
            // Returning here skips loadHomeRows, so in this case the home counter does not
            // advance.
            if (!isAdded()) return;
            if (mActivity != null) {
                try {
                    List<Menu> menus = mOttSDK.getApplicationManager().getMenuList();
                    Menu resetPasswordMenu = new Menu();
                    resetPasswordMenu.setDisplayText("Settings");
                    resetPasswordMenu.setCode("Settings");
                    menus.add(resetPasswordMenu);

                    if (menus.size() > 0) {
                        HeaderItemWithControls headerItem = new HeaderItemWithControls(HEADER_ID++, Constants.APP_ITEM_HEADER_CODE, Constants.APP_ITEM_HEADER_CODE, PosterType.MENU_POSTER.getValue(), null);
                        ListRowWithControls listRow = new ListRowWithControls(headerItem, menus);
                        listRows.add(listRow);
                    }
                } catch (Exception e) {
                    // The exception is only logged. loadHomeRows below still runs, so the home
                    // counter keeps counting.
                    e.printStackTrace();
                }
            }
            loadHomeRows();
        }
    }

    private void getPageContentByTarget() {
        // listRows is kept while load-more sections are pending, and cleared otherwise.
        if (!loadMore) listRows.clear();
        if (mOttSDK != null) {
            mOttSDK.getMediaManager().getPageContent(targetPage, new MediaCatalogManager.MediaCatalogCallback<ContentPage>() {
                @Override
                public void onSuccess(ContentPage response) {
                    // Page data, tabs, banners and page type are stored before createListRows,
                    // because createListRows and its helpers read these fields rather than the
                    // response.
                    mPageDataList = response.getPageData();
                    mTabsInfo = response.getTabsInfo();
                    mTabsList = mTabsInfo.getTabs();
                    mBannerList = response.getBanners();
                    pageType = response.getPageInfo().getPageType();
                    createListRows(response.getPageData());
                }

                @Override
                public void onFailure(com.evberen.ottsdk.model.Error error) {
                    // On failure, Retry goes through reloadData so that all counters and flags are
                    // reset first.
                    listRows.clear();
                    showProgress(false);
                    showBaseErrorLayout(true, error.getMessage(), "", new ErrorCallback() {
                        @Override
                        public void onRetryClicked() {
                            showErrorView(false);
                            reloadData();
                        }
                    });
                }
            });
        }
    }

    /**
     * On the home page, banner and menu entries are queued before the section rows. The page type
     * decides which sections become rows. The final loadHomeRows call is the third one on home. At
     * that point the earlier loadRows call has already handled every entry, so that pass adds
     * nothing new.
     */
    private void createListRows(List<PageData> pageDataList) {
        mPageDataList = pageDataList;
        if (targetPage.equalsIgnoreCase("home")) {
            if (mBannerList != null && mBannerList.size() > 0) {
                banners = mBannerList;
            }
            requestBanners(banners, mBannerList);
            requestMenus();
        }

        if (pageType != null) {
            PageType type = PageType.getType(pageType);
            // Only Content and Details pages add section rows. For any other type, only the home
            // banner and menu entries, if any, are built.
            switch (type) {
                case Content: {
                    int size = pageDataList.size();
                    for (int i = 0; i < size; i++) {
                        // Only panes of type "section" become rows, and they keep their order in
                        // the page data.
                        if (pageDataList.get(i).getPaneType().equalsIgnoreCase("section")) {
                            createSingleListRow(i);
                        }
                    }
                    processSectionData = true;
                    loadRows();
                }
                break;

                case Details: {
                    List<String> sectionCodes = new ArrayList<>();
                    // The Details branch keeps only the sections listed by the tab whose code
                    // matches. With no item code or no tab info, the list stays empty and no
                    // section rows are built.
                    if (code != null && !(code.isEmpty()) && mTabsInfo != null) {
                        List<Tabs> tabs = mTabsInfo.getTabs();
                        int tabsSize = tabs.size();
                        for (int l = 0; l < tabsSize; l++) {
                            if (code.equalsIgnoreCase(tabs.get(l).getCode())) {
                                sectionCodes = tabs.get(l).getSectionCodes();
                                break;
                            }
                        }
                    }
                    int size = pageDataList.size();
                    for (int j = 0; j < size; j++) {
                        if (pageDataList.get(j).getPaneType().equalsIgnoreCase("section")) {
                            // Each match adds a row, so a code that appears twice in sectionCodes
                            // gives that section two rows.
                            for (int k = 0; k < sectionCodes.size(); k++) {
                                if (pageDataList.get(j).getSection().getSectionInfo().getCode().equalsIgnoreCase(sectionCodes.get(k))) {
                                    createSingleListRow(j);
                                }
                            }
                        }
                    }
                    processSectionData = true;
                    loadRows();
                }
                break;
            }
        }
        loadHomeRows();
    }

    /**
     * Makes one row from a section's cards. The first card's type becomes the header type, and
     * loadRows uses it to choose a layout. A section with no cards but more data is queued for
     * load-more. A section with no cards and no more data is dropped.
     */
    private void createSingleListRow(int i) {
        Section section = mPageDataList.get(i).getSection();
        List<Card> cards = section.getSectionData().getCards();
        if (cards.size() > 0) {
            Section.SectionInfo info = section.getSectionInfo();
            Section.SectionControls controls = section.getSectionControls();
            HeaderItemWithControls headerItem = new HeaderItemWithControls(HEADER_ID++, info.getName(), targetPage, cards.get(0).getCardType(), controls);
            ListRowWithControls listRow = new ListRowWithControls(mPageDataList.get(i).getPaneType(), headerItem, cards);
            listRows.add(listRow);
        } else if (section.getSectionData().getHasMoreData()) {
            loadMore = true;
            loadMoreSections.add(mPageDataList.get(i).getSection());
        }
    }

    // Requests at most MAX_SECTIONS of the pending sections at a time.
    private void processLoadMoreSections() {
        // Example: with 6 pending, count stays 4 and loadMore stays true. With 3 pending, count
        // becomes 3 and loadMore becomes false. Codes are joined with a trailing comma, for
        // example "a,b,c,". With nothing pending, no request is sent.
        String sectionCodes = "";
        int size = loadMoreSections.size();
        int count = MAX_SECTIONS;
        if (size < 4) {
            count = loadMoreSections.size();
            loadMore = false;
        } else {
            loadMore = true;
        }
        for (int i = 0; i < count; i++) {
            sectionCodes = sectionCodes.concat(loadMoreSections.get(i).getSectionInfo().getCode() + ",");
        }
        if (!sectionCodes.isEmpty()) {
            requestLoadMoreSectionData(sectionCodes);
        }
    }

    private void requestLoadMoreSectionData(String sectionCodes) {
        // Sends the batched section codes together with the user's saved filters from
        // getFiltersParameter.
        mOttSDK.getMediaManager().getPageSectionContent(targetPage, sectionCodes, -1, 10, null, getFiltersParameter(), new MediaCatalogManager.MediaCatalogCallback<List<Section.SectionData>>() {
            @Override
            public void onSuccess(List<Section.SectionData> otherSectionList) {
                int size = otherSectionList.size();
                if (size > 0) {
                    Section section = new Section();
                    for (int i = 0; i < size; i++) {
                        Section.SectionData sectionData = otherSectionList.get(i);
                        section.setSectionData(sectionData);
                        // Each returned section is matched to a pending section by position. The
                        // i-th result takes its name and controls from loadMoreSections entry i,
                        // so the results must come back in the order requested.
                        if (loadMoreSections.size() > 0) {
                            List<Card> cards = sectionData.getCards();
                            if (cards.size() > 0) {
                                HeaderItemWithControls headerItem = new HeaderItemWithControls(HEADER_ID++, loadMoreSections.get(i).getSectionInfo().getName(), targetPage, cards.get(0).getCardType(), loadMoreSections.get(i).getSectionControls());
                                ListRowWithControls listRow = new ListRowWithControls("section", headerItem, cards);
                                listRows.add(listRow);
                            }
                        }
                    }
                    // Removes one pending entry per result. For example, 4 requested and 4
                    // returned removes the first 4, and the next batch starts after them.
                    loadMoreSections.subList(0, otherSectionList.size()).clear();
                    processSectionData = true;
                    loadRows();
                } else {
                    // An empty result still removes up to one batch, so the same codes are not
                    // requested again.
                    loadMoreSections.subList(0, Math.min(MAX_SECTIONS, loadMoreSections.size())).clear();
                    processSectionData = true;
                }
            }

            @Override
            public void onFailure(com.evberen.ottsdk.model.Error error) {
                // Paging is re-enabled but pending sections are kept, so the next trigger requests
                // the same batch. The error layout is shown only when no rows are on screen.
                processSectionData = true;
                showProgress(false);
                if (mRowsAdapter.size() < 1) {
                    showBaseErrorLayout(true, error.getMessage(), "", new ErrorCallback() {
                        @Override
                        public void onRetryClicked() {
                            showErrorView(false);
                            reloadData();
                        }
                    });
                }
            }
        });
    }

    // Rows are shown once banners, menus and page content have all been processed.
    private synchronized void loadHomeRows() {
        // Synchronized so that each call is counted once. The counter must equal the total
        // exactly, so a fourth call in the same load does not run loadRows again.
        COUNTER_HOME_API_CALL++;
        if (COUNTER_HOME_API_CALL == TOTAL_HOME_API_CALLS) {
            loadRows();
        }
    }

    private void loadRows() {
        // Rows are added one step at a time. Each pass starts after the listRows entries already
        // handled, including any that failed. The count must be reset whenever listRows is
        // cleared, or new rows will be skipped.
        int i = loadedRowCount;
        while (i < listRows.size()) {
            try {
                ListRowWithControls listRow = listRows.get(i);
                // Only content rows use this titled header. The banner and menu rows are added
                // with a null header.
                HeaderItem headerItem = new HeaderItem(listRow.getHeaderItem().getName());
                // The layout is chosen from the header type. A menu row goes below the banner, or
                // at the top when there is no banner. Only the first banner row is added, always
                // at position 0. All content poster types are appended at the end, with view-all
                // taken from the row's controls. Other types add no row but are still counted as
                // handled.
                switch (PosterType.getPosterType(listRow.getHeaderItem().getType())) {
                    case MENU_POSTER: {
                        if (hasBannerRow) {
                            mRowsAdapter.add(1, new ListRow(listRow.getHeaderItem().getId(), null, new RowAdapterFactory(mActivity).getRowAdapter(listRow).createListRowAdapter(false)));

                        } else {
                            mRowsAdapter.add(0, new ListRow(listRow.getHeaderItem().getId(), null, new RowAdapterFactory(mActivity).getRowAdapter(listRow).createListRowAdapter(false)));
                        }
                        hasMenuRow = true;
                    }
                    break;
                    case BANNER: {
                        if (!hasBannerRow) {
                            mRowsAdapter.add(0, new ListRow(listRow.getHeaderItem().getId(), null, new RowAdapterFactory(mActivity).getRowAdapter(listRow).createListRowAdapter(false)));
                            hasBannerRow = true;
                        }
                    }
                    break;
                    case BAND_POSTER:
                    case CONTENT_POSTER:
                    case ICON_POSTER:
                    case BOX_POSTER:
                    case INFO_POSTER:
                    case PINUP_POSTER:
                    case LIVE_POSTER:
                    case ROLLER_POSTER:
                    case SHEET_POSTER:
                    case COMMON_POSTER: {
                        // If a content row's controls are missing, the exception is caught below
                        // and the row is skipped.
                        mRowsAdapter.add(new ListRow(listRow.getHeaderItem().getId(), headerItem, new RowAdapterFactory(mActivity).getRowAdapter(listRow).createListRowAdapter(listRow.getHeaderItem().getControls().getShowViewAll())));
                    }
                    break;
                }
                i++;
            } catch (Exception ex) {
                ex.printStackTrace();
                i++;

            }
        }
        loadedRowCount = i;

        showProgress(false);
        // Focus is requested when the fragment is visible and either on top or showing a Details
        // page.
        if (fragmentVisibility && (mActivity != null && ((MainActivity) mActivity).isThisTopFragment(this) || (pageType != null && pageType.equals(PageType.Details.getValue())))) {
            requestFocusItems();
        }
        try {
            // The rows container is shown again if it was hidden while this fragment is on top.
            if (mActivity != null && ((MainActivity) mActivity).isThisTopFragment(this) && (section_rows_fragment.getVisibility() != View.VISIBLE)) {
                section_rows_fragment.setVisibility(View.VISIBLE);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * The top header is shown only while the first row is selected or the adapter is empty. For
     * example, selecting row 2 hides it.
     */
    private void updateTopHeaderVisibility() {
        int selectedRowIndex = mRowsFragment != null ? mRowsFragment.getSelectedPosition() : -1;
        if (top_view != null) {
            top_view.setVisibility((selectedRowIndex > 0 && mRowsAdapter != null && mRowsAdapter.size() != 0) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Search click for the title-bar header. It hides the rows before opening search, the same way
     * the home search icon does.
     */
    public void setSearchIcon(View view) {
        ImageView search = view.findViewById(R.id.search_icon);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideShowFragment(false);
                isSearchIconClicked = true;
                NavigationUtils.navigateToSearch(getActivity());
            }
        });
    }

    /**
     * Showing takes effect at once, but only for the top fragment. Hiding makes the header
     * invisible at once, while the rows container is hidden and made non-focusable 100 ms later.
     */
    public final void hideShowFragment(boolean flag) {
        fragmentVisibility = flag;
        if (flag && mActivity != null && ((MainActivity) mActivity).isThisTopFragment(this)) {
            if (section_rows_fragment != null) {
                section_rows_fragment.setVisibility(View.VISIBLE);
                section_rows_fragment.setFocusable(true);
            }
            updateTopHeaderVisibility();
        } else {
            if (section_rows_fragment != null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        section_rows_fragment.setVisibility(View.GONE);
                        section_rows_fragment.setFocusable(false);
                    }
                }, 100);
            }
            if (top_view != null) {
                top_view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Builds one "key:code,code" group per saved filter type, joined by ";". Example: genre [a, b]
     * and lang [x] give "genre:a,b;lang:x". The group order follows the HashMap's iteration order.
     * A type with no items gives "key:".
     */
    private String getFiltersParameter() {
        StringBuilder value = new StringBuilder();
        String filters = "";

        if (OttSDK.getInstance() != null) {
            HashMap<String, List<Filter.FilterItem>> filterCodesObjMap = OttSDK.getInstance().getPreferenceManager().getFiltersList();
            if ((filterCodesObjMap != null) && (filterCodesObjMap.size() > 0)) {
                for (Map.Entry<String, List<Filter.FilterItem>> entry : filterCodesObjMap.entrySet()) {
                    String param = entry.getKey() + ":";
                    StringBuilder builder = new StringBuilder();
                    for (int j = 0; j < entry.getValue().size(); j++) {
                        builder.append(entry.getValue().get(j).getCode());
                        builder.append(",");
                    }
                    value = new StringBuilder(builder.toString().endsWith(",") ? builder.substring(0, builder.length() - 1) : builder.toString());

                    filters += param + value + ";";
                }
            }
        }
        return filters.endsWith(";") ? filters.substring(0, filters.length() - 1) : filters;
    }

    /**
     * Clears Glide's disk cache and drops the stored page, tab and banner data. After this,
     * makeAPIRequest has to fetch page content again instead of reusing mPageDataList.
     */
    private void clearLocalData() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(mActivity).clearDiskCache();
                }
            });
        } catch (Exception e) {
        }

        if (mPageDataList != null) {
            mPageDataList.clear();
            mPageDataList = null;
        }
        if (mTabsInfo != null) {
            mTabsInfo = null;
        }
        if (mTabsList != null) {
            mTabsList = null;
        }
        if (mBannerList != null) {
            mBannerList.clear();
            mBannerList = null;
        }
    }

    /**
     * Uses the same rule as onResume: the sign-in button is visible only when the SDK reports no
     * logged-in user. Exceptions leave the button unchanged.
     */
    public void showLoginButton() {
        try {
            if (action_sign_in != null) {
                if (!"viewlistfiretv".equalsIgnoreCase("sevenstar")) {
                    if (OttSDK.getInstance().getPreferenceManager().getLoggedUser() == null) {
                        action_sign_in.setVisibility(View.VISIBLE);
                    } else {
                        action_sign_in.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

}

/*
 * Shows a section's cards in a leanback vertical grid. The cards come either from a ContentPage or
 * Section passed in the arguments, or from fetching the page at a header item's view-all path.
 * Arguments are read in onAttach, which fixes the screen type; onCreateView then builds the child
 * grid fragment, wires the listeners and loads the first page. Section data sets the poster type,
 * paging cursor and section code; loadContent then picks a presenter, appends cards to the adapter
 * and reveals the grid. Selecting an item near the end requests the next page through loadMoreAPI,
 * and apiCallInProgress keeps that to one request at a time.
 */
package com.dratatix.tvapp.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.VerticalGridSupportFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.BrowseFrameLayout;
import android.support.v17.leanback.widget.FocusHighlight;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v17.leanback.widget.VerticalGridPresenter;
import android.support.v17.leanback.widget.VerticalGridView;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratatix.tvapp.R;
import com.dratatix.tvapp.enums.PageType;
import com.dratatix.tvapp.enums.PosterType;
import com.dratatix.tvapp.ui.interfaces.ErrorCallback;
import com.dratatix.tvapp.ui.presenter.CommonPresenter;
import com.dratatix.tvapp.ui.presenter.ContentPresenter;
import com.dratatix.tvapp.ui.presenter.LiveCardPresenter;
import com.dratatix.tvapp.ui.presenter.PinUpPresenter;
import com.dratatix.tvapp.ui.presenter.RollerPresenter;
import com.dratatix.tvapp.ui.presenter.SheetPresenter;
import com.dratatix.tvapp.ui.widget.YuppTextView;
import com.dratatix.tvapp.ui.widget.helper.HeaderItemWithControls;
import com.dratatix.tvapp.util.Constants;
import com.dratatix.tvapp.util.NavigationUtils;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.ottsdk.model.Card;
import com.evberen.ottsdk.model.ContentPage;
import com.evberen.ottsdk.model.PageData;
import com.evberen.ottsdk.model.Section;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GridFragment extends BaseFragment {

    /**
     * Child grid fragment placed in grid_fragment_container; reused from the child fragment
     * manager when it already exists.
     */
    private VerticalGridSupportFragment mVerticalGridSupportFragment;
    /**
     * Created once per view by loadContent and nulled in onDestroyView; later pages are appended
     * to it, and its size drives paging and title visibility.
     */
    private ArrayObjectAdapter mAdapter;
    private PosterType mPosterType;
    private HeaderItemWithControls mHeaderItem;
    private Presenter mPresenter;
    /**
     * Captured by CustomVerticalGridPresenter whenever the grid is bound; focus handling and
     * loadContent act on it.
     */
    private VerticalGridView mVerticalGridView;
    private OttSDK mOttSDK;
    private ContentPage inputContentPage;
    private Section inputSectionData;
    private FrameLayout top_view, grid_fragment;
    private String title = "", subTitle = "";
    /**
     * Grid column count, 4 unless the poster type is ROLLER_POSTER, which setNumberOfColumns turns
     * into 6.
     */
    private int COLUMNS = 4;
    /**
     * Paging cursor passed to getPageSectionContent; -1 until section data or a loaded page
     * replaces it with the SDK's last index.
     */
    private int lastIndex = -1;
    /**
     * Flat adapter position of the selected card, written by the selection listener and stepped by
     * the left/right focus handling.
     */
    private int selectedItemIndex;
    private String sectionCode;
    /**
     * Page size for loadMoreAPI, set to five rows (5 * COLUMNS) once a poster type is known: 20
     * with 4 columns, 30 with 6.
     */
    private int MAX_ITEMS_COUNT;
    /**
     * Page path used for paging in SECTION_SCREEN mode: the ContentPage's path, or empty for a
     * bare Section.
     */
    private String targetPath;
    /**
     * Holds only the latest batch of cards to append, not the whole grid; once clearLocalData sets
     * it to null, loadContent skips appending.
     */
    private List contentItems = new ArrayList();
    private String navFromPath = "";
    private GridScreenType gridScreenType;
    /**
     * Guards makeAPIRequest and loadMoreAPI so a second request is ignored until a callback clears
     * it.
     */
    private boolean apiCallInProgress = false;
    private boolean isSearchIconClicked = false;
    /**
     * Starts true so a selection near the end can page before any load; replaced by the SDK's flag
     * on each load.
     */
    private boolean hasMoreData = true;
    private final Handler requestHandler = new Handler();
    /**
     * Posted from onResume and removed in onDestroy so it does not run after the fragment is
     * destroyed.
     */
    private final Runnable requestFocusRunnable = new Runnable() {
        @Override
        public void run() {
            if (mVerticalGridView != null) {
                mVerticalGridView.requestFocus();
            }
        }
    };


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Arguments are read here, before onCreateView, because initFragment and requestContent
        // depend on the title, subtitle and gridScreenType set from them.
        requestArguments(getArguments());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grid, container, false);
        mOttSDK = OttSDK.getInstance();
        initBasicViews(view);
        // The progress indicator stays up until loadContent or an error path hides it.
        showProgress(true);
        initFragment(view);
        setupEventListener();
        requestContent(false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Fragment fragment = null;
        try {
            // Lookup failures, such as a missing activity, are swallowed; fragment then stays null
            // and the restore step below is skipped.
            fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
        } catch (Exception ignored) {

        }
        // Restores the grid hidden by the search icon only when a GridFragment occupies
        // main_browse_fragment, then refocuses the grid on a later pass of the main looper.
        if (grid_fragment != null && fragment != null && fragment instanceof GridFragment) {
            hideShowFragment(true);
            requestHandler.post(requestFocusRunnable);
        }
        if (isSearchIconClicked) {
            isSearchIconClicked = false;
        }
        BrowseFrameLayout customFrameLayout = Objects.requireNonNull(getView()).findViewById(R.id.grid_frame);
        // Left and right step the selection one flat position at a time, so moving right from the
        // last column lands on the first card of the next row. At index 0 or the last item the
        // focused view is returned so focus stays put. Returning null for up and down leaves
        // BrowseFrameLayout to its default focus search.
        customFrameLayout.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public View onFocusSearch(View focused, int direction) {
                if (direction == View.FOCUS_LEFT) {
                    if (selectedItemIndex > 0) {
                        mVerticalGridView.setSelectedPositionSmooth(--selectedItemIndex);
                        return mVerticalGridView;
                    } else {
                        return focused;
                    }
                } else if (direction == View.FOCUS_RIGHT) {
                    if (selectedItemIndex < mAdapter.size() - 1) {
                        mVerticalGridView.setSelectedPositionSmooth(++selectedItemIndex);
                        return mVerticalGridView;
                    } else {
                        return focused;
                    }
                }
                return null;
            }
        });
    }

    @Override
    public void onDestroy() {
        // The pending focus request is dropped before local data is cleared.
        requestHandler.removeCallbacks(requestFocusRunnable);
        clearLocalData();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Called here as well as in onDestroy; the null check in clearLocalData makes the second
        // call a no-op. Dropping mAdapter makes the next view build a fresh adapter for its grid.
        clearLocalData();
        mAdapter = null;
    }

    private void clearLocalData() {
        if (contentItems != null) {
            contentItems.clear();
            contentItems = null;
        }
    }

    private void initFragment(View view) {
        top_view = view.findViewById(R.id.screen_title_view);
        grid_fragment = view.findViewById(R.id.grid_fragment_container);
        YuppTextView screenTitle = view.findViewById(R.id.screenTitle);
        TextView screenSubTitle = view.findViewById(R.id.screen_subtitle);
        setSearchIcon(view);
        if (!title.isEmpty()) {
            screenTitle.setText(title);
        }
        if (!subTitle.isEmpty()) {
            screenSubTitle.setText(subTitle);
            screenSubTitle.setVisibility(View.VISIBLE);
        } else {
            screenSubTitle.setVisibility(View.GONE);
        }
        // On recreation the child manager already holds the grid fragment, so it is reused rather
        // than a second one being added.
        if (getChildFragmentManager().findFragmentById(R.id.grid_fragment_container) == null) {
            mVerticalGridSupportFragment = new VerticalGridSupportFragment();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.grid_fragment_container, mVerticalGridSupportFragment).commit();
        } else {
            mVerticalGridSupportFragment = (VerticalGridSupportFragment)
                    getChildFragmentManager().findFragmentById(R.id.grid_fragment_container);
        }
        // In view-all mode the header's type gives a provisional poster type so columns can be set
        // before data arrives; setSectionData later replaces it with the first card's type.
        if (mHeaderItem != null)
            mPosterType = PosterType.getPosterType(mHeaderItem.getType());
        setNumberOfColumns();
    }


    /**
     * Picks the screen mode from the type of the SECTIONDATA parcelable. A HeaderItemWithControls
     * means the content must be fetched (SECTION_VIEW_ALL), while a ContentPage or Section already
     * carries the cards (SECTION_SCREEN). Missing keys keep the field defaults.
     */
    private void requestArguments(Bundle bundle) {
        if (bundle != null) {
            if (bundle.containsKey(Constants.TITLE)) {
                title = bundle.getString(Constants.TITLE);
            }
            if (bundle.containsKey(Constants.SUBTITLE)) {
                subTitle = bundle.getString(Constants.SUBTITLE);
            }
            if (bundle.containsKey(Constants.NAV_FROM_PATH)) {
                navFromPath = bundle.getString(Constants.NAV_FROM_PATH);
            }
            if (bundle.containsKey(Constants.SECTIONDATA)) {
                Parcelable object = bundle.getParcelable(Constants.SECTIONDATA);
                if (object instanceof HeaderItemWithControls) {
                    gridScreenType = GridScreenType.SECTION_VIEW_ALL;
                    mHeaderItem = (HeaderItemWithControls) object;
                } else if (object instanceof ContentPage) {
                    gridScreenType = GridScreenType.SECTION_SCREEN;
                    inputContentPage = (ContentPage) object;
                } else if (object instanceof Section) {
                    gridScreenType = GridScreenType.SECTION_SCREEN;
                    inputSectionData = (Section) object;
                }
            }
        }

    }

    /**
     * A first load fetches the page (view-all) or parses the passed data (section screen); a
     * load-more pages through loadMoreAPI with the stored section code and path.
     */
    private void requestContent(boolean isLoadMore) {
        switch (gridScreenType) {
            case SECTION_VIEW_ALL:
                if (isLoadMore) {
                    // Uses the code from loaded section data once it is known, else the header
                    // item's code, and pages against the header's view-all target path.
                    loadMoreAPI(sectionCode == null ? mHeaderItem.getCode() : sectionCode, mHeaderItem.getControls().getViewAllTargetPath());
                } else {
                    makeAPIRequest();
                }
                break;
            case SECTION_SCREEN:
                if (isLoadMore) {
                    // A null code or path is passed to the SDK as an empty string.
                    loadMoreAPI(sectionCode != null ? sectionCode : "", targetPath != null ? targetPath : "");
                } else {
                    // Parsing runs 400 ms later on the main looper, and the isAdded check drops it
                    // if the fragment was removed meanwhile. A ContentPage argument takes
                    // precedence over a Section.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            apiCallInProgress = false;
                            if (!isAdded()) {
                                return;
                            }
                            if (inputContentPage != null) {
                                if (setDataFromContentPage(inputContentPage)) {
                                    setNumberOfColumns();
                                    loadContent();
                                }
                            } else if (setDataFromSectionData(inputSectionData)) {
                                setNumberOfColumns();
                                loadContent();
                            }
                        }
                    }, 400);

                }
                break;
            default:
                break;

        }
    }

    /**
     * Fetches the page at the header's view-all path. Only a page whose type maps to PageType.List
     * is shown; any other type gets a "no page" error with a retry. The success path acts only
     * while the fragment is added, so a removed fragment ignores the result.
     */
    private void makeAPIRequest() {
        if (!apiCallInProgress) {
            if (mOttSDK == null) {
                mOttSDK = OttSDK.getInstance();
            }
            apiCallInProgress = true;
            mOttSDK.getMediaManager().getPageContent(mHeaderItem.getControls().getViewAllTargetPath(), new MediaCatalogManager.MediaCatalogCallback<ContentPage>() {
                @Override
                public void onSuccess(ContentPage contentPage) {
                    if (isAdded()) {
                        if (PageType.getType(contentPage.getPageInfo().getPageType()) == PageType.List) {
                            if (setDataFromContentPage(contentPage)) {
                                setNumberOfColumns();
                                loadContent();
                            }
                        } else {
                            showProgress(false);
                            showBaseErrorLayout(true, getString(R.string.no_page), "", new ErrorCallback() {
                                @Override
                                public void onRetryClicked() {
                                    // Clears the flag before retrying so the guard in
                                    // makeAPIRequest lets the new request through.
                                    apiCallInProgress = false;
                                    makeAPIRequest();
                                }
                            });
                        }
                        apiCallInProgress = false;
                    }
                }

                @Override
                public void onFailure(com.evberen.ottsdk.model.Error error) {
                    // Cleared before the isAdded check so a failed request does not block later
                    // ones.
                    apiCallInProgress = false;
                    if (isAdded()) {
                        showProgress(false);
                        showBaseErrorLayout(true, getString(R.string.content_not_found), "", new ErrorCallback() {
                            @Override
                            public void onRetryClicked() {
                                makeAPIRequest();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Uses the first PageData whose pane type is "section", ignoring case, and returns false
     * without any error UI when there is none. Example: pane types [banner, section, section] pick
     * index 1. If that section has cards, it stores them and keeps the page path for paging; if it
     * has none, it shows the not-found error and returns false.
     */
    private boolean setDataFromContentPage(ContentPage contentPage) {
        List<PageData> sectionDataList = contentPage.getPageData();
        int index = -1;
        for (int i = 0, size = sectionDataList.size(); i < size; i++) {
            String paneType = sectionDataList.get(i).getPaneType();
            if (paneType.equalsIgnoreCase("section")) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return false;
        }
        if (sectionDataList.get(index).getSection().getSectionData().getCards().size() > 0) {
            setSectionData(sectionDataList.get(index).getSection());
            targetPath = contentPage.getPageInfo().getPath();
            return true;
        } else {
            showProgress(false);
            showBaseErrorLayout(true, getString(R.string.content_not_found), "", new ErrorCallback() {
                @Override
                public void onRetryClicked() {
                    // Retry re-parses the passed ContentPage, or refetches in view-all mode.
                    if (inputContentPage != null) {
                        setDataFromContentPage(inputContentPage);
                    } else {
                        makeAPIRequest();
                    }
                }
            });
            return false;
        }
    }

    /**
     * Same contract for a bare Section: true when it has cards, otherwise an error with retry and
     * false. targetPath becomes empty because a Section carries no page path.
     */
    private boolean setDataFromSectionData(Section sectionData) {
        if (sectionData.getSectionData().getCards().size() > 0) {
            setSectionData(sectionData);
            targetPath = "";
            return true;
        } else {
            showProgress(false);
            showBaseErrorLayout(true, getString(R.string.content_not_found), "", new ErrorCallback() {
                @Override
                public void onRetryClicked() {
                    if (inputSectionData != null)
                        setDataFromSectionData(inputSectionData);
                }
            });
            return false;
        }
    }

    /**
     * Expects at least one card, which both callers check first. The first card's type decides the
     * poster type for the whole grid, and the cursor, more-data flag and section code stored here
     * feed loadMoreAPI.
     */
    private void setSectionData(Section sectionData) {
        Section.SectionData sectionItem = sectionData.getSectionData();
        mPosterType = PosterType.getPosterType(((Card) sectionItem.getCards().get(0)).getCardType());
        contentItems = sectionItem.getCards();
        lastIndex = sectionItem.getLastIndex();
        hasMoreData = sectionItem.getHasMoreData();
        sectionCode = sectionData.getSectionInfo().getCode();
    }

    /**
     * Requests up to MAX_ITEMS_COUNT cards from lastIndex and uses only the first returned
     * SectionData. Its cards replace contentItems, so loadContent appends just the new batch, and
     * its last index and more-data flag advance the cursor. An empty result or a failure only
     * clears the in-progress flag and leaves hasMoreData as it was, so a later selection can try
     * again.
     */
    private void loadMoreAPI(String sectionCode, String targetPath) {
        if (!apiCallInProgress) {
            if (mOttSDK == null) {
                mOttSDK = OttSDK.getInstance();
            }
            apiCallInProgress = true;
            mOttSDK.getMediaManager().getPageSectionContent(targetPath, sectionCode, lastIndex, MAX_ITEMS_COUNT, null, null, new MediaCatalogManager.MediaCatalogCallback<List<Section.SectionData>>() {
                @Override
                public void onSuccess(List<Section.SectionData> sectionData) {
                    if (isAdded() && sectionData.size() > 0) {
                        lastIndex = sectionData.get(0).getLastIndex();
                        contentItems = sectionData.get(0).getCards();
                        hasMoreData = sectionData.get(0).getHasMoreData();
                        loadContent();
                    }
                    apiCallInProgress = false;
                }

                @Override
                public void onFailure(com.evberen.ottsdk.model.Error error) {
                    apiCallInProgress = false;
                }
            });
        }
    }

    private void setupEventListener() {
        mVerticalGridSupportFragment.setOnItemViewClickedListener(new ItemViewClickedListener());
        mVerticalGridSupportFragment.setOnItemViewSelectedListener(new ItemViewSelectedListener());
    }

    /**
     * Builds the presenter and adapter on first use, appends contentItems, then reveals and
     * focuses the grid and hides the progress.
     */
    private void loadContent() {
        if (contentItems != null) {
            // The adapter and presenter are created on the first load of each view. Later loads
            // only append.
            if (mAdapter == null) {
                if (mPosterType != null) {
                    // All cards in the grid share the one presenter chosen by poster type; every
                    // case except ROLLER_POSTER puts its presenter in view-all mode.
                    switch (mPosterType) {
                        case PINUP_POSTER:
                            if ("viewlistfiretv".equalsIgnoreCase("sevenstar") && navFromPath.equalsIgnoreCase("")) {
                                mPresenter = new LiveCardPresenter();
                                LiveCardPresenter liveCardPresenter = (LiveCardPresenter) mPresenter;
                                liveCardPresenter.isViewAll(true);
                            } else {
                                mPresenter = new PinUpPresenter();
                                PinUpPresenter pinUpPresenter = (PinUpPresenter) mPresenter;
                                pinUpPresenter.isViewAll(true);
                            }
                            break;
                        case LIVE_POSTER:
                            mPresenter = new LiveCardPresenter();
                            LiveCardPresenter liveCardPresenter = (LiveCardPresenter) mPresenter;
                            liveCardPresenter.isViewAll(true);
                            break;
                        case SHEET_POSTER:
                            mPresenter = new SheetPresenter();
                            SheetPresenter sheetPresenter = (SheetPresenter) mPresenter;
                            sheetPresenter.isViewAll(true);
                            break;
                        case ROLLER_POSTER:
                            mPresenter = new RollerPresenter();
                            break;
                        case CONTENT_POSTER:
                            mPresenter = new ContentPresenter();
                            ContentPresenter cdPresenter = (ContentPresenter) mPresenter;
                            cdPresenter.isViewAll(true);
                            break;
                        case COMMON_POSTER:
                            mPresenter = new CommonPresenter();
                            CommonPresenter commonPresenter = (CommonPresenter) mPresenter;
                            commonPresenter.isViewAll(true);
                            break;
                    }
                }
                if (getActivity() != null) {
                    // runOnUiThread runs the Runnable at once when already on the UI thread and
                    // otherwise posts it, so the adapter may not exist yet at the append loop; the
                    // null check skips appending in that case.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter = new ArrayObjectAdapter(mPresenter);
                            mVerticalGridSupportFragment.setAdapter(mAdapter);
                        }
                    });
                }
            }
            for (Object item : contentItems) {
                if (mAdapter != null)
                    mAdapter.add(item);
            }
        }
        // The grid is hidden whenever it is bound, so the first reveal waits
        // Constants.DEFAULT_WAIT_300 before showing and focusing it; later loads only refocus.
        if (mVerticalGridView.getVisibility() != View.VISIBLE) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mVerticalGridView.setVisibility(View.VISIBLE);
                    mVerticalGridView.requestFocus();
                }
            }, Constants.DEFAULT_WAIT_300);

        } else {
            mVerticalGridView.requestFocus();
        }
        showProgress(false);

    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Navigation for the clicked card is left to NavigationUtils.
            NavigationUtils.performItemClickNavigation(getActivity(), item);
        }
    }

    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Records the flat position of the selected card, shows the title bar only on the
            // first row, and triggers paging once the selection enters the last three rows.
            // Example: with 4 columns and 40 cards the threshold is 40 - 12 = 28, so selecting
            // index 28 or later calls requestContent(true). Repeats while a request is running are
            // dropped by apiCallInProgress.
            selectedItemIndex = mAdapter.indexOf(item);
            updateTopHeaderVisibility(selectedItemIndex);
            if (hasMoreData) {
                if (selectedItemIndex >= (mAdapter.size() - (COLUMNS *3))) {
                    requestContent(true);
                }
            }
        }
    }

    /**
     * The title bar shows only when a title exists and either the selection is on the first row or
     * the grid is empty. Example: with 4 columns, index 3 keeps it visible and index 4 hides it.
     */
    void updateTopHeaderVisibility(int index) {
        if (top_view != null) {
            top_view.setVisibility((!title.isEmpty() && (index < COLUMNS || mAdapter == null || mAdapter.size() == 0)) ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Opening search hides the grid and title bar and sets isSearchIconClicked; onResume later
     * restores the grid.
     */
    public void setSearchIcon(View view) {
        ImageView searchIcon = view.findViewById(R.id.search_icon);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavigationUtils.navigateToSearch(getActivity());
                hideShowFragment(false);
                isSearchIconClicked = true;
            }
        });
    }

    /**
     * Hiding uses INVISIBLE, so both views keep their layout space; showing re-applies the title
     * rule for the current selection instead of forcing the title visible.
     */
    public void hideShowFragment(boolean show) {
        if (show) {
            grid_fragment.setVisibility(View.VISIBLE);
            updateTopHeaderVisibility(selectedItemIndex);
        } else {
            grid_fragment.setVisibility(View.INVISIBLE);
            top_view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * ROLLER_POSTER switches to 6 columns and other types keep the current count. Each call
     * installs a new grid presenter with that column count, no shadows and the title hidden.
     */
    private void setNumberOfColumns() {
        if (mPosterType != null) {
            switch (mPosterType) {
                case ROLLER_POSTER:
                    COLUMNS = 6;
                    break;
            }
            MAX_ITEMS_COUNT = 5 * COLUMNS;
        }
        CustomVerticalGridPresenter verticalGridPresenter = new CustomVerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_SMALL);
        verticalGridPresenter.setNumberOfColumns(COLUMNS);
        verticalGridPresenter.setShadowEnabled(false);
        mVerticalGridSupportFragment.setGridPresenter(verticalGridPresenter);
        mVerticalGridSupportFragment.showTitle(false);
    }

    /**
     * Each bind captures the grid view and hides it, so the grid stays hidden until loadContent
     * shows it.
     */
    private class CustomVerticalGridPresenter extends VerticalGridPresenter {
        private CustomVerticalGridPresenter(int zoomFactor) {
            // The second argument enables the focus dimmer alongside the zoom factor.
            super(zoomFactor, true);
        }

        @Override
        public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
            super.onBindViewHolder(holder, item);
            mVerticalGridView = ((VerticalGridPresenter.ViewHolder) holder).getGridView();
            mVerticalGridView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * SECTION_VIEW_ALL fetches content by the header's path; SECTION_SCREEN uses the page or
     * section passed in.
     */
    private enum GridScreenType {
        SECTION_SCREEN, SECTION_VIEW_ALL
    }

}

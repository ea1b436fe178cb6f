/*
 * Builds a TV details screen from a list of page panes: one content pane fills a header area with
 * title, info rows, description and action buttons, and each section pane becomes a horizontal
 * card row in a child RowsSupportFragment. Arguments are read in onCreate, views and the row
 * adapter are set up in onCreateView, and setupUI then walks the panes in order. Sections that
 * arrive with no cards but have more data are queued. They are fetched in batches from the SDK
 * media manager when selection nears the bottom of the rows. Row ids, listRows indexes and the
 * count of rows already added to the adapter are kept in step so that click handling and
 * incremental loading find the right entries.
 */
package com.dratatix.tvapp.ui.fragment.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dratatix.tvapp.R;
import com.dratatix.tvapp.data.factory.RowAdapterFactory;
import com.dratatix.tvapp.enums.DialogType;
import com.dratatix.tvapp.enums.PageType;
import com.dratatix.tvapp.enums.PosterType;
import com.dratatix.tvapp.model.Movie;
import com.dratatix.tvapp.ui.activity.MainActivity;
import com.dratatix.tvapp.ui.activity.PlayerActivity;
import com.dratatix.tvapp.ui.fragment.BaseFragment;
import com.dratatix.tvapp.ui.interfaces.ErrorCallback;
import com.dratatix.tvapp.ui.widget.helper.HeaderItemWithControls;
import com.dratatix.tvapp.ui.widget.helper.ListRowWithControls;
import com.dratatix.tvapp.util.AnalyticsUtils;
import com.dratatix.tvapp.util.ClientConfiguration;
import com.dratatix.tvapp.util.Constants;
import com.dratatix.tvapp.util.NavigationUtils;
import com.dratatix.tvapp.util.PreferenceUtils;
import com.dratatix.tvapp.util.UiUtils;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.enums.Device;
import com.evberen.ottsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.ottsdk.managers.User.UserManager;
import com.evberen.ottsdk.model.Card;
import com.evberen.ottsdk.model.Content;
import com.evberen.ottsdk.model.PageData;
import com.evberen.ottsdk.model.Section;
import com.evberen.ottsdk.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SectionDetailsFragment extends BaseFragment {
    /**
     * Most section codes joined into one load-more request; any surplus waits for a later batch.
     */
    private static final int MAX_SECTIONS = 8;

    private RowsSupportFragment mRowsFragment;
    private ArrayObjectAdapter mRowsAdapter;
    private OttSDK mOttSDK;
    private FragmentActivity mActivity;
    /**
     * Content of the first-seen content pane, set in setupUI before setupDetailsOverviewRow reads
     * it.
     */
    private Content content;
    private TextView mBody;
    /**
     * Line limit for the description before it is truncated with the read-more label, read from an
     * integer resource.
     */
    private int mBodyMaxLines;
    private ImageView backgroundImage;
    private ImageView descriptionImage;
    /**
     * Panes passed in the arguments, walked in order by setupUI.
     */
    private List<PageData> pageDataList;
    private String mCode;
    /**
     * Page path passed as the target page to headers and to the load-more request.
     */
    private String targetPage;
    private String sourceScreen;

    /**
     * Set before re-running requestMovieDetails from onActivityResult, so setupUI does not rebuild
     * the header or rows a second time.
     */
    private boolean reloadingPage = false;
    /**
     * Next row id. It grows by one each time a row is appended to listRows, so a row's id equals
     * its index there, which the view-all click handler relies on.
     */
    private int HEADER_ID = 0;
    /**
     * Index of the next queued section in loadMoreSections not yet requested;
     * processLoadMoreSections advances it.
     */
    private int rowCount = 0;

    /**
     * a side var keeping list of rows to be shown
     **/
    private List<ListRowWithControls> listRows = new ArrayList<>();
    /**
     * Number of entries in listRows already handled by loadRows.
     */
    private int loadedRowCount = 0;
    /**
     * True while queued sections may still be requested; checked together with processSectionData
     * before a fetch starts.
     */
    private boolean loadMore = false;
    /**
     * Sections that came with no cards but report more data, in pane order.
     */
    private List<Section> loadMoreSections = new ArrayList<>();
    /**
     * Gate that allows one load-more request at a time: cleared when a request starts and set
     * again when it succeeds or fails.
     */
    private boolean processSectionData = false;

    /**
     * Insert positions for the next info row and button row in their containers, so rows keep the
     * order in which they were built.
     */
    private int infoRowCount = 0;
    private int buttonRowCount = 0;
    private int lastSelectedRowIndex = -1;

    /**
     * Once any action button exists, requestFocusItems stops moving focus to the card rows,
     * leaving it on the buttons.
     */
    private boolean isButtonAvailable = false;
    private boolean focusabilityOfDescription = false;
    private boolean isReadMoreAdded = false;
    /**
     * Makes sure the button block is built only once, even when the content has several button
     * data rows.
     */
    private boolean isAllButtonAdded = false;

    private View fragmentView;

    private final Handler requestHandler = new Handler();
    /**
     * Moves focus to the rows grid and restores a pending row selection; it runs only while the
     * grid exists and the fragment view is visible.
     */
    private final Runnable requestFocusRunnable = new Runnable() {
        @Override
        public void run() {
            if (mRowsFragment != null && mRowsFragment.getVerticalGridView() != null && fragmentView.getVisibility() == View.VISIBLE) {
                mRowsFragment.getVerticalGridView().requestFocus();
                // A saved index is used once and only when it is still inside the adapter, then
                // reset to -1.
                if (lastSelectedRowIndex > -1 && lastSelectedRowIndex < mRowsAdapter.size()) {
                    mRowsFragment.setSelectedPosition(lastSelectedRowIndex);
                    lastSelectedRowIndex = -1;
                }
            }
        }
    };

    /**
     * Chooses between view-all navigation, an icon-poster toast and normal item navigation based
     * on the clicked item's type.
     */
    private OnItemViewClickedListener mOnItemViewClickedListener = new OnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item instanceof String && ((String) item).equalsIgnoreCase("viewAll")) {
                // Row ids come from HEADER_ID, which matches the listRows index, so the id picks
                // the matching header and its controls.
                int rowIndex = (int) row.getId();
                if (listRows.size() > 0) {
                    ListRowWithControls listRow = listRows.get(rowIndex);
                    HeaderItemWithControls headerItem = listRow.getHeaderItem();
                    NavigationUtils.performViewAllNavigation(mActivity, headerItem, null, sourceScreen);
                }
            } else if (item instanceof Card) {
                Card card = (Card) item;
                String cardType = card.getCardType();
                String variant = "alphafiretv";
                // The variant is a fixed value that appears in the list, so any card whose type is
                // icon_poster shows a no-data toast, and other cards navigate.
                if (cardType != null && cardType.equalsIgnoreCase("icon_poster") && (variant.equalsIgnoreCase("alphaandroidtv") || variant.equalsIgnoreCase("alphafiretv")
                        || variant.equalsIgnoreCase("betaandroidtv") || variant.equalsIgnoreCase("betafiretv")
                        || variant.equalsIgnoreCase("gammaandroidtv") || variant.equalsIgnoreCase("gammafiretv")
                        || variant.equalsIgnoreCase("deltaandroidtv") || variant.equalsIgnoreCase("deltafiretv")
                        || variant.equalsIgnoreCase("epsilonandroidtv") || variant.equalsIgnoreCase("epsilonfiretv"))) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.cast_crew_no_data_found), Toast.LENGTH_SHORT).show();
                } else {
                    NavigationUtils.performItemClickNavigation(mActivity, item);
                }
            } else {
                NavigationUtils.performItemClickNavigation(mActivity, item);
            }
        }
    };

    /**
     * Triggers the next load-more batch when the selected row is one of the last three in the
     * adapter, for example row id 7 or more when the adapter holds 10 rows.
     */
    private final OnItemViewSelectedListener mOnItemViewSelectedListener = new OnItemViewSelectedListener() {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Only the top fragment in a MainActivity reacts, so a screen hidden under another one
            // does not fetch.
            if (mActivity != null && !(mActivity instanceof PlayerActivity) && ((MainActivity) mActivity).isThisTopFragment(SectionDetailsFragment.this))
                if (processSectionData && loadMore && row.getId() > (mRowsAdapter.size() - 4)) {
                    processLoadMoreSections();
                    // Cleared after the request starts so that further selections do not send
                    // overlapping requests until the callback sets it again.
                    processSectionData = false;
                }
        }
    };

    /**
     * Routes action buttons by their tag, which holds the element subtype or a fixed marker. Each
     * button's content description holds the element target.
     */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = v.getTag().toString();
            if (tag != null && tag.equalsIgnoreCase("watchNow")) {

                // Navigates with the button's target as the item.
                NavigationUtils.performItemClickNavigation(mActivity, v.getContentDescription());
            } else if (tag.equalsIgnoreCase("rental") || tag.equalsIgnoreCase("subscribe") || tag.equalsIgnoreCase("subscription")) {
                // A string target is passed to the packages screen; otherwise, or if that call
                // throws, an empty string is passed instead.
                try {
                    if (v.getContentDescription() instanceof String)
                        NavigationUtils.navigateToPackages(v.getContentDescription().toString(), getActivity(), getActivity().getSupportFragmentManager());
                    else
                        NavigationUtils.navigateToPackages("", getActivity(), getActivity().getSupportFragmentManager());
                } catch (Exception e) {
                    NavigationUtils.navigateToPackages("", getActivity(), getActivity().getSupportFragmentManager());
                }
            } else if (tag.equalsIgnoreCase("Please subscribe to continue")) {
                Toast.makeText(getActivity(), getResources().getString(R.string.please_subscribe_to_continue), Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Shows the full description in a popup. The content description keeps the untruncated text
     * even after addReadMore shortens the visible text.
     */
    private final View.OnClickListener bodyOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HashMap initialData = new HashMap<>();
            initialData.put("dialog_key_message", mBody.getContentDescription().toString());
            initialData.put("dialog_key_action_label", getString(R.string.action_close));

            NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_DETAIL_POPUP_MESSAGE, initialData, null);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached for navigation, the image loading and the top-fragment checks made by later
        // callbacks.
        mActivity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Reads the arguments before onCreateView, which needs pageDataList, mCode and targetPage.
        requestArguments(bundle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_section_details, container, false);

        mOttSDK = OttSDK.getInstance();
        initFragment(fragmentView);
        // The child rows fragment and adapter must exist before requestMovieDetails adds rows to
        // them.
        requestMovieDetails();
        return fragmentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only when this fragment is on top and is the one in the main browse container does it
        // restore focus and show its view.
        if (mActivity != null && !(mActivity instanceof PlayerActivity) && ((MainActivity) mActivity).isThisTopFragment(SectionDetailsFragment.this)) {
            Fragment fg = null;
            try {
                fg = getActivity().getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
            } catch (Exception e) {
            }
            if (fragmentView != null && fg != null && fg instanceof SectionDetailsFragment) {
                requestFocusItems();
                hideShowFragment(true);
            }

            // Clears the shared reload flag once this screen has resumed on top.
            if (PreferenceUtils.instance(mActivity).getBooleanPreference("pref_key_reload_data")) {
                PreferenceUtils.instance(mActivity).setBooleanPreference("pref_key_reload_data", false);
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A finished player that returns a Movie extra opens that movie; a missing or malformed
        // extra is ignored.
        if (requestCode == Constants.REQUEST_CODE_PLAYER_ACTIVITY && resultCode == Activity.RESULT_OK) {
            try {
                Movie movie = data.getParcelableExtra(Constants.ITEM);
                if (movie != null) {
                    NavigationUtils.performItemClickNavigation(getActivity(), movie);
                }
            } catch (Exception e) {
            }

        } else {
            if (mOttSDK == null)
                mOttSDK = OttSDK.getInstance();
            // For any other result, fetches the user first. After card details, sign-in or sign-up
            // it marks a reload and re-runs requestMovieDetails; a failure changes nothing.
            mOttSDK.getUserManager().getUserInfo(new UserManager.UserCallback<User>() {
                @Override
                public void onSuccess(User user) {
                    if (requestCode == Constants.REQUEST_CODE_CARD_DETAILS
                            || requestCode == Constants.REQUEST_CODE_SIGN_IN
                            || requestCode == Constants.REQUEST_CODE_SIGN_UP) {
                        reloadingPage = true;
                        requestMovieDetails();
                    }
                }

                @Override
                public void onFailure(com.evberen.ottsdk.model.Error error) {

                }
            });

        }
    }

    /**
     * Reads each optional argument only if present. A null bundle throws inside the try and is
     * caught, leaving every field null.
     */
    private void requestArguments(Bundle bundle) {
        try {
            // Appends this screen's analytics marker to the caller's source with a ">" separator,
            // building a breadcrumb path.
            if (bundle.containsKey(Constants.SCREEN_SOURCE))
                sourceScreen = bundle.getString(Constants.SCREEN_SOURCE) + ">" + AnalyticsUtils.SCREEN_SOURCE_MOVIE_DETAILS;
            if (bundle.containsKey(Constants.TARGET_PATH))
                targetPage = bundle.getString(Constants.TARGET_PATH);
            if (bundle.containsKey(Constants.MENU_ITEM_CODE))
                mCode = bundle.getString(Constants.MENU_ITEM_CODE);
            if (bundle.containsKey(Constants.PAGE_DATA)) {
                pageDataList = bundle.getParcelableArrayList(Constants.PAGE_DATA);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates or reuses the child RowsSupportFragment, wires the listeners, and gives it an
     * adapter using a small-zoom, shadowless ListRowPresenter.
     */
    private void initFragment(View view) {
        initBasicViews(view);

        showProgress(true);

        FragmentManager fm = getChildFragmentManager();
        // An existing child fragment, for example one restored by the fragment manager, is reused
        // rather than replaced.
        if (fm.findFragmentById(R.id.details_section_rows_fragment) == null) {
            mRowsFragment = new RowsSupportFragment();
            fm.beginTransaction().replace(R.id.details_section_rows_fragment, mRowsFragment).commit();
        } else {
            mRowsFragment = ((RowsSupportFragment) fm.findFragmentById(R.id.details_section_rows_fragment));
        }

        mRowsFragment.setOnItemViewSelectedListener(mOnItemViewSelectedListener);
        mRowsFragment.setOnItemViewClickedListener(mOnItemViewClickedListener);
        mRowsFragment.setExpand(true);

        ListRowPresenter selector = new ListRowPresenter(FocusHighlight.ZOOM_FACTOR_SMALL);
        selector.setShadowEnabled(false);
        mRowsAdapter = new ArrayObjectAdapter(selector);
        mRowsFragment.setAdapter(mRowsAdapter);

        showProgress(true);

        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

    }

    /**
     * Loads the image with a cross-fade and center crop and sets it as the background view's
     * background when ready.
     */
    protected void updateBackground(String url) {
        Glide.with(mActivity)
                .load(url)
                .crossFade()
                .centerCrop()
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        backgroundImage.setBackground(resource);
                    }
                });
    }

    /**
     * Uses the default card drawable both while loading and if the load fails.
     */
    protected void updateDescriptionImage(String url) {
        Drawable defaultBackground = getActivity().getResources().getDrawable(R.drawable.live_default_card);

        Glide.with(mActivity)
                .load(url)
                .placeholder(defaultBackground)
                .error(defaultBackground)
                .into(descriptionImage);
    }

    /**
     * Builds the UI synchronously, so the progress indicator is shown and hidden around setupUI in
     * the same call.
     */
    private void requestMovieDetails() {
        showProgress(true);

        // Skips the build when the fragment is no longer attached, since setupUI reads resources
        // and views.
        if (isAdded()) {
            setupUI();
        }

        showProgress(false);
        // Makes the description focusable after Constants.DELAY_WAIT_800 milliseconds, which lets
        // the layout pass that may add read-more run first; if it has not run, the call changes
        // nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setBodyFocusable(true);
            }
        }, Constants.DELAY_WAIT_800);

    }

    /**
     * Handles content panes and section panes in pane order, then adds all collected rows in one
     * loadRows call.
     */
    private void setupUI() {
        if (!reloadingPage) {
            int setLength = pageDataList.size();
            PageData sectionPageData;

            for (int i = 0; i < setLength; i++) {
                sectionPageData = pageDataList.get(i);
                // A content pane fills the header area. Section panes only queue rows here, and
                // nothing reaches the adapter until loadRows.
                if (PageType.getType(sectionPageData.getPaneType()) == PageType.Content) {
                    content = sectionPageData.getContent();
                    setupDetailsOverviewRow();
                } else if (sectionPageData.getPaneType().equalsIgnoreCase("section")) {
                    createSingleListRow(i);
                }
            }
            // Opens the load-more gate before the first rows appear, so selecting near the end can
            // start a fetch.
            processSectionData = true;
            loadRows();
        }
    }

    /**
     * Fills the header views from the content's data rows. Content rows become info lines in
     * detail_info_rl, and the first button row gathers the buttons of every row into one line in
     * detail_info_r2.
     */
    private void setupDetailsOverviewRow() {
        backgroundImage = fragmentView.findViewById(R.id.bg_details_description);
        descriptionImage = fragmentView.findViewById(R.id.iv_details_description);
        TextView mTitle = fragmentView.findViewById(R.id.details_title);
        mBody = fragmentView.findViewById(R.id.movie_description);
        LinearLayout detailInfoRl = fragmentView.findViewById(R.id.detail_info_rl);
        LinearLayout detailInfoR2 = fragmentView.findViewById(R.id.detail_info_r2);

        mBodyMaxLines = getResources().getInteger(R.integer.details_description_body_max_lines);
        // For any code other than movie_detail, the side image is hidden and the content
        // background image fills the background.
        if (mCode != null && !mCode.equalsIgnoreCase("movie_detail")) {
            descriptionImage.setVisibility(View.GONE);
            updateBackground(OttSDK.getInstance().getMediaManager().getImageAbsolutePath(content.getBackgroundImage()));
        }
        // Each data row gets its own new horizontal LinearLayout, which is added only if it ends
        // up with children.
        int rowListCnt = content.getDataRows().size();
        Context ctxt = getContext();
        for (int i = 0; i < rowListCnt; i++) {
            Content.DataRow dataRow = content.getDataRows().get(i);
            if ("movie_detail".equalsIgnoreCase(mCode)) {
                mTitle.setTextAppearance(ctxt, R.style.style_movie_details_description_title);
                mBody.setTextAppearance(ctxt, R.style.style_movie_details_description_body);
            }
            mTitle.setText(content.getTitle());
            LinearLayout linearlayout = new LinearLayout(ctxt);
            ContextThemeWrapper themedContext = new ContextThemeWrapper(ctxt, R.style.relative_layout_detail_info);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(themedContext, null);
            linearlayout.setLayoutParams(layoutParams);
            // Content rows hold text, markers, buttons, images and the description; each kind is
            // handled in the branches below.
            if (dataRow.getRowDataType().equalsIgnoreCase("content")) {
                int elementsCnt = dataRow.getElements().size();
                int temp_counter = 0;
                for (int j = 0; j < elementsCnt; j++) {
                    Content.Elements element = dataRow.getElements().get(j);
                    // Text elements are appended in order. Every one after the first gets a
                    // leading divider drawable with 10 pixels of padding, so three texts read A •
                    // B • C.
                    if (element.getElementType().equalsIgnoreCase("text")) {
                        TextView textview;
                        if (element.getContentCode().equalsIgnoreCase("movie_details")) {
                            textview = new TextView(new ContextThemeWrapper(ctxt, R.style.style_movie_details_description_sub_title));
                        } else
                            textview = new TextView(new ContextThemeWrapper(ctxt, R.style.style_details_description_sub_title));
                        textview.setText(element.getData());

                        if (temp_counter != 0) {
                            textview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.movie_deatile_divider_cirlce, 0, 0, 0);
                            textview.setPadding(10, 0, 0, 0);
                            textview.setCompoundDrawablePadding(10);
                        }
                        temp_counter++;
                        // temp_counter was just incremented, so index temp_counter - 1 appends the
                        // view at the end.
                        linearlayout.addView(textview, temp_counter - 1);
                    } else if (element.getElementType().equalsIgnoreCase("marker")) {
                        // Rating markers have no divider, while duration markers always get one,
                        // whatever their position.
                        if (element.getElementSubtype().equalsIgnoreCase("rating")) {
                            TextView textview = new TextView(new ContextThemeWrapper(ctxt, R.style.style_movie_details_description_sub_title));
                            textview.setText(element.getData());
                            temp_counter++;
                            linearlayout.addView(textview, temp_counter - 1);
                        } else if (element.getElementSubtype().equalsIgnoreCase("duration")) {
                            TextView textview = new TextView(new ContextThemeWrapper(ctxt, R.style.style_movie_details_description_sub_title));
                            textview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.movie_deatile_divider_cirlce, 0, 0, 0);
                            textview.setText(element.getData());
                            textview.setPadding(10, 0, 0, 0);
                            textview.setCompoundDrawablePadding(10);
                            temp_counter++;
                            linearlayout.addView(textview, temp_counter - 1);
                        }

                    } else if (element.getElementType().equalsIgnoreCase("button") && !element.getElementSubtype().equalsIgnoreCase("signin") && !element.getElementSubtype().equalsIgnoreCase("signup")) {
                        // Sign-in and sign-up buttons are skipped; any other button in a content
                        // row is inflated and appended, and isButtonAvailable is set.
                        Button button = (Button) LayoutInflater.from(getContext()).inflate(R.layout.sample_button, null);
                        button.setText(element.getData());
                        linearlayout.addView(button, temp_counter);
                        temp_counter++;
                        isButtonAvailable = true;
                    } else if (element.getContentCode().equalsIgnoreCase("movie_details") || element.getElementType().equalsIgnoreCase("image")) {
                        // Image elements, or elements whose content code is movie_details, show
                        // the side image loaded from the element data and hide the background
                        // image.
                        if (!("alphafiretv".equalsIgnoreCase("alphaandroidtv") || "alphafiretv".equalsIgnoreCase("alphafiretv")
                                || "alphafiretv".equalsIgnoreCase("betaandroidtv") || "alphafiretv".equalsIgnoreCase("betafiretv")
                                || "alphafiretv".equalsIgnoreCase("deltaandroidtv") || "alphafiretv".equalsIgnoreCase("deltafiretv")
                                || "alphafiretv".equalsIgnoreCase("epsilonandroidtv") || "alphafiretv".equalsIgnoreCase("epsilonfiretv"))) {
                            descriptionImage.setVisibility(View.VISIBLE);
                            backgroundImage.setVisibility(View.GONE);
                            updateDescriptionImage(OttSDK.getInstance().getMediaManager().getImageAbsolutePath(element.getData()));
                        } else {
                            backgroundImage.setVisibility(View.INVISIBLE);
                            descriptionImage.setVisibility(View.VISIBLE);
                            updateDescriptionImage(OttSDK.getInstance().getMediaManager().getImageAbsolutePath(element.getData()));
                        }
                    } else if (element.getElementType().equalsIgnoreCase("description")) {
                        // The description keeps its full text in the content description before
                        // addReadMore may shorten the visible text.
                        mBody.setVisibility(View.VISIBLE);
                        mBody.setTextColor(getResources().getColor(R.color.movie_detail_description_text_color));
                        mBody.setText(element.getData());
                        mBody.setContentDescription(element.getData());
                        addReadMore(ctxt, mBody, mBodyMaxLines, getString(R.string.read_more));
                        mBody.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View view, boolean b) {
                                readMoreTextFocused(mBody, b);
                            }
                        });
                        mBody.setOnClickListener(bodyOnClickListener);
                    }
                }
                // infoRowCount then advances so the next info row goes after this one.
                if (linearlayout.getChildCount() != 0) {
                    detailInfoRl.addView(linearlayout, infoRowCount++);
                }
            } else if (dataRow.getRowDataType().equalsIgnoreCase("button")) {
                // Only the first button row builds the block; it collects buttons from all data
                // rows, and later button rows do nothing.
                if (!isAllButtonAdded) {
                    int btnElementCnt = content.getDataRows().size();
                    // Walks the data rows from last to first. count restarts at 0 for each row and
                    // inserts in front of rows added earlier, which keeps data order. Rows 1 [A,B]
                    // and 2 [C]: scanning row 2 gives [C], then row 1 gives [A,B,C].
                    for (int l = btnElementCnt - 1; l >= 0; l--) {
                        Content.DataRow buttonRow = content.getDataRows().get(l);
                        int elementsCount = buttonRow.getElements().size();
                        int count = 0;
                        for (int j = 0; j < elementsCount; j++) {
                            Content.Elements element = buttonRow.getElements().get(j);
                            String elementType = element.getElementType();
                            String elementSubType = element.getElementSubtype();
                            // Sign-in and sign-up buttons are left out of the block.
                            if (elementType.equalsIgnoreCase("button") && !elementSubType.equalsIgnoreCase("signin") && !elementSubType.equalsIgnoreCase("signup")) {
                                // On Fire TV, paid buttons (rental, subscribe, subscription) are
                                // labelled with the watch-now string and get the marker tag, so a
                                // click shows a toast.
                                if (ClientConfiguration.DEVICE_ID == Device.FIRETV && (elementSubType.equalsIgnoreCase("rental") || elementSubType.equalsIgnoreCase("subscribe") || elementSubType.equalsIgnoreCase("subscription"))) {
                                    RelativeLayout rl = new RelativeLayout(ctxt);
                                    RelativeLayout buttonLayout = (RelativeLayout) LayoutInflater.from(ctxt).inflate(R.layout.sample_button, rl);
                                    Button button = buttonLayout.findViewById(R.id.sample_bt);
                                    UiUtils.applyViewStyle(ctxt, button, R.style.style_details_button);
                                    button.requestFocus();
                                    button.setText(getResources().getString(R.string.watch_now));
                                    button.setTag("Please subscribe to continue");
                                    button.setContentDescription(element.getTarget());
                                    RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    buttonLayoutParams.setMargins(0, 0, 20, 0);

                                    // Clickability comes from the element, but the click listener
                                    // is still attached to every button.
                                    button.setClickable(element.getIsClickable());

                                    button.setOnClickListener(buttonClickListener);
                                    buttonLayout.setLayoutParams(buttonLayoutParams);

                                    linearlayout.addView(buttonLayout, count);
                                    isButtonAvailable = true;

                                    count++;
                                } else {
                                    // Other buttons keep their subtype as the tag, which
                                    // buttonClickListener uses for routing.
                                    RelativeLayout rl = new RelativeLayout(ctxt);
                                    RelativeLayout buttonLayout = (RelativeLayout) LayoutInflater.from(ctxt).inflate(R.layout.sample_button, rl);
                                    Button button = buttonLayout.findViewById(R.id.sample_bt);
                                    UiUtils.applyViewStyle(ctxt, button, R.style.style_details_button);
                                    button.requestFocus();
                                    String element_data = element.getData();
                                    // Empty element data falls back to the subtype capitalized,
                                    // for example rental becomes Rental.
                                    button.setText(!"".equals(element_data) ? element_data : capitalize(elementSubType));
                                    button.setTag(elementSubType);
                                    button.setContentDescription(element.getTarget());
                                    RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    buttonLayoutParams.setMargins(0, 0, 20, 0);

                                    button.setClickable(element.getIsClickable());

                                    button.setOnClickListener(buttonClickListener);
                                    buttonLayout.setLayoutParams(buttonLayoutParams);

                                    linearlayout.addView(buttonLayout, count);
                                    isButtonAvailable = true;

                                    count++;
                                }
                            }

                        }
                    }
                    // Set even when no button was found, so the block is never rebuilt.
                    isAllButtonAdded = true;
                    if (linearlayout.getChildCount() != 0) {
                        detailInfoR2.addView(linearlayout, buttonRowCount++);
                    }
                }
            }
        }

    }

    /**
     * Capitalizes each run of letters and leaves other characters as they are: free_trial becomes
     * Free_Trial, and SUBSCRIBE becomes Subscribe.
     */
    private String capitalize(final String line) {
        StringBuffer sb = new StringBuffer();
        Pattern p = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(line);
        while (m.find()) {
            m.appendReplacement(sb, m.group(1).toUpperCase() + m.group(2).toLowerCase());
        }
        return m.appendTail(sb).toString();
    }

    /**
     * A section with cards becomes a queued row whose header type comes from its first card. An
     * empty section with more data is deferred to load-more, and an empty section without more
     * data is dropped.
     */
    private void createSingleListRow(int setIndex) {
        if (pageDataList.get(setIndex).getSection().getSectionData().getCards().size() > 0) {
            Section.SectionInfo sectionInfo = pageDataList.get(setIndex).getSection().getSectionInfo();
            Section.SectionControls sectionControls = pageDataList.get(setIndex).getSection().getSectionControls();
            List<Card> cardList = pageDataList.get(setIndex).getSection().getSectionData().getCards();

            // HEADER_ID is incremented only here and in the load-more callback, right next to
            // listRows.add, which keeps ids equal to listRows indexes.
            HeaderItemWithControls headerItem = new HeaderItemWithControls(HEADER_ID++, sectionInfo.getName(), targetPage, cardList.get(0).getCardType(), sectionControls);
            ListRowWithControls listRow = new ListRowWithControls(pageDataList.get(setIndex).getPaneType(), headerItem, cardList);
            listRows.add(listRow);
        } else if (pageDataList.get(setIndex).getSection().getSectionData().getHasMoreData()) {
            // Any deferred section turns load-more on.
            loadMore = true;
            loadMoreSections.add(pageDataList.get(setIndex).getSection());
        }
    }

    /**
     * Adds every row queued since the last call to the adapter, then hides progress, restores
     * focus and makes the view visible when this fragment is on top.
     */
    private void loadRows() {
        int listSize = listRows.size();

        // Starts at the first entry not yet handled, so only rows appended to listRows since the
        // last call are added.
        for (int i = loadedRowCount; i < listSize; i++) {
            // A row that throws, for example because of unexpected header data, is logged and
            // skipped while the rest still load.
            try {
                ListRowWithControls listRow = listRows.get(i);
                HeaderItem header = new HeaderItem(listRow.getHeaderItem().getName());

                // Only the listed poster types produce an adapter row; other types are skipped
                // without an error.
                switch (PosterType.getPosterType(listRow.getHeaderItem().getType())) {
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
                        // The ListRow keeps the header id as its row id, which the click and
                        // selection listeners read. The row adapter comes from the factory, with
                        // or without a view-all item as the controls say.
                        mRowsAdapter.add(new ListRow(listRow.getHeaderItem().getId(), header,
                                new RowAdapterFactory(mActivity).getRowAdapter(listRow).createListRowAdapter(listRow.getHeaderItem().getControls().getShowViewAll()))
                        );
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Skipped and failed entries are counted as handled too, so they are not retried on later
        // calls.
        loadedRowCount = listSize;

        showProgress(false);
        if (mActivity != null && !(mActivity instanceof PlayerActivity) && ((MainActivity) mActivity).isThisTopFragment(SectionDetailsFragment.this))
            requestFocusItems();
        try {
            // Failures from the activity cast or a missing view are swallowed, so visibility is
            // left as it was.
            if (mActivity != null && ((MainActivity) mActivity).isThisTopFragment(SectionDetailsFragment.this) && fragmentView.getVisibility() != View.VISIBLE) {
                fragmentView.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Joins up to MAX_SECTIONS unrequested section codes, each followed by a comma, and requests
     * them together. With 11 queued sections the first call sends codes 0 to 7 and the second
     * sends 8 to 10.
     */
    private void processLoadMoreSections() {
        String targetSection = "";

        // The loop runs min(size, 8) times, but the rowCount check stops it at the end of the
        // queue, so later batches can be shorter.
        for (int i = 0; i < (loadMoreSections.size() < MAX_SECTIONS ? loadMoreSections.size() : MAX_SECTIONS); i++) {
            if (rowCount < loadMoreSections.size()) {
                targetSection = targetSection.concat(loadMoreSections.get(rowCount++).getSectionInfo().getCode() + ",");
            }
        }

        // Nothing is sent once every queued section has been requested.
        if (!targetSection.isEmpty()) {
            requestLoadMoreSectionData(targetSection);
        }
    }

    private void requestLoadMoreSectionData(String target) {
        if (mOttSDK == null)
            mOttSDK = OttSDK.getInstance();

        // Asks for the joined section codes on the target page; the callback turns the returned
        // section data into rows.
        mOttSDK.getMediaManager().getPageSectionContent(targetPage, target, -1, 10
                , null, null, new MediaCatalogManager.MediaCatalogCallback<List<Section.SectionData>>() {
                    @Override
                    public void onSuccess(List<Section.SectionData> sectionDataList) {

                        // An empty result leaves processSectionData false, so no further batches
                        // start from selection.
                        if (sectionDataList.size() > 0) {
                            // One Section object is reused as a holder for each returned section
                            // data while it is matched with its queued entry.
                            Section section = new Section();
                            for (int i = 0; i < sectionDataList.size(); i++) {
                                section.setSectionData(sectionDataList.get(i));
                                if (loadMoreSections.size() > 0) {
                                    int selectedLoadMoreSection = -1;
                                    for (int j = 0; j < loadMoreSections.size(); j++) {
                                        // Matches returned data to the queued section by section
                                        // identifier, to recover the row name and controls.
                                        if (loadMoreSections.get(j).getSectionData().getSection().equals(section.getSectionData().getSection())) {
                                            selectedLoadMoreSection = j;
                                            break;
                                        }
                                    }
                                    // Returned sections without cards add no row and do not update
                                    // loadMore.
                                    if (sectionDataList.get(i).getCards().size() > 0) {
                                        HeaderItemWithControls headerItem = new HeaderItemWithControls(HEADER_ID++, loadMoreSections.get(selectedLoadMoreSection).getSectionInfo().getName(), targetPage, sectionDataList.get(i).getCards().get(0).getCardType(), loadMoreSections.get(selectedLoadMoreSection).getSectionControls());
                                        ListRowWithControls listRow = new ListRowWithControls("section", headerItem, sectionDataList.get(i).getCards());
                                        listRows.add(listRow);
                                        // loadMore stays on while pending sections remain
                                        // unrequested.
                                        loadMore = rowCount < loadMoreSections.size();
                                    }
                                }
                            }

                            // Reopens the gate and adds the new rows to the adapter.
                            processSectionData = true;
                            loadRows();
                        }
                    }

                    @Override
                    public void onFailure(com.evberen.ottsdk.model.Error error) {
                        processSectionData = true;
                        showProgress(false);
                        // The error layout is shown only when no row is on screen; its retry
                        // action just hides the error view.
                        if (mRowsAdapter.size() < 1)
                            showBaseErrorLayout(true, error.getMessage(), "", new ErrorCallback() {
                                @Override
                                public void onRetryClicked() {
                                    showErrorView(false);
                                }
                            });
                    }
                }
        );
    }

    /**
     * Takes effect only after addReadMore has truncated the description, so a short description
     * never takes focus.
     */
    public void setBodyFocusable(boolean focusability) {
        if (isReadMoreAdded) {
            focusabilityOfDescription = focusability;
            mBody.setFocusable(focusabilityOfDescription);
        }
    }

    /**
     * After the next layout pass, truncates text longer than maxLine lines and appends a space,
     * the label and an ellipsis. The view's tag keeps the original text if no tag was set.
     */
    private void addReadMore(final Context cntxt, final TextView tv, final int maxLine, final String spanableText) {
        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }
        ViewTreeObserver vto = tv.getViewTreeObserver();
        // The line count and layout exist only after layout, so the work is deferred to a global
        // layout listener.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = tv.getViewTreeObserver();
                // The listener removes itself, so the truncation runs once per call.
                obs.removeGlobalOnLayoutListener(this);
                // Text that fits in maxLine lines is left untouched, and isReadMoreAdded stays
                // false.
                if (tv.getLineCount() <= maxLine) {
                    return;
                }

                String text;
                // With maxLine 0 the cut is made at the end of the first line.
                if (maxLine == 0) {
                    int lineEndIndex = tv.getLayout().getLineEnd(0);
                    text = tv.getText().subSequence(0, lineEndIndex - (spanableText.length() + 1 + 6)) + " " + spanableText + "...";
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    readMoreTextFocused(tv, false);
                    isReadMoreAdded = true;
                } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
                    // Cuts at the end of line maxLine - 1, minus the label length plus 7. With a
                    // line end at 200 and a 9-character label, 184 characters are kept and the
                    // result is 197 characters long.
                    int lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                    text = tv.getText().subSequence(0, lineEndIndex - (spanableText.length() + 1 + 6)) + " " + spanableText + "...";

                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    readMoreTextFocused(tv, false);
                    isReadMoreAdded = true;
                } else {

                    // Reached only with a negative maxLine, since the line count already exceeds
                    // maxLine here; the whole text is kept and the label is added without an
                    // ellipsis.
                    int lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                    text = tv.getText().subSequence(0, lineEndIndex) + " " + spanableText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    readMoreTextFocused(tv, false);
                    isReadMoreAdded = true;
                }
            }
        });
    }

    /**
     * Colours and underlines the first occurrence of the literal Read more... and leaves other
     * text unstyled; hasFocus is not read.
     */
    private void readMoreTextFocused(View view, boolean hasFocus) {
        TextView textView = ((TextView) view);
        String tvt = textView.getText().toString();
        SpannableString ss = new SpannableString(tvt);
        String string = "Read more...";
        // The span is applied only when the visible text contains exactly this literal.
        int spanStart = tvt.indexOf(string);
        if (spanStart != -1) {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(view.getContext().getResources().getColor(R.color.details_description_readmore));
            ss.setSpan(foregroundColorSpan, spanStart, spanStart + string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            UnderlineSpan underlineSpan = new UnderlineSpan();
            ss.setSpan(underlineSpan, spanStart, spanStart + string.length(), 0);
            textView.setText(ss, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Moves focus into the rows only when there are no action buttons, so buttons keep their focus
     * on details screens that have them.
     */
    public void requestFocusItems() {
        if (!isButtonAvailable) {
            // Removing before posting leaves at most one focus request pending.
            requestHandler.removeCallbacks(requestFocusRunnable);
            requestHandler.post(requestFocusRunnable);
        }
    }

    /**
     * Shows and focuses the view only when asked and this fragment is on top; any other call hides
     * it and makes it unfocusable.
     */
    public void hideShowFragment(boolean flag) {
        if (flag && mActivity != null && ((MainActivity) mActivity).isThisTopFragment(SectionDetailsFragment.this)) {
            if (fragmentView != null) {
                fragmentView.setVisibility(View.VISIBLE);
                fragmentView.setFocusable(true);
            }
        } else {
            if (fragmentView != null) {
                fragmentView.setVisibility(View.INVISIBLE);
                fragmentView.setFocusable(false);
            }
        }
    }
}

/*
 * Runs a TV search screen where an on-screen keyboard edits a query shown in a text view. Each
 * edit that leaves the text non-empty posts two runnables on a shared Handler; they ask the SDK's
 * media manager for suggestions and for results. Each callback compares the query it was sent with
 * the current text and ignores outdated answers. Results fill an ArrayObjectAdapter shown in a
 * child four-column vertical grid fragment, or a single message item when none match. Suggestions
 * fill a horizontal list whose height is animated open or shut. The grid's selected index is
 * tracked so that left/right focus moves and resume can use it.
 */
package com.dratatix.tvapp.ui.fragment.search;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.VectorDrawableCompat;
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
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratatix.tvapp.R;
import com.dratatix.tvapp.ui.activity.MainActivity;
import com.dratatix.tvapp.ui.fragment.BaseFragment;
import com.dratatix.tvapp.ui.presenter.SearchPresenter;
import com.dratatix.tvapp.util.IRecyclerView;
import com.dratatix.tvapp.util.NavigationUtils;
import com.dratatix.tvapp.util.UiUtils;
import com.evberen.keyboard.KeyboardHelper;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.ottsdk.model.Card;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SearchFragment extends BaseFragment implements KeyboardHelper.OnKeyClickListener {
    private static final int COLUMNS = 4;
    private Activity mActivity;
    private VerticalGridSupportFragment mVerticalGridSupportFragment;
    private RecyclerView searchKeyboard;
    private VerticalGridView mVerticalGridView;
    private View view;
    private ProgressBar mProgressBar;
    private RelativeLayout searchView;
    private TextView search_bar_view;
    private FrameLayout search_results_frame;
    private AppCompatTextView searchResultCount;
    private IRecyclerView search_suggestion_view;
    private SearchSuggestionAdapter suggestionAdapter;
    private List<String> searchSuggestionsList = new ArrayList<>();
    private ArrayObjectAdapter mAdapter;
    /**
     * Index of the selected result in mAdapter, or -1 when nothing is selected; onResume sends
     * focus to the grid only when this is above -1.
     */
    private int selectedItemIndex = -1;
    /**
     * Records whether the suggestion row is expanded, so showSearchSuggestionRow starts an open or
     * close animation only when the state actually changes.
     */
    private boolean isSearchSuggestionVisible = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    /**
     * Bound to the looper of the thread that builds the fragment; posting the runnables below lets
     * the key handler return before the SDK requests start, and removeCallbacks before a post
     * drops a request still waiting in the queue.
     */
    private final Handler mHandler = new Handler();
    private final Runnable searchSuggestionRunnable = new Runnable() {
        @Override
        public void run() {
            getSearchSuggestions();
        }
    };
    private final Runnable searchResultRunnable = new Runnable() {
        @Override
        public void run() {
            getSearchResult();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending fetches are dropped here so they cannot touch views that have just been torn
        // down.
        mHandler.removeCallbacks(searchSuggestionRunnable);
        mHandler.removeCallbacks(searchResultRunnable);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.us_fragment_search, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initBasicViews(view);
        setOnKeyClickListener(this);
        // initFragment must run before setupEventListener, because it assigns
        // mVerticalGridSupportFragment, which the listeners are attached to.
        initFragment(view);
        setupEventListener();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void initFragment(View view) {
        searchView = view.findViewById(R.id.searchView);
        mProgressBar = view.findViewById(R.id.progressBar);
        search_bar_view = view.findViewById(R.id.search_bar_view);
        Drawable searchIcon = VectorDrawableCompat.create(mActivity.getResources(), R.drawable.ic_search, null);
        // setCompoundDrawables draws a drawable within its own bounds, so the icon gets an
        // explicit 40 by 40 pixel box (10 to 50 on each axis); without bounds it would have zero
        // size.
        searchIcon.setBounds(10, 10, 50, 50);
        search_bar_view.setCompoundDrawables(null, null, searchIcon, null);
        searchResultCount = view.findViewById(R.id.search_result_count);
        search_suggestion_view = view.findViewById(R.id.search_suggestion_view);
        search_suggestion_view.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        search_suggestion_view.setHasFixedSize(true);
        search_suggestion_view.setScaleType(0);
        search_suggestion_view.setScrollStrategy(11);
        search_suggestion_view.setOnItemListener(new IRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(IRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onItemSelected(IRecyclerView parent, View itemView, int position, int direction) {

            }

            @Override
            public void onItemClick(IRecyclerView parent, View itemView, int position) {
                try {
                    // The tag holds the raw suggestion string set in onBindViewHolder, so the bar
                    // receives plain text rather than the highlighted span.
                    search_bar_view.setText((String) itemView.getTag());
                    if (search_bar_view.length() > 0) {
                        // Choosing a suggestion restarts both fetches for the new text, the same
                        // way a key press does.
                        mHandler.removeCallbacks(searchSuggestionRunnable);
                        mHandler.post(searchSuggestionRunnable);
                        mHandler.removeCallbacks(searchResultRunnable);
                        mHandler.post(searchResultRunnable);
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onReviseFocusFollow(IRecyclerView parent, View itemView, int position) {

            }
        });
        suggestionAdapter = new SearchSuggestionAdapter();
        search_suggestion_view.setAdapter(suggestionAdapter);
        // Starts hidden; showSearchSuggestionRow makes it visible and animates its height once
        // suggestions arrive.
        search_suggestion_view.setVisibility(View.INVISIBLE);
        LinearLayout keyboardViewWrapper = view.findViewById(R.id.keyboardView);
        searchKeyboard = UiUtils.getKeyBoardHelperWithCustomKeyBoardColors(mActivity, this).requestKeyboard(7);
        keyboardViewWrapper.addView(searchKeyboard);
        searchKeyboard.requestFocus();
        search_results_frame = view.findViewById(R.id.search_results_frame);
        search_results_frame.setVisibility(View.INVISIBLE);
        // When the child fragment already exists, for example after the view is recreated, it is
        // reused instead of adding a second grid on top of it.
        if (getChildFragmentManager().findFragmentById(R.id.search_results_frame) == null) {
            mVerticalGridSupportFragment = new VerticalGridSupportFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.search_results_frame, mVerticalGridSupportFragment).commit();
        } else {
            mVerticalGridSupportFragment = (VerticalGridSupportFragment) getChildFragmentManager().findFragmentById(R.id.search_results_frame);
        }
        // No zoom on focus, and the superclass constructor is given true, which turns on the focus
        // dimmer.
        CustomVerticalGridPresenter mGridPresenter = new CustomVerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_NONE);
        mGridPresenter.setNumberOfColumns(COLUMNS);
        mGridPresenter.setShadowEnabled(false);
        mVerticalGridSupportFragment.setGridPresenter(mGridPresenter);
        mVerticalGridSupportFragment.showTitle(false);
        // mAdapter must exist before the first key press, because onKeyClick and the focus
        // listener read its size.
        updateAdapterMap();
        mProgressBar.setVisibility(View.GONE);
    }

    private void setupEventListener() {
        mVerticalGridSupportFragment.setOnItemViewClickedListener(new ItemViewClickedListener());
        mVerticalGridSupportFragment.setOnItemViewSelectedListener(new ItemViewSelectedListener());
    }

    private void getSearchSuggestions() {
        // The query is captured at request time so that isStale can compare it later. Example:
        // typing "ca" and then "cat" sends two requests; if the "ca" reply arrives while the bar
        // shows "cat", it is discarded.
        final String query = search_bar_view.getText().toString();
        OttSDK.getInstance().getMediaManager().getSearchSuggestions(query, new MediaCatalogManager.MediaCatalogCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> response) {
                if (isStale(query)) return;
                // The shared list is replaced in place, because the suggestion adapter reads this
                // same list object.
                searchSuggestionsList.clear();
                searchSuggestionsList.addAll(response);
                if (response.size() > 0)
                    showSearchSuggestionRow(true);
                else showSearchSuggestionRow(false);
                suggestionAdapter.notifyDataSetChanged();
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(com.evberen.ottsdk.model.Error error) {
                if (isStale(query)) return;
                searchSuggestionsList.clear();
                suggestionAdapter.notifyDataSetChanged();
                showSearchSuggestionRow(false);
            }
        });
    }

    /**
     * An answer is stale once the search text has changed since its query was sent.
     */
    private boolean isStale(String query) {
        // Compares against the live text, so any edit made after sending, including delete or
        // clear, makes the answer stale.
        return !query.equals(search_bar_view.getText().toString());
    }

    private void showSearchSuggestionRow(boolean isVisible) {
        // Opens only when collapsed and there is something to show, and closes only when expanded
        // and the list is empty. In every other case the call does nothing and only the adapter
        // refresh changes the row.
        if (!isSearchSuggestionVisible && isVisible && searchSuggestionsList.size() > 0) {
            // Animates the height from the current measured height to the search_suggestions
            // dimension over 250 ms; each frame writes new layout params, which forces a relayout.
            ValueAnimator animator = ValueAnimator.ofInt(search_suggestion_view.getMeasuredHeight(), (int) mActivity.getResources().getDimension(R.dimen.search_suggestions));
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                    int animatedValue = (int) valueAnimator.getAnimatedValue();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) search_suggestion_view.getLayoutParams();
                    layoutParams.height = animatedValue;
                    search_suggestion_view.setLayoutParams(layoutParams);
                }
            });
            animator.setDuration(250);
            animator.start();
            search_suggestion_view.setVisibility(View.VISIBLE);
            isSearchSuggestionVisible = true;
        } else if (isSearchSuggestionVisible && searchSuggestionsList.size() < 1) {
            // Collapses toward zero height; the visibility flag is switched to invisible at once,
            // while the height keeps animating.
            ValueAnimator animator = ValueAnimator.ofInt(search_suggestion_view.getMeasuredHeight(), 0);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                    int animatedValue = (int) valueAnimator.getAnimatedValue();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) search_suggestion_view.getLayoutParams();
                    layoutParams.height = animatedValue;
                    search_suggestion_view.setLayoutParams(layoutParams);
                }
            });
            animator.setDuration(250);
            animator.start();
            search_suggestion_view.setVisibility(View.INVISIBLE);
            isSearchSuggestionVisible = false;
        }

    }

    private void updateAdapterMap() {
        // Holds the result cards and is drawn with SearchPresenter; the grid shows this adapter
        // only when it has items.
        mAdapter = new ArrayObjectAdapter(new SearchPresenter());
    }

    private void setSearchResultGridAdapter() {
        // An empty result set is replaced by a one-item adapter holding a message string.
        // NoResultPresenter draws it as a non-focusable text view, so the grid has no item to
        // focus.
        if (mAdapter.size() == 0) {
            Presenter presenter = new NoResultPresenter();
            ArrayObjectAdapter noResultFoundAdapter = new ArrayObjectAdapter(presenter);
            noResultFoundAdapter.add("Your search ' " + search_bar_view.getText() + " ' did not match.\n\nTry different keywords.");
            mVerticalGridSupportFragment.setAdapter(noResultFoundAdapter);
        } else {
            mVerticalGridSupportFragment.setAdapter(mAdapter);
            // Restores the earlier selection after a post, so the grid has bound the new adapter
            // before the position is set; index 0 is skipped because the grid starts there.
            if (selectedItemIndex > 0) {
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mVerticalGridView.setSelectedPosition(selectedItemIndex);
                    }
                });
            }
        }
        showProgress(false);
    }

    private void getSearchResult() {
        final String query = search_bar_view.getText().toString();
        OttSDK.getInstance().getMediaManager().getSearchResults(query, new MediaCatalogManager.MediaCatalogCallback<List<Card>>() {
            @Override
            public void onSuccess(List<Card> response) {
                if (isStale(query)) return;
                // Clearing before adding replaces the earlier query's cards instead of adding to
                // them.
                mAdapter.clear();
                for (Card searchResult : response) {
                    mAdapter.add(searchResult);
                }
                search_results_frame.setVisibility(View.VISIBLE);
                // The count is taken after the loop, so it equals the number of cards just added.
                searchResultCount.setText(mAdapter.size() + " Search Results for '" + search_bar_view.getText() + "'");
                searchResultCount.setVisibility(View.VISIBLE);
                setSearchResultGridAdapter();
                showProgress(false);
            }

            @Override
            public void onFailure(com.evberen.ottsdk.model.Error error) {
                if (isStale(query)) return;
                // On failure the adapter is left empty, so setSearchResultGridAdapter shows the
                // no-match message.
                mAdapter.clear();
                searchResultCount.setVisibility(View.INVISIBLE);
                showProgress(false);
                setSearchResultGridAdapter();
            }
        });
    }

    /**
     * Shows or hides the search panel and the results frame together.
     */
    public void hideShowFragment(boolean isToShow) {
        if (isToShow) {
            searchView.setVisibility(View.VISIBLE);
            search_results_frame.setVisibility(View.VISIBLE);
        } else {
            searchView.setVisibility(View.INVISIBLE);
            search_results_frame.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // grid_frame is looked up inside the child grid fragment's view and cast to
        // BrowseFrameLayout, so that horizontal focus moves can be intercepted.
        View gridFragment = Objects.requireNonNull(getView()).findViewById(R.id.grid_frame);
        BrowseFrameLayout frameLayout = (BrowseFrameLayout) gridFragment;
        // Left and right step the selection by one through the adapter's linear order, so with
        // four columns a left press from index 4 selects index 3 at the end of the row above. At
        // either end the focused view is returned, which keeps focus where it is. Any other
        // direction returns null, letting BrowseFrameLayout fall back to its normal focus search.
        frameLayout.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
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
                } else {
                    return null;
                }
            }
        });
        // Only the fragment that MainActivity reports as topmost restores its panel and focus.
        if (((MainActivity) mActivity).isThisTopFragment(SearchFragment.this)) {
            if (searchView.getVisibility() != View.VISIBLE) {
                hideShowFragment(true);
            }
            // Returns focus to the results grid when a result was selected before, and otherwise
            // to the keyboard.
            if (mVerticalGridView != null && selectedItemIndex > -1) {
                mVerticalGridView.requestFocus();
            } else searchKeyboard.requestFocus();
        }
    }

    @Override
    public void onKeyClick(Keyboard.Key key) {
        String searchText;
        // The key's primary code picks the action; any key not matched below appends its label to
        // the query.
        switch (key.codes[0]) {
            case Keyboard.KEYCODE_DELETE:
                searchText = search_bar_view.getText().toString();
                // Delete on empty text does nothing, and the empty-text branch below then resets
                // the screen.
                if (searchText.length() > 0)
                    search_bar_view.setText(searchText.substring(0, searchText.length() - 1));
                if (mAdapter.size() < 0) searchResultCount.setVisibility(View.INVISIBLE);
                break;
            // Code 32 is the space character; it is appended directly instead of using the key
            // label.
            case 32:
                searchText = search_bar_view.getText().toString();
                search_bar_view.setText(searchText + " ");
                break;
            // This key code empties the query and collapses the suggestion row at once, without
            // waiting for a fetch.
            case 123124:
                mHandler.removeCallbacks(searchSuggestionRunnable);
                searchSuggestionsList.clear();
                suggestionAdapter.notifyDataSetChanged();
                showSearchSuggestionRow(false);
                search_bar_view.setText("");
                if (mAdapter.size() < 0) searchResultCount.setVisibility(View.INVISIBLE);
                break;
            default:
                searchText = search_bar_view.getText().toString();
                search_bar_view.setText(searchText + key.label);
                break;
        }
        // Every edit ends here: non-empty text queues fresh fetches and shows the spinner, while
        // empty text clears results and suggestions and hides the results frame and count.
        if (search_bar_view.length() > 0) {
            mHandler.post(searchSuggestionRunnable);
            mHandler.removeCallbacks(searchResultRunnable);
            mHandler.post(searchResultRunnable);
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mAdapter.clear();
            mHandler.removeCallbacks(searchSuggestionRunnable);
            searchSuggestionsList.clear();
            suggestionAdapter.notifyDataSetChanged();
            showSearchSuggestionRow(false);
            search_results_frame.setVisibility(View.INVISIBLE);
            searchResultCount.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the no-match message string as a centred text view of fixed card size, with a
     * transparent background.
     */
    private class NoResultPresenter extends Presenter {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            AppCompatTextView textView = new AppCompatTextView(parent.getContext());
            textView.setTextAppearance(parent.getContext(), R.style.style_details_description_title);
            textView.setLayoutParams(new ViewGroup.LayoutParams((int) getResources().getDimension(R.dimen.search_no_result_card_width), (int) getResources().getDimension(R.dimen.search_no_result_card_height)));
            // Neither focusable nor focusable in touch mode, so D-pad focus cannot land on the
            // message.
            textView.setFocusable(false);
            textView.setFocusableInTouchMode(false);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundColor(getResources().getColor(R.color.us_transparent));
            return new ViewHolder(textView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, Object item) {
            AppCompatTextView textView = (AppCompatTextView) holder.view;
            String textBundle = (String) item;
            textView.setText(textBundle);
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {

        }
    }

    /**
     * View Selection Listener
     */
    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            // indexOf returns -1 for an item that is not in mAdapter, which resets the stored
            // selection.
            selectedItemIndex = mAdapter.indexOf(item);
        }
    }

    /**
     * Item Click Listener
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Hands the clicked card to NavigationUtils along with the current activity.
            NavigationUtils.performItemClickNavigation(getActivity(), item);
        }
    }

    /**
     * VerticalGridPresenter
     */
    private final class CustomVerticalGridPresenter extends VerticalGridPresenter {

        /**
         * The boolean passed to the superclass turns on the focus dimmer for grid items.
         */
        private CustomVerticalGridPresenter(int zoomFactor) {
            super(zoomFactor, true);
        }

        @Override
        public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
            super.onBindViewHolder(holder, item);
            VerticalGridPresenter.ViewHolder vh = (VerticalGridPresenter.ViewHolder) holder;
            // Binding is where the fragment first gets the grid view; the focus listener and the
            // selection restore both depend on this field.
            mVerticalGridView = vh.getGridView();
            mVerticalGridView.setItemAlignmentOffset(0);
            mVerticalGridView.setItemAlignmentOffsetPercent(VerticalGridView.ITEM_ALIGN_OFFSET_PERCENT_DISABLED);
            // The selected row is held at a fixed pixel offset from the top: the percent offsets
            // are turned off (-1f disables the window percentage) and no-edge alignment keeps that
            // offset even at the first and last rows.
            mVerticalGridView.setWindowAlignmentOffset(getResources().getDimensionPixelSize(R.dimen.search_result_vertical_grid_margin_top));
            mVerticalGridView.setWindowAlignmentOffsetPercent(-1f);
            mVerticalGridView.setWindowAlignment(VerticalGridView.WINDOW_ALIGN_NO_EDGE);
        }
    }

    /**
     * Reads the shared searchSuggestionsList directly, so every change to that list must be
     * followed by notifyDataSetChanged.
     */
    private final class SearchSuggestionAdapter extends RecyclerView.Adapter<SearchSuggestionAdapter.SuggestionViewHolder> {

        @Override
        public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.us_item_search_suggestion, parent, false);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            return new SuggestionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SuggestionViewHolder holder, int position) {
            String suggestion = searchSuggestionsList.get(position);
            holder.suggestionTextView.setText(getHighlightedText(suggestion));
            holder.suggestionTextView.setTag(suggestion);
        }

        @Override
        public int getItemCount() {
            return searchSuggestionsList.size();
        }

        final class SuggestionViewHolder extends RecyclerView.ViewHolder {

            private TextView suggestionTextView;

            /**
             * The inflated item layout is the text view itself, so the root view is cast directly.
             */
            private SuggestionViewHolder(View itemView) {
                super(itemView);
                this.suggestionTextView = (TextView) itemView;
            }

        }

        /**
         * Colours the first place where the query occurs in the lowercased suggestion. Example:
         * for "Cat Videos" and the query "cat", index 0 and length 3 colour "Cat". If the query is
         * not found, index is -1, setSpan throws, and the plain text is returned.
         */
        private CharSequence getHighlightedText(String text) {
            SpannableString spannableString = new SpannableString(text);
            String searchString = search_bar_view.getText().toString();
            try {
                int index = text.toLowerCase().indexOf(searchString);
                int len = searchString.length();
                spannableString.setSpan(
                        new ForegroundColorSpan(getResources().getColor(R.color.card_title_color)),
                        index,
                        index + len,
                        0
                );
            } catch (Exception exception) {
                return text;
            }
            return spannableString;
        }

    }

}

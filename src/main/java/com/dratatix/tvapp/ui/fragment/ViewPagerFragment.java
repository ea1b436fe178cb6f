/*
 * Shows a tabbed pager built entirely from data passed in the arguments: tabs, page data, banners
 * and page codes. Despite its name, requestAPIData makes no request; it builds a pager adapter
 * whose getItem picks, per tab, a grid fragment for a matching section (infinite-scroll tabs) or a
 * section-screen fragment. Created pages are stored by position in viewPagerFragmentsArray, which
 * onResume uses to resume the shown page, while the adapter tracks the primary page for focus
 * requests. An empty tab list shows the base error layout, whose retry rebuilds the adapter.
 */
package com.dratatix.tvapp.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratatix.tvapp.R;
import com.dratatix.tvapp.ui.activity.MainActivity;
import com.dratatix.tvapp.ui.interfaces.ErrorCallback;
import com.dratatix.tvapp.util.Constants;
import com.dratatix.tvapp.util.NavigationUtils;
import com.evberen.ottsdk.model.Banner;
import com.evberen.ottsdk.model.PageData;
import com.evberen.ottsdk.model.Section;
import com.evberen.ottsdk.model.Tabs;
import com.evberen.ottsdk.model.TabsInfo;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

public class ViewPagerFragment extends BaseFragment {

    private TabLayout tabLayout;
    /**
     * Both views are non-null only between onCreateView and onDestroy.
     */
    private ViewPager viewPager;
    private String targetPage;
    private TabsInfo mTabsInfo;
    private List<Tabs> mTabsList;
    private List<PageData> mPageDataList;
    private List<Banner> mBannerList;
    private String screenSource, pageType;

    private MyAdapter adapter;
    /**
     * Indexed by pager position; positions not created yet hold null.
     */
    private final ArrayList<Fragment> viewPagerFragmentsArray = new ArrayList<>();
    /**
     * Set by the search click and cleared on the next resume while this fragment is on top.
     */
    private boolean isSearchIconClicked = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * First called method after onCreate for all UI initialization and bindings
     *
     * @param inflater <h1>Lifecycle</h1>
     *                 <table>
     *                 <tr><td><b>onAttach()</b></td><td>-></td><td><i>onCreate()</i></td><td>-></td><td><i>onCreateView()</i></td></tr>
     *                 <tr><td><b>onActivityCreated()</b></td><td>-></td><td><i>onViewStateRestored()</i></td><td>-></td><td><i>onStart()</i></td></tr>
     *                 <tr><td><b>onResume()</b></td><td>-></td><td><i>onSaveInstanceState()</i></td><td>-></td><td><i>onStop()</i></td></tr>
     *                 <tr><td><b>onDestroyView()</b></td><td>-></td><td><i>onDestroy()</i></td><td>-></td><td><i>onDetach()</i></td></tr>
     *                 </table>
     * @return view
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // Uses the activity's inflater rather than the one passed in.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_pager, container, false);
        initBasicViews(view);

        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager =  view.findViewById(R.id.view_pager);
        // Hidden until requestCatchupDetails attaches the adapter.
        tabLayout.setVisibility(View.GONE);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(Constants.MENU_ITEM_CODE))
                targetPage = bundle.getString(Constants.MENU_ITEM_CODE);

            if (bundle.containsKey(Constants.PAGE_DATA))
                mPageDataList = bundle.getParcelableArrayList(Constants.PAGE_DATA);

            if (bundle.containsKey(Constants.TABS_INFO)) {
                mTabsInfo = bundle.getParcelable(Constants.TABS_INFO);
                if (mTabsInfo != null)
                    mTabsList = mTabsInfo.getTabs();
            }

            if (bundle.containsKey(Constants.PAGE_TYPE))
                pageType = bundle.getString(Constants.PAGE_TYPE);

            if (bundle.containsKey(Constants.BANNER_DATA))
                mBannerList = bundle.getParcelableArrayList(Constants.BANNER_DATA);

            if (bundle.containsKey(Constants.SCREEN_SOURCE))
                screenSource = bundle.getString(Constants.SCREEN_SOURCE);
            // The arguments are kept, so a recreated instance reads the same values again.
        }

        requestAPIData();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has created the tabs through setupWithViewPager, so their text
        // views exist to receive the font.
        changeFontInViewGroup(tabLayout, getString(R.string.lato_regular));
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        // Acts only when MainActivity reports this as its top fragment; the cast assumes the host
        // is MainActivity.
        if (activity != null && ((MainActivity) activity).isThisTopFragment(this)) {
            // The size check guards the index: with two stored pages and current item 2, nothing
            // is resumed.
            if (viewPager != null && viewPagerFragmentsArray.size() > viewPager.getCurrentItem()
                    && viewPagerFragmentsArray.get(viewPager.getCurrentItem()) != null) {
                viewPagerFragmentsArray.get(viewPager.getCurrentItem()).onResume();
            }

            Fragment fragment = null;
            try {
                // Any exception from the lookup leaves fragment null, which skips the focus and
                // visibility updates.
                fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
            } catch (Exception ignored) {
            }

            if (viewPager != null && fragment != null) {
                if (fragment instanceof ViewPagerFragment) {
                    requestFocusItems();
                    if (isSearchIconClicked)
                        isSearchIconClicked = false;

                    hideShowFragment();
                }
            }
        }
    }

    /**
     * The progress shown here is hidden at once inside requestCatchupDetails when the fragment is
     * attached.
     */
    private void requestAPIData() {
        showProgress(true);
        requestCatchupDetails();
    }

    private void requestCatchupDetails() {
        // When not attached, the progress indicator stays shown.
        if (!isAdded()) {
            return;
        }

        showProgress(false);
        showErrorView(false);
        tabLayout.setVisibility(View.VISIBLE);

        // A new adapter on every call, so a retry replaces the previous pages; the child fragment
        // manager makes the pages children of this fragment.
        adapter = new MyAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        tabLayout.setupWithViewPager(viewPager);
        // The error appears only for a present but empty list; a null list gives zero tabs and no
        // error layout.
        if (isAdded() && mTabsList != null && mTabsList.size() < 1)
            showBaseErrorLayout(true, getResources().getString(R.string.error_no_catchup), "", mErrorCallback);
    }

    /**
     * Creates one page per tab from the outer fragment's argument data and remembers the current
     * page.
     */
    private final class MyAdapter extends FragmentStatePagerAdapter {
        /**
         * The list reference is captured at construction.
         */
        private final List<Tabs> tabList = mTabsList;
        /**
         * Written by getItem for each page built, including neighbours built ahead, and
         * overwritten by setPrimaryItem with the page actually shown.
         */
        private Fragment mCurrentFragment = null;

        private MyAdapter(FragmentManager fm) {
            super(fm);
            // Sets fixed mode on the outer tab layout when the adapter is built.
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }

        @Override
        public Fragment getItem(int position) {
            try {
                Tabs tabs = tabList.get(position);
                if(tabs.getInfiniteScroll())
                {
                    Section section = null;
                    List<PageData> pageDataList = mPageDataList;
                    // Scans every pane; when several section panes share the tab's code, for
                    // example two with "movies", the later one wins.
                    for (int i = 0, length = pageDataList.size(); i < length; i++) {
                        PageData pageData = pageDataList.get(i);
                        if (pageData.getPaneType().equalsIgnoreCase("section")) {
                            Section section1 = pageData.getSection();
                            if (section1.getSectionInfo().getCode().equals(tabs.getCode())) {
                                section = section1;
                            }
                        }
                    }
                    if (section != null) {
                        mCurrentFragment = NavigationUtils.getGridFragment(section);
                    } else {
                        // With no matching section the tab shows an empty plain fragment.
                        mCurrentFragment = new Fragment();
                    }
                }
                else
                {
                    // Non-infinite tabs receive all page-level data plus this tab's code.
                    mCurrentFragment = NavigationUtils.getSectionScreenFragment(targetPage, tabs.getCode(), screenSource, mPageDataList, mTabsInfo, pageType, mBannerList);
                }
                // The list grows with empty slots as needed and the entry at position is replaced.
                // Any exception in this method is swallowed, and null is returned.
                while (viewPagerFragmentsArray.size() <= position)
                    viewPagerFragmentsArray.add(null);
                viewPagerFragmentsArray.set(position, mCurrentFragment);
                return viewPagerFragmentsArray.get(position);
            } catch (Exception ignored) {
                return null;
            }
        }

        @Override
        public int getCount() {
            // Zero when no tabs were passed, so the pager shows nothing.
            return tabList != null ? tabList.size() : 0;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            try {
                // A NullPointerException while restoring saved pager state is ignored and the
                // pager goes on without that state.
                super.restoreState(state, loader);
            } catch (NullPointerException ignore) {
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabList.get(position).getTitle();
        }
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // The object is the fragment the pager made primary for this position.
            mCurrentFragment = (Fragment) object;
        }

        /**
         * Returns the fragment the pager last set as its primary item, which is the page shown.
         */
        Fragment getCurrentFragment() {
            return mCurrentFragment;
        }
    }

    /**
     * Only a SectionFragment page is asked to take focus; grid or empty pages are left alone.
     */
    public void requestFocusItems() {
        if (adapter != null) {
            Fragment fragment = adapter.getCurrentFragment();
            if (fragment != null && fragment instanceof SectionFragment) {
                ((SectionFragment) fragment).requestFocusItems();
            }
        }
    }

    public void hideShowFragment() {
        // The pager follows this fragment's own visibility: visible while shown, invisible
        // otherwise.
        int visibility = isVisible() ? View.VISIBLE : View.INVISIBLE;
        viewPager.setVisibility(visibility);
    }

    /**
     * Walks the view tree recursively: TextViews get the font, nested ViewGroups are descended,
     * other views are skipped.
     */
    private void changeFontInViewGroup(ViewGroup v, String font) {
        int viewChildCount = v.getChildCount();
        for (int i = 0; i < viewChildCount; i++) {
            final View child = v.getChildAt(i);
            Class type = child.getClass();
            if (TextView.class.isAssignableFrom(type)) {
                CalligraphyUtils.applyFontToTextView(child.getContext(), (TextView) child, font);
            } else if (ViewGroup.class.isAssignableFrom(type))
                changeFontInViewGroup((ViewGroup) v.getChildAt(i), font);
        }
    }

    /**
     * Binds the search icon found inside the given view; a click updates the pager visibility,
     * records the click and opens search.
     */
    public void setSearchIcon(View view) {
        ImageView searchImageView = view.findViewById(R.id.search_icon);
        searchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideShowFragment();
                isSearchIconClicked = true;
                NavigationUtils.navigateToSearch(getActivity());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The argument lists are only dropped: they belong to the arguments, which a recreated
        // instance reads again.
        viewPagerFragmentsArray.clear();
        // Views and adapter are released so the destroyed fragment keeps no references to them.
        tabLayout = null;
        viewPager = null;
        adapter = null;
        screenSource = null;
        pageType = null;
        targetPage = null;
        if (mTabsInfo != null) {
            mTabsInfo = null;
        }
        if (mTabsList != null) {
            mTabsList = null;
        }
        if (mPageDataList != null) {
            mPageDataList = null;
        }

        if (mBannerList != null) {
            mBannerList = null;
        }
    }

    /**
     * Retry rebuilds the pager from the same argument lists, since nothing is fetched.
     */
    private final ErrorCallback mErrorCallback = new ErrorCallback() {
        @Override
        public void onRetryClicked() {
            requestAPIData();
        }
    };

}

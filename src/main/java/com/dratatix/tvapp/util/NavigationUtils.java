/*
 * Routes the TV app between screens, either by starting activities with fade transitions or by
 * stacking fragments into the main_browse_fragment container, and shows tagged dialog fragments.
 * In-container navigations mostly follow one sequence: remove the overlay tagged
 * navigationfragment if present, call hidePrevsFragment on the fragment currently in
 * main_browse_fragment, then add the new fragment with a back stack entry so Back returns to the
 * hidden one. performItemClickNavigation turns a clicked card, menu item, banner or string into
 * that overlay, while performPageNavigation turns loaded page data into a section, details, grid,
 * guide, player or error screen. Activities started for a result use request codes from Constants,
 * which the calling activity's onActivityResult must recognise. All methods are static and keep no
 * fields; shared state lives only in the FragmentManager and its tags.
 */
package com.dratatix.tvapp.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dratatix.tvapp.R;
import com.dratatix.tvapp.enums.DialogType;
import com.dratatix.tvapp.enums.PageType;
import com.dratatix.tvapp.enums.ScreenType;
import com.dratatix.tvapp.ui.activity.FragmentHelperActivity;
import com.dratatix.tvapp.ui.activity.IntroActivity;
import com.dratatix.tvapp.ui.activity.MainActivity;
import com.dratatix.tvapp.ui.activity.PlayerActivity;
import com.dratatix.tvapp.ui.activity.SettingsActivity;
import com.dratatix.tvapp.ui.activity.WebViewActivity;
import com.dratatix.tvapp.ui.fragment.ErrorFragment;
import com.dratatix.tvapp.ui.fragment.GridFragment;
import com.dratatix.tvapp.ui.fragment.NavigationFragment;
import com.dratatix.tvapp.ui.fragment.SectionFragment;
import com.dratatix.tvapp.ui.fragment.ViewPagerFragment;
import com.dratatix.tvapp.ui.fragment.common.CustomDialogFragment;
import com.dratatix.tvapp.ui.fragment.details.SectionDetailsFragment;
import com.dratatix.tvapp.ui.fragment.packages.PackageLandingFragment;
import com.dratatix.tvapp.ui.fragment.search.SearchFragment;
import com.dratatix.tvapp.ui.fragment.tvguide.EPGFragment;
import com.dratatix.tvapp.ui.interfaces.DialogListener;
import com.dratatix.tvapp.ui.widget.helper.HeaderItemWithControls;
import com.evberen.ottsdk.model.Banner;
import com.evberen.ottsdk.model.Card;
import com.evberen.ottsdk.model.ContentPage;
import com.evberen.ottsdk.model.Menu;
import com.evberen.ottsdk.model.PageData;
import com.evberen.ottsdk.model.PageInfo;
import com.evberen.ottsdk.model.Section;
import com.evberen.ottsdk.model.TabsInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NavigationUtils {

    /**
     * Starts the intro screen as the root of a fresh task: CLEAR_TASK with NEW_TASK drops every
     * existing activity in the task, so Back cannot return to earlier screens. The context must be
     * an Activity, because the transition override casts it; any other Context throws
     * ClassCastException after the start call has already been made.
     */
    @SuppressLint("PrivateResource")
    public static void navigateToIntroPage(Context context) {
        Intent intent = new Intent(context, IntroActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * Same task reset as navigateToIntroPage but lands on MainActivity, leaving home as the only
     * activity in the task; the same Activity requirement on context applies.
     */
    @SuppressLint("PrivateResource")
    public static void navigateToHome(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * Opens settings for a result under REQUEST_CODE_SIGN_OUT, so the caller's onActivityResult
     * sees the outcome under that code. Reached only from the Settings menu branch of
     * performItemClickNavigation.
     */
    @SuppressLint("PrivateResource")
    private static void navigateToSettings(FragmentActivity fragmentActivity) {
        final Intent intent = new Intent(fragmentActivity, SettingsActivity.class);
        fragmentActivity.startActivityForResult(intent, Constants.REQUEST_CODE_SIGN_OUT);
        fragmentActivity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * Shows the package landing screen inside main_browse_fragment. A null code leaves the
     * fragment without arguments; otherwise the code travels as TARGET_PATH.
     */
    public static void navigateToPackages(String code, FragmentActivity fragmentActivity, FragmentManager fragmentManager) {
        PackageLandingFragment packageLandingFragment = new PackageLandingFragment();
        if (code != null) {
            Bundle bundle = new Bundle();
            bundle.putString(Constants.TARGET_PATH, code);
            packageLandingFragment.setArguments(bundle);
        }

        // The overlay added by performItemClickNavigation is removed first so it does not stay
        // above the package screen.
        Fragment topFragment = fragmentManager.findFragmentByTag("navigationfragment");
        if (topFragment != null)
            fragmentManager.beginTransaction().remove(topFragment).commitAllowingStateLoss();
        // Runs before the add so it acts on the fragment still occupying the container rather than
        // the new one.
        hidePrevsFragment(fragmentActivity);
        // Tag and back stack name are both packagefragment, so Back pops exactly this entry and
        // findFragmentByTag can locate it.
        fragmentManager.beginTransaction()
                .add(R.id.main_browse_fragment, packageLandingFragment, "packagefragment")
                .addToBackStack("packagefragment")
                .commit();
    }

    /**
     * Launches the player activity for a result under REQUEST_CODE_PLAYER_ACTIVITY; each argument
     * becomes one extra keyed by a Constants name, and null values are stored as they are.
     * nav_from_path is stored under TARGET_PATH.
     */
    public static void navigateToExternalPlayer(FragmentActivity fragmentActivity, String screenSource, String itemCode, String infoPath, String infoCode, String paneType, String nav_from_path) {
        Intent intent = new Intent(fragmentActivity, PlayerActivity.class);
        intent.putExtra(Constants.SCREEN_SOURCE, screenSource);
        intent.putExtra(Constants.ITEM_CODE, itemCode);
        intent.putExtra(Constants.INFO_PATH, infoPath);
        intent.putExtra(Constants.INFO_CODE, infoCode);
        intent.putExtra(Constants.PANE_TYPE, paneType);
        intent.putExtra(Constants.TARGET_PATH, nav_from_path);
        fragmentActivity.startActivityForResult(intent, Constants.REQUEST_CODE_PLAYER_ACTIVITY);
        fragmentActivity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * Turns a clicked item into a target path and usually shows it in a NavigationFragment
     * overlay. Cards, menus and banners supply the path from their model, a String is taken as the
     * path itself, and any other object leaves the path empty. Three cases leave early instead: a
     * card carrying the player marker, and the pricing or Settings menu items.
     */
    public static void performItemClickNavigation(FragmentActivity fragmentActivity, Object dataObject) {
        String nav_from_path = "";
        Bundle bundle = new Bundle();
        if (dataObject instanceof Card) {

            Card card = ((Card) dataObject);
            nav_from_path = card.getTarget().getPath();
            Card.PosterDisplay display = card.getDisplay();
            if (display != null && display.getMarkers() != null) {
                int size = display.getMarkers().size();
                for (int i = 0; i < size; i++) {
                    Card.PosterDisplay.Marker marker = display.getMarkers().get(i);
                    // Both comparisons ignore case, so a marker typed SPECIAL with value
                    // TargetPlayerPage also qualifies; the first match launches the player and
                    // ends the method. The card's target path fills the info path, info code and
                    // target path slots, and its image URL goes in the pane type slot.
                    if (marker.getMarkerType().equalsIgnoreCase("special") && marker.getValue().equalsIgnoreCase("targetPlayerPage")) {
                        //external player no ref
                        navigateToExternalPlayer(fragmentActivity, null, "", nav_from_path, nav_from_path, display.getImageUrl(), nav_from_path);
                        return;

                    }
                }
            }
        } else if (dataObject instanceof Menu) {
            Menu menuItem = ((Menu) dataObject);
            // Menu codes are matched ignoring case: pricing opens the package screen with the
            // menu's target path, Settings opens the settings activity, and every other code falls
            // through to the overlay below.
            String menuitemCode = menuItem.getCode();
            nav_from_path = menuItem.getTargetPath();
            //Check menu{settings, pricing}
            if (menuitemCode.equalsIgnoreCase("pricing")) {
                NavigationUtils.navigateToPackages(nav_from_path, fragmentActivity, fragmentActivity.getSupportFragmentManager());
                return;
            } else if (menuitemCode.equalsIgnoreCase("Settings")) {
                navigateToSettings(fragmentActivity);
                return;
            }
        } else if (dataObject instanceof Banner) {
            nav_from_path = ((Banner) dataObject).getTarget().getPath();
        } else if (dataObject instanceof String) {
            //Here nav_from_path = code
            nav_from_path = dataObject.toString();
        }
        // Add the navigation fragment
        Fragment navigationFragment = new NavigationFragment();
        // The overlay reads its destination from MENU_ITEM_CODE; for an unsupported object type
        // that value is the empty string.
        bundle.putString(Constants.MENU_ITEM_CODE, nav_from_path);
        navigationFragment.setArguments(bundle);
        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        // Added to the separate navigation_fragment container without a back stack entry; the tag
        // navigationfragment is the handle the other navigations use to remove it.
        // commitAllowingStateLoss lets the commit go ahead even after the activity has saved its
        // state, at the cost of the change not surviving a restore.
        fragmentManager.beginTransaction()
                .add(R.id.navigation_fragment, navigationFragment, "navigationfragment")
                .commitAllowingStateLoss();

    }

    /**
     * Builds the screen for loaded page data. A ContentPage whose page code is tv_guide opens the
     * guide directly; otherwise the PageType for type selects the screen. Branches 1 and 3 finish
     * their own work and return, while branch 0, branch 2 and the default fill fragment and bundle
     * for the shared add at the end. Any exception inside the try, such as a missing page info or
     * an empty page data list, replaces the target with an ErrorFragment.
     */
    public static void performPageNavigation(FragmentActivity fragmentActivity, Object dataObject, String type, String subtitle, String nav_from_path) {

        Fragment fragment;
        Fragment topFragment;
        Bundle bundle = new Bundle();
        // These three stay null unless dataObject is a ContentPage; later branches test them to
        // tell a ContentPage from a Section or other object.
        String code = null;
        PageInfo pagingInfo = null;
        ContentPage contentpage = null;
        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        try {
            if (dataObject instanceof ContentPage) {
                contentpage = ((ContentPage) dataObject);
                pagingInfo = contentpage.getPageInfo();
                code = pagingInfo.getCode();
                // Guide shortcut: the type argument is ignored, the overlay is removed and
                // EPGFragment is stacked under the tag and back stack name epgfragment.
                if (code.equalsIgnoreCase("tv_guide")) {
                    topFragment = fragmentManager.findFragmentByTag("navigationfragment");
                    if (topFragment != null)
                        fragmentManager.beginTransaction().remove(topFragment).commitAllowingStateLoss();

                    hidePrevsFragment(fragmentActivity);
                    fragment = new EPGFragment();
                    fragmentManager.beginTransaction().add(R.id.main_browse_fragment, fragment, "epgfragment").addToBackStack("epgfragment").commit();
                    return;
                }
            }
            // The switch uses the ordinal of the returned PageType, so the case numbers depend on
            // the declaration order of the enum's constants; reordering them would change which
            // screen each type opens.
            PageType pageType = PageType.getType(type);
            switch (pageType.ordinal()) {
                case 0:
                    // Section page
                    fragment = new SectionFragment();
                    if (contentpage != null) {
                        String path = pagingInfo.getPath();
                        bundle.putString(Constants.MENU_ITEM_CODE, path);
                        // NAV_FROM_PATH is the section name of the first page data entry; an empty
                        // list throws IndexOutOfBoundsException here and ends in the error screen
                        // through the catch.
                        bundle.putString(Constants.NAV_FROM_PATH, contentpage.getPageData().get(0).getSection().getSectionInfo().getName());
                        bundle.putString(Constants.TITLE, pagingInfo.getPath());
                        bundle.putParcelableArrayList(Constants.PAGE_DATA, (ArrayList<PageData>) contentpage.getPageData());
                        bundle.putParcelable(Constants.TABS_INFO, contentpage.getTabsInfo());
                        bundle.putString(Constants.PAGE_TYPE, pagingInfo.getPageType());
                        // Banners are attached only for the home path, compared ignoring case:
                        // path HOME includes them, path movies does not.
                        if (path.equalsIgnoreCase("home"))
                            bundle.putParcelableArrayList(Constants.BANNER_DATA, (ArrayList<Banner>) contentpage.getBanners());

                    } else {
                        bundle.putString(Constants.TITLE, ((ContentPage) dataObject).getPageInfo().getPath());
                        String path = ((ContentPage) dataObject).getPageInfo().getPath();
                        bundle.putString(Constants.MENU_ITEM_CODE, path);
                        bundle.putString(Constants.NAV_FROM_PATH, ((ContentPage) dataObject).getPageData().get(0).getSection().getSectionInfo().getName());
                        bundle.putParcelableArrayList(Constants.PAGE_DATA, (ArrayList<PageData>) ((ContentPage) dataObject).getPageData());
                        bundle.putParcelable(Constants.TABS_INFO, ((ContentPage) dataObject).getTabsInfo());
                        bundle.putString(Constants.PAGE_TYPE, ((ContentPage) dataObject).getPageInfo().getPageType());
                        if (path.equalsIgnoreCase("home"))
                            bundle.putParcelableArrayList(Constants.BANNER_DATA, (ArrayList<Banner>) ((ContentPage) dataObject).getBanners());
                    }
                    // Every section page opened here records banner as its origin and position 0,
                    // whichever branch filled the rest.
                    bundle.putString(Constants.NAV_FROM, "banner");
                    bundle.putInt(Constants.MENU_ITEM_POSITION, 0);
                    break;

                // Details page: only a ContentPage is handled, and any other object makes this
                // branch return without changing the screen.
                case 1:
                    //View pager vs section details
                    if (dataObject instanceof ContentPage) {
                        Fragment mFragment;
                        TabsInfo tabsInfo = contentpage.getTabsInfo();
                        // showTabs chooses a tabbed ViewPagerFragment; otherwise a
                        // SectionDetailsFragment receives the page data, the page code as
                        // MENU_ITEM_CODE and the path as TARGET_PATH.
                        if (tabsInfo.getShowTabs()) {
                            // When the container already shows a ViewPagerFragment, the entry
                            // tagged detailsfragment is removed first so the new details screen
                            // replaces the earlier one rather than stacking over it.
                            if (fragmentManager.findFragmentById(R.id.main_browse_fragment) instanceof ViewPagerFragment) {
                                fragmentManager.beginTransaction()
                                        .remove(fragmentManager.findFragmentByTag("detailsfragment"))
                                        .commitAllowingStateLoss();
                            }
                            mFragment = new ViewPagerFragment();
                            bundle.putParcelable(Constants.TABS_INFO, tabsInfo);
                            bundle.putParcelableArrayList(Constants.PAGE_DATA, (ArrayList<PageData>) contentpage.getPageData());
                            String path = contentpage.getPageInfo().getPath();
                            bundle.putString(Constants.MENU_ITEM_CODE, path);
                            bundle.putString(Constants.PAGE_TYPE, pagingInfo.getPageType());
                            if (path.equalsIgnoreCase("home"))
                                bundle.putParcelableArrayList(Constants.BANNER_DATA, (ArrayList<Banner>) ((ContentPage) dataObject).getBanners());
                        } else {
                            // Same replacement rule when a SectionDetailsFragment already sits in
                            // the container.
                            if (fragmentManager.findFragmentById(R.id.main_browse_fragment) instanceof SectionDetailsFragment) {
                                fragmentManager.beginTransaction()
                                        .remove(fragmentManager.findFragmentByTag("detailsfragment"))
                                        .commit();
                            }
                            mFragment = new SectionDetailsFragment();
                            bundle.putParcelableArrayList(Constants.PAGE_DATA, (ArrayList<PageData>) contentpage.getPageData());
                            bundle.putString(Constants.MENU_ITEM_CODE, contentpage.getPageInfo().getCode());
                            bundle.putString(Constants.TARGET_PATH, contentpage.getPageInfo().getPath());
                        }
                        mFragment.setArguments(bundle);
                        // Hiding and overlay removal both happen before the add; both details
                        // types share the tag and back stack name detailsfragment, which the
                        // removal checks above rely on.
                        hidePrevsFragment(fragmentActivity);
                        topFragment = fragmentManager.findFragmentByTag("navigationfragment");
                        if (topFragment != null)
                            fragmentManager.beginTransaction().remove(topFragment).commitAllowingStateLoss();

                        fragmentManager.beginTransaction()
                                .add(R.id.main_browse_fragment, mFragment, "detailsfragment")
                                .addToBackStack("detailsfragment")
                                .commitAllowingStateLoss();
                    }
                    return;

                case 2:
                    // Grid page
                    fragment = new GridFragment();
                    // For a ContentPage the grid is titled by the first page data section's name;
                    // for a Section by its own section name.
                    if (contentpage != null) {
                        String src = contentpage.getPageData().get(0).getSection().getSectionInfo().getName();
                        bundle.putString(Constants.NAV_FROM_PATH, src);
                        bundle.putString(Constants.TITLE, src);
                    } else {
                        bundle.putString(Constants.TITLE, ((Section) dataObject).getSectionInfo().getName());
                        bundle.putString(Constants.NAV_FROM_PATH, ((Section) dataObject).getSectionInfo().getName());
                    }
                    // The whole dataObject goes in as SECTIONDATA, so it must be Parcelable;
                    // otherwise the cast fails and the catch shows the error screen.
                    bundle.putParcelable(Constants.SECTIONDATA, (Parcelable) dataObject);
                    bundle.putString(Constants.SUBTITLE, subtitle);
                    break;

                case 3:
                    // Player page: docked detail or external player
                    topFragment = fragmentManager.findFragmentByTag("navigationfragment");
                    if (topFragment != null)
                        fragmentManager.beginTransaction().remove(topFragment).commitAllowingStateLoss();

                    // The player needs a path, a code and a background image; the image comes from
                    // the first page data entry whose pane type is content, ignoring case, and
                    // stays null if none matches.
                    String pageTypeNew = null;
                    String url = null;
                    if (contentpage != null) {
                        List<PageData> pageDataList = contentpage.getPageData();
                        int pageDataSize = pageDataList.size();
                        for (int i = 0; i < pageDataSize; i++) {
                            PageData pagedata = pageDataList.get(i);
                            if (pagedata.getPaneType().equalsIgnoreCase("content")) {
                                url = pagedata.getContent().getBackgroundImage();
                                break;
                            }
                        }
                    }
                    // pagingInfo is set only for a ContentPage, so for other objects the path
                    // stays null.
                    if (pagingInfo != null)
                        pageTypeNew = pagingInfo.getPath();

                    // If either the code or the path is still missing, both are read again from
                    // the ContentPage's page info.
                    if ((code == null || pageTypeNew == null) && contentpage != null) {
                        PageInfo tempPageInfo = ((ContentPage) dataObject).getPageInfo();
                        pageTypeNew = tempPageInfo.getPath();
                        code = tempPageInfo.getCode();
                    }
                    // With the dock preference stored as the string true, the detail opens inside
                    // the current activity through goToDetail, which only MainActivity and
                    // PlayerActivity offer; in any other activity only the overlay removal above
                    // takes effect.
                    if (PreferenceUtils.instance(fragmentActivity).getStringPreference("pref_key_is_dock_enabled").equalsIgnoreCase("true")) {
                        if (fragmentActivity instanceof MainActivity) {
                            ((MainActivity) fragmentActivity).goToDetail(dataObject, "", "", pageTypeNew, code, url, nav_from_path);
                            hidePrevsFragment(fragmentActivity);
                        } else if (fragmentActivity instanceof PlayerActivity) {
                            ((PlayerActivity) fragmentActivity).goToDetail(dataObject, "", "", pageTypeNew, code, url, nav_from_path);
                            hidePrevsFragment(fragmentActivity);
                        }
                    } else {
                        // Without the dock, an open PlayerActivity is finished before another
                        // player activity is started, so players do not pile up on the back stack.
                        if (fragmentActivity instanceof PlayerActivity)
                            fragmentActivity.finish();
                        hidePrevsFragment(fragmentActivity);
                        navigateToExternalPlayer(fragmentActivity, null, "", pageTypeNew, code, url, nav_from_path);
                    }
                    return;

                // Any PageType past the first four ordinals ends here and shows the same generic
                // error screen as the catch block.
                default:
                    fragment = new ErrorFragment();
                    bundle.putString(Constants.NAV_FROM_PATH, nav_from_path);
                    bundle.putString(Constants.EXTRAS, subtitle);
                    bundle.putString(Constants.INPUT_STRING, "Something went wrong");
                    break;
            }
        } catch (Exception e) {
            // Catches every exception thrown while reading the page data, including failed casts
            // and null page fields, and builds the same error bundle as the default branch;
            // fragment is assigned on every path that reaches the code after the try, which that
            // code depends on.
            fragment = new ErrorFragment();
            bundle.putString(Constants.NAV_FROM_PATH, nav_from_path);
            bundle.putString(Constants.EXTRAS, subtitle);
            bundle.putString(Constants.INPUT_STRING, "Something went wrong");

        }
        // Shared tail for the section, grid and error screens: arguments are attached, the current
        // fragment is hidden and the overlay removed before the add.
        fragment.setArguments(bundle);
        //Here hides the previous visible fragment
        hidePrevsFragment(fragmentActivity);
        // Add fragment to the back stack
        topFragment = fragmentManager.findFragmentByTag("navigationfragment");
        if (topFragment != null)
            fragmentManager.beginTransaction().remove(topFragment).commitAllowingStateLoss();

        // Added without a tag, with the type argument as back stack name, so popBackStack with
        // that type returns to the hidden screen.
        fragmentManager.beginTransaction()
                .add(R.id.main_browse_fragment, fragment)
                .addToBackStack(type)
                .commit();
    }

    /**
     * Opens the view-all grid for one section row. With a subtitle the header swaps roles:
     * subtitle Movies and section Trending give TITLE Movies and SUBTITLE Trending; with a null
     * subtitle TITLE is Trending and no SUBTITLE is set.
     */
    public static void performViewAllNavigation(FragmentActivity fragmentActivity, HeaderItemWithControls sectionData, String subtitle, String screenSource) {

        Fragment fragment = new GridFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(Constants.SECTIONDATA, sectionData);
        if (subtitle != null) {
            bundle.putString(Constants.TITLE, subtitle);
            bundle.putString(Constants.SUBTITLE, sectionData.getName());
        } else
            bundle.putString(Constants.TITLE, sectionData.getName());

        bundle.putString(Constants.SCREEN_SOURCE, screenSource);
        hidePrevsFragment(fragmentActivity);
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        // Fades in, and the back stack name is the SECTION_VIEWALL screen value, so callers can
        // pop this grid by that name.
        fragmentManager.beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .add(R.id.main_browse_fragment, fragment)
                .addToBackStack(ScreenType.SECTION_VIEWALL.getValue())
                .commit();
    }

    /**
     * Builds, without attaching, a SectionFragment with the same argument keys the section branch
     * of performPageNavigation uses, plus SCREEN_SOURCE and ITEM_CODE. menuItemCode must be
     * non-null and the lists must be ArrayList instances, since they are cast for the Bundle.
     */
    public static Fragment getSectionScreenFragment(String menuItemCode, String infoCode, String screenName, List<PageData> pageData, TabsInfo tabsInfo, String pageType, List<Banner> bannerList) {
        Bundle bundle = new Bundle();
        Fragment sectionFragment = new SectionFragment();
        bundle.putString(Constants.MENU_ITEM_CODE, menuItemCode);
        bundle.putParcelableArrayList(Constants.PAGE_DATA, (ArrayList<PageData>) pageData);
        bundle.putParcelable(Constants.TABS_INFO, tabsInfo);
        bundle.putString(Constants.PAGE_TYPE, pageType);
        if (menuItemCode.equalsIgnoreCase("home"))
            bundle.putParcelableArrayList(Constants.BANNER_DATA, (ArrayList<Banner>) bannerList);
        bundle.putString(Constants.SCREEN_SOURCE, screenName);
        bundle.putString(Constants.ITEM_CODE, infoCode);
        sectionFragment.setArguments(bundle);
        return sectionFragment;
    }

    /**
     * Builds an unattached GridFragment for a section, labelled in NAV_FROM_PATH by the section's
     * name; the caller adds it to a container.
     */
    public static Fragment getGridFragment(Section section) {
        Bundle bundle = new Bundle();
        Fragment mGridFragment = new GridFragment();
        bundle.putParcelable(Constants.SECTIONDATA, section);
        bundle.putString(Constants.NAV_FROM_PATH, section.getSectionInfo().getName());
        mGridFragment.setArguments(bundle);
        return mGridFragment;
    }

    /**
     * Opens the sign-in screen in FragmentHelperActivity; src is passed as SCREEN_TYPE and the
     * outcome returns under REQUEST_CODE_SIGN_IN.
     */
    public static void navigateToSignIn(Activity activity, String src) {
        Intent intent = new Intent(activity, FragmentHelperActivity.class);
        intent.putExtra(Constants.SCREEN_TYPE, src);
        activity.startActivityForResult(intent, Constants.REQUEST_CODE_SIGN_IN);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Same helper activity with src as SCREEN_TYPE, reporting back under REQUEST_CODE_PACKAGES.
     */
    public static void navigateToPackageLanding(Activity activity, String src) {
        Intent intent = new Intent(activity, FragmentHelperActivity.class);
        intent.putExtra(Constants.SCREEN_TYPE, src);
        activity.startActivityForResult(intent, Constants.REQUEST_CODE_PACKAGES);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * The helper activity launchers from here on differ only in the SCREEN_TYPE value and the
     * request code; the caller's onActivityResult must match the code chosen in each.
     */
    public static void navigateToSignUp(Activity activity) {
        Intent intent = new Intent(activity, FragmentHelperActivity.class);
        intent.putExtra(Constants.SCREEN_TYPE, ScreenType.SIGNUP.getValue());
        activity.startActivityForResult(intent, Constants.REQUEST_CODE_SIGN_UP);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * screenName must be non-null, since its value is read for the extra.
     */
    public static void navigateToUpdateMobile(Activity activity, ScreenType screenName) {
        Intent intent = new Intent(activity, FragmentHelperActivity.class);
        intent.putExtra(Constants.SCREEN_TYPE, screenName.getValue());
        activity.startActivityForResult(intent, Constants.REQUEST_CODE_UPDATE_MOBILE);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void navigateToChangePassword(Activity activity) {
        Intent intent = new Intent(activity, FragmentHelperActivity.class);
        intent.putExtra(Constants.SCREEN_TYPE, ScreenType.UPDATE_PASSWORD.getValue());
        activity.startActivityForResult(intent, Constants.REQUEST_CODE_UPDATE_MOBILE);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void navigateToUpdateCardDetails(FragmentActivity activity) {
        Intent intent = new Intent(activity, FragmentHelperActivity.class);
        intent.putExtra(Constants.SCREEN_TYPE, ScreenType.UPDATE_CARD_DETAILS.getValue());
        activity.startActivityForResult(intent, Constants.REQUEST_CODE_CARD_DETAILS);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void navigateToLanguages(Activity activity) {
        Intent intent = new Intent(activity, FragmentHelperActivity.class);
        intent.putExtra(Constants.SCREEN_TYPE, ScreenType.LANGUAGES.getValue());
        activity.startActivityForResult(intent, Constants.REQUEST_CODE_SIGN_UP);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Started without a result request, so no onActivityResult callback follows.
     */
    public static void navigateToVoucherCode(FragmentActivity activity) {
        Intent intent = new Intent(activity, FragmentHelperActivity.class);
        intent.putExtra(Constants.SCREEN_TYPE, ScreenType.VOUCHER.getValue());
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    /**
     * Shows a CustomDialogFragment for the listed types, each under its own tag so the
     * FragmentManager can find it again; a null activity returns silently, and a type without a
     * case, such as DIALOG_PROGRESS_MESSAGE, shows nothing. parameters and the listener are handed
     * to newInstance as given.
     */
    public static void showDialog(FragmentActivity fragmentActivity, DialogType dialogType, HashMap parameters,
                                  DialogListener dialogListener) {

        if (fragmentActivity == null)
            return;

        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();

        switch (dialogType) {

            case DIALOG_ALERT_MESSAGE:
                CustomDialogFragment.newInstance(dialogType, parameters, dialogListener).show(fragmentManager, "dialog_alert_message");
                break;
            case DIALOG_PAYMENT_SUCCESS:
                CustomDialogFragment.newInstance(dialogType, parameters, dialogListener).show(fragmentManager, "dialog_payment_success");
                break;
            case DIALOG_SUCCESS_POPUP:
                CustomDialogFragment.newInstance(dialogType, parameters, dialogListener).show(fragmentManager, "dialog_success_popup");
                break;
            case DIALOG_FAILURE_POPUP:
                CustomDialogFragment.newInstance(dialogType, parameters, dialogListener).show(fragmentManager, "dialog_failure_popup");
                break;

            case DIALOG_SIGNIN_FAILURE_POPUP:
                CustomDialogFragment.newInstance(dialogType, parameters, dialogListener).show(fragmentManager, "dialog_signin_failure_popup");
                break;

            case DIALOG_SUBSCRIPTION_NEED_POPUP:
                CustomDialogFragment.newInstance(dialogType, parameters, dialogListener).show(fragmentManager, "dialog_subscription_need_popup");
                break;

            case DIALOG_CANCEL_SUBSCRIPTION:
                CustomDialogFragment.newInstance(dialogType, parameters, dialogListener).show(fragmentManager, "dialog_cancel_subscription");
                break;

            case DIALOG_DO_YOU_WANT_CANCEL_SUBSCRIPTION:
                CustomDialogFragment.newInstance(dialogType, parameters, dialogListener).show(fragmentManager, "dialog_do_you_want_cancel_subscription");
                break;

            case DIALOG_DO_YOU_WANT_CANCEL_SUCCESS_SUBSCRIPTION:
                CustomDialogFragment.newInstance(dialogType, parameters, dialogListener).show(fragmentManager, "dialog_do_you_want_cancel_success_subscription");
                break;

            case DIALOG_MOBILE_VERIFICATION:
                CustomDialogFragment.newInstance(dialogType, parameters, dialogListener).show(fragmentManager, "dialog_mobile_verification");
                break;

            case DIALOG_POPUP_MESSAGE:
                CustomDialogFragment.newInstance(dialogType, parameters, dialogListener).show(fragmentManager, "dialog_pop_up_message");
                break;
            case DIALOG_DETAIL_POPUP_MESSAGE:
                CustomDialogFragment.newInstance(dialogType, parameters, dialogListener).show(fragmentManager, "dialog_detail_pop_up_message");
                break;
            case DIALOG_PLAYER_INTERACTION_MESSAGE:
                CustomDialogFragment.newInstance(dialogType, parameters, dialogListener).show(fragmentManager, "dialog_player_interaction_message");
                break;

            case DIALOG_ITEM_PAYMENT_MESSAGE:
                CustomDialogFragment.newInstance(dialogType, parameters, dialogListener).show(fragmentManager, "dialog_item_payment_message");
                break;

            case DIALOG_FORGET_DEVICE_SIGNOUT:
                CustomDialogFragment.newInstance(dialogType, parameters, dialogListener).show(fragmentManager, "dialog_forget_device_signout");
                break;

            case DIALOG_FORGET_DEVICE_MESSAGE:
                CustomDialogFragment.newInstance(dialogType, parameters, dialogListener).show(fragmentManager, "dialog_forget_device_message");
                break;

            case DIALOG_STREAM_MESSAGE:
                CustomDialogFragment.newInstance(dialogType, parameters, dialogListener).show(fragmentManager, "dialog_stream_message");
                break;

            case DIALOG_THEATRE_PAYMENT_MESSAGE:
                CustomDialogFragment.newInstance(dialogType, parameters, dialogListener).show(fragmentManager, "dialog_theatre_payment_message");
                break;
            case DIALOG_LEBARA_THANK_YOU:
                CustomDialogFragment.newInstance(dialogType, parameters, dialogListener).show(fragmentManager, "dialog_lebara_thank_you");
                break;
            case DIALOG_LEBARA_WELCOME:
                CustomDialogFragment.newInstance(dialogType, parameters, dialogListener).show(fragmentManager, "dialog_lebara_welcome");
                break;
            case DIALOG_LEBARA_TOLL_FREE_NO:
                CustomDialogFragment.newInstance(dialogType, parameters, dialogListener).show(fragmentManager, "dialog_lebara_toll_free_numbers");
                break;
            case DIALOG_TV_GUIDE_UPCOMING_PROGRAM:
                CustomDialogFragment.newInstance(dialogType, parameters, dialogListener).show(fragmentManager, "dialog_tv_guide_upcoming_program");
                break;
        }
    }

    /**
     * Handles only DIALOG_PROGRESS_MESSAGE: that dialog is shown under its tag and returned,
     * giving the caller the instance; any other type, or a null activity, returns null without
     * showing anything.
     */
    public static CustomDialogFragment createDialog(FragmentActivity fragmentActivity, DialogType dialogType, HashMap parameters,
                                                    DialogListener dialogListener) {

        if (fragmentActivity == null)
            return null;

        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        CustomDialogFragment progressDialogFragment = null;
        if (dialogType == DialogType.DIALOG_PROGRESS_MESSAGE) {
            progressDialogFragment = CustomDialogFragment.newInstance(dialogType, parameters, dialogListener);
            progressDialogFragment.show(fragmentManager, "dialog_progress_message");
        }
        return progressDialogFragment;
    }

    /**
     * Stacks the search screen into main_browse_fragment with a fade, using the class's simple
     * name as back stack name.
     */
    public static void navigateToSearch(FragmentActivity fragmentActivity) {
        fragmentActivity.getSupportFragmentManager().beginTransaction()
                .add(R.id.main_browse_fragment, new SearchFragment())
                .addToBackStack(SearchFragment.class.getSimpleName())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }

    /**
     * Opens the web view activity with url under KEY_URL; no result is requested.
     */
    @SuppressLint("PrivateResource")
    public static void navigateToWebView(String url, FragmentActivity fragmentActivity) {
        Intent intent = new Intent(fragmentActivity, WebViewActivity.class);
        intent.putExtra(Constants.KEY_URL, url);
        fragmentActivity.startActivity(intent);
        fragmentActivity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * Hides whatever fragment currently occupies main_browse_fragment before another is added over
     * it. Each supported type is asked through its hideShowFragment method, with false for all but
     * ViewPagerFragment, whose method takes no argument; an empty container or any other fragment
     * type is left untouched.
     */
    private static void hidePrevsFragment(FragmentActivity fragmentActivity) {
        Fragment fragment = fragmentActivity.getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
        if (fragment instanceof GridFragment) {
            ((GridFragment) fragment).hideShowFragment(false);
        } else if (fragment instanceof SectionFragment) {
            ((SectionFragment) fragment).hideShowFragment(false);
        } else if (fragment instanceof SectionDetailsFragment) {
            ((SectionDetailsFragment) fragment).hideShowFragment(false);
        } else if (fragment instanceof SearchFragment) {
            ((SearchFragment) fragment).hideShowFragment(false);
        } else if (fragment instanceof ViewPagerFragment) {
            ((ViewPagerFragment) fragment).hideShowFragment();
        } else if (fragment instanceof EPGFragment) {
            ((EPGFragment) fragment).hideShowFragment(false);
        }
    }
}

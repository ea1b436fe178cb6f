/*
 * Robolectric tests that drive the app from its splash or home screen against a local backend
 * server, which is started before each test and stopped after it. They check the leanback rows,
 * fragments, toasts and activity state that result. Each test reaches a page through the
 * AppTestSupport start helpers and triggers items through the page's own click or selection
 * listeners. It then polls with waitUntil until the asynchronous loading shows the expected rows
 * or fragment. The private helpers read row headers, item titles and the grid fragment off
 * whichever page is on top.
 */
package com.dratatix.tvapp.ui.activity;

import static com.dratatix.tvapp.AppTestSupport.launchSplash;
import static com.dratatix.tvapp.AppTestSupport.pageOnTop;
import static com.dratatix.tvapp.AppTestSupport.rows;
import static com.dratatix.tvapp.AppTestSupport.rowsFragment;
import static com.dratatix.tvapp.AppTestSupport.startBackend;
import static com.dratatix.tvapp.AppTestSupport.startHome;
import static com.dratatix.tvapp.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v17.leanback.app.VerticalGridSupportFragment;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.dratatix.tvapp.R;
import com.dratatix.tvapp.ui.fragment.ErrorFragment;
import com.dratatix.tvapp.ui.fragment.GridFragment;
import com.dratatix.tvapp.ui.fragment.SectionFragment;
import com.dratatix.tvapp.ui.fragment.ViewPagerFragment;
import com.evberen.ottsdk.model.Banner;
import com.evberen.ottsdk.model.Card;
import com.evberen.ottsdk.model.Menu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ottbackend.OttBackendServer;

/**
 * Start and home through the app itself against the stand-in backend on loopback: splash to home,
 * no network, menu and card navigation, view-all grid with paging, the error view with Retry, and
 * the exit on Back.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Assigned anew in setUp for each test and stopped in tearDown. Config set on it, as with
     * listPageCount, goes in before startHome.
     */
    private OttBackendServer server;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startReachesHomeWithBannerMenuAndContentRowsFromTheBackend() {
        MainActivity main = startHome();

        // Row 0 holds the banner and row 1 the menu, so content sections start at index 2, which
        // is where headers begins.
        ObjectAdapter rows = rows(pageOnTop(main));
        assertTrue(((ListRow) rows.get(0)).getAdapter().get(0) instanceof Banner);
        // The menu row: the backend's menus without Home and Catch up, TV Guide third (the guide
        // is on), the server's Pricing kept on Fire TV, one Settings entry at the end.
        assertEquals(java.util.Arrays.asList("Movies", "Channels", "TV Guide", "Shows", "Pricing", "Settings"),
                titles(((ListRow) rows.get(1)).getAdapter()));
        // The page brings the first three sections filled; the others load when the selection
        // nears the last row.
        assertEquals(java.util.Arrays.asList("Live now", "New movies", "Series"), headers(rows));
        Fragment home = pageOnTop(main);
        // The last row is selected through the fragment's own listener to trigger the lazy load.
        // Afterwards the adapter holds the 2 fixed rows plus 6 sections, which is why the wait is
        // for a size of 8.
        rowsFragment(home).getOnItemViewSelectedListener().onItemSelected(null, null, null, (ListRow) rows.get(rows.size() - 1));
        waitUntil("the other sections", () -> rows.size() == 8);
        assertEquals(java.util.Arrays.asList("Live now", "New movies", "Series", "Comedy", "Action and thrillers", "All movies"), headers(rows));
    }

    @Test
    public void withoutNetworkTheSplashShowsTheNoInternetTextAndStays() {
        // With no active network info, the app sees no connection from the moment the splash
        // starts.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        SplashActivity splash = launchSplash();
        // The condition is true from the start, so this wait only lets queued work run before
        // checking that the splash stayed put.
        waitUntil("a while", () -> true);

        assertEquals(splash.getString(R.string.error_checkinternet), ((TextView) splash.findViewById(R.id.error_text_view)).getText().toString());
        assertEquals(View.GONE, splash.findViewById(R.id.progressBar).getVisibility());
        assertFalse(splash.isFinishing());
        // No next started activity means home was never launched.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aMenuItemOpensItsSectionPage() {
        MainActivity main = startHome();
        Fragment home = pageOnTop(main);

        // Row 1 is the menu row, and click picks its item whose title is Movies.
        click(home, 1, "Movies");
        // The top page has to change away from home and have rows before its title and first row
        // can be read.
        waitUntil("the Movies page", () -> pageOnTop(main) != home && rows(pageOnTop(main)) != null && rows(pageOnTop(main)).size() > 0);

        Fragment movies = pageOnTop(main);
        assertTrue(movies instanceof SectionFragment);
        assertEquals("MOVIES", ((TextView) movies.getView().getRootView().findViewById(R.id.screenTitle)).getText().toString());
        assertEquals("New movies", ((ListRow) rows(movies).get(0)).getHeaderItem().getName());
    }

    @Test
    public void aDetailsPageWithTabsOpensTheTabbedPager() {
        MainActivity main = startHome();
        Fragment home = pageOnTop(main);

        // A null title makes click fall back to the first item of the Series row.
        click(home, rowIndex(home, "Series"), null);
        waitUntil("the show's tabs", () -> pageOnTop(main) instanceof ViewPagerFragment
                && ((TabLayout) pageOnTop(main).getView().findViewById(R.id.tabLayout)).getTabCount() == 2);

        TabLayout tabs = pageOnTop(main).getView().findViewById(R.id.tabLayout);
        assertEquals("Episodes", tabs.getTabAt(0).getText().toString());
        assertEquals("More like this", tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void aViewAllTileOpensTheGridAndPagingLoadsMore() {
        // With 4 cards per list page, the first page brings 4 cards and the next page the
        // remaining 3, which gives the 7 asserted below.
        server.setConfig("listPageCount", "4");
        MainActivity main = startHome();
        Fragment home = pageOnTop(main);

        // title falls back to String.valueOf for items that are neither Menu nor Card, so the
        // view-all tile is matched by its string form.
        click(home, rowIndex(home, "New movies"), "viewAll");
        // The list page brings 4 cards; the grid selects its first card, which is within the last
        // three rows of a 4-column grid, so the next page (the other 3) is asked for.
        waitUntil("the grid's next page", () -> grid(main) != null && grid(main).getAdapter() != null && grid(main).getAdapter().size() > 4);
        VerticalGridSupportFragment grid = grid(main);
        assertEquals(7, grid.getAdapter().size());
    }

    @Test
    public void aFailingPageShowsTheErrorViewAndRetryLoadsItAgain() throws Exception {
        MainActivity main = startHome();
        Fragment home = pageOnTop(main);
        // No network rather than a stopped backend: a restarted one would know no session (401).
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the network can be restored before Retry is clicked.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);

        click(home, 1, "Movies");
        waitUntil("the error page", () -> pageOnTop(main) instanceof ErrorFragment && pageOnTop(main).getView() != null);
        View error = pageOnTop(main).getView();
        assertEquals(View.VISIBLE, error.findViewById(R.id.errorLayout).getVisibility());
        assertEquals("Something went wrong", ((TextView) error.findViewById(R.id.errortitle)).getText().toString());

        // The saved network info is restored first so that the request repeated by Retry can
        // succeed.
        shadowOf(cm).setActiveNetworkInfo(network);
        error.findViewById(R.id.action_try_again).performClick();
        waitUntil("the Movies page", () -> pageOnTop(main) instanceof SectionFragment && pageOnTop(main) != home
                && rows(pageOnTop(main)) != null && rows(pageOnTop(main)).size() > 0);
        // A new SectionFragment on top, not the old home, shows that Retry loaded the Movies page
        // again.
        assertNotSame(home, pageOnTop(main));
    }

    @Test
    public void backOnHomeFirstAsksThenExits() {
        MainActivity main = startHome();

        // The first Back only shows the press-back toast, and the second one, right after it,
        // finishes the activity.
        main.onBackPressed();
        assertEquals(main.getString(R.string.press_back), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Clicks an item of a row of the page through the page's own click listener. */
    private static void click(Fragment page, int rowIndex, String title) {
        ListRow row = (ListRow) rows(page).get(rowIndex);
        ObjectAdapter items = row.getAdapter();
        // Defaults to the first item when title is null or nothing matches. If several items share
        // the title, the loop keeps the last match.
        Object item = items.get(0);
        for (int i = 0; i < items.size(); i++) {
            if (title != null && title.equals(title(items.get(i)))) {
                item = items.get(i);
            }
        }
        // The listener is called directly with nulls for the view holders, so only the item and
        // the row are supplied.
        rowsFragment(page).getOnItemViewClickedListener().onItemClicked(null, item, null, row);
    }

    /**
     * Returns the index of the first row whose header name equals header. Rows with a null header
     * item are passed over, and no match fails the test with an AssertionError.
     */
    private static int rowIndex(Fragment page, String header) {
        ObjectAdapter rows = rows(page);
        for (int i = 0; i < rows.size(); i++) {
            ListRow row = (ListRow) rows.get(i);
            if (row.getHeaderItem() != null && header.equals(row.getHeaderItem().getName())) {
                return i;
            }
        }
        throw new AssertionError("no row " + header);
    }

    /**
     * Returns null until the top page is a GridFragment that is attached, so waitUntil can poll it
     * safely. The leanback grid itself is a child fragment held in grid_fragment_container.
     */
    private static VerticalGridSupportFragment grid(MainActivity main) {
        Fragment page = pageOnTop(main);
        if (!(page instanceof GridFragment) || !page.isAdded()) {
            return null;
        }
        return (VerticalGridSupportFragment) page.getChildFragmentManager().findFragmentById(R.id.grid_fragment_container);
    }

    private static List<String> headers(ObjectAdapter rows) {
        List<String> headers = new ArrayList<>();
        // Starts at 2 to leave out the banner and menu rows, so it assumes those two rows lead the
        // adapter.
        for (int i = 2; i < rows.size(); i++) {
            headers.add(((ListRow) rows.get(i)).getHeaderItem().getName());
        }
        return headers;
    }

    private static List<String> titles(ObjectAdapter items) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            titles.add(title(items.get(i)));
        }
        return titles;
    }

    /**
     * Menus give their display text and cards their display title. Any other item goes through
     * String.valueOf, which gives "null" for a null item.
     */
    private static String title(Object item) {
        if (item instanceof Menu) {
            return ((Menu) item).getDisplayText();
        }
        if (item instanceof Card) {
            return ((Card) item).getDisplay().getTitle();
        }
        return String.valueOf(item);
    }
}

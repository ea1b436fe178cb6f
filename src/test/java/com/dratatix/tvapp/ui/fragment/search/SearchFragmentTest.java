package com.dratatix.tvapp.ui.fragment.search;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v17.leanback.widget.VerticalGridView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratatix.tvapp.AppTestSupport;
import com.dratatix.tvapp.R;
import com.dratatix.tvapp.ui.activity.MainActivity;
import com.dratatix.tvapp.ui.fragment.details.SectionDetailsFragment;
import com.dratatix.tvapp.util.Constants;
import com.evberen.keyboard.OnScreenKeys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ottbackend.OttBackendServer;

/**
 * Search from the home screen's search icon, typed on the on-screen keyboard, against the backend
 * stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class SearchFragmentTest {

    private OttBackendServer server;
    private MainActivity activity;
    private SearchFragment search;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackend();
        activity = AppTestSupport.startHome();
        activity.findViewById(R.id.search_icon).performClick();
        waitFor("search screen", () -> top() instanceof SearchFragment);
        search = (SearchFragment) top();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(String what, BooleanSupplier condition) {
        AppTestSupport.waitUntil(what, condition);
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
    }

    private <T extends View> T view(int id) {
        return search.getView().findViewById(id);
    }

    private RecyclerView keyboard() {
        return (RecyclerView) ((LinearLayout) view(R.id.keyboardView)).getChildAt(0);
    }

    /**
     * Types on the keys as a user does: a key a little after the one before (MainActivity drops a
     * key that comes within 150 ms of the one before), the next one once both answers of the key
     * (suggestions and results) are in.
     */
    private void type(String... labels) throws InterruptedException {
        for (String label : labels) {
            Thread.sleep(160);
            OnScreenKeys.press(keyboard(), label);
            waitFor("the spinner to stop", () -> view(R.id.progressBar).getVisibility() != View.VISIBLE);
            AppTestSupport.waitForAnswers();
        }
    }

    private String query() {
        return ((TextView) view(R.id.search_bar_view)).getText().toString();
    }

    private String countText() {
        return ((TextView) view(R.id.search_result_count)).getText().toString();
    }

    private VerticalGridView grid() {
        return (VerticalGridView) ((ViewGroup) view(R.id.search_results_frame)).findViewById(android.support.v17.leanback.R.id.browse_grid);
    }

    /** The texts of the views the grid shows: card titles, or the no-result message. */
    private List<String> gridTexts() {
        List<String> texts = new ArrayList<>();
        VerticalGridView grid = grid();
        for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            TextView title = child.findViewById(R.id.content_title);
            // the no-result message is a bare TextView inside the grid's dimming wrapper
            if (title == null) title = (TextView) ((ViewGroup) child).getChildAt(0);
            texts.add(title.getText().toString());
        }
        return texts;
    }

    private List<String> suggestions() {
        List<String> texts = new ArrayList<>();
        RecyclerView row = view(R.id.search_suggestion_view);
        for (int i = 0; i < row.getChildCount(); i++) {
            texts.add(((TextView) row.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /** Moves focus to the view and presses the remote's centre key on it. */
    private void pressCenter(View view) throws InterruptedException {
        Thread.sleep(160);
        view.requestFocus();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void typedFirstLettersShowSuggestionsAndCountedResultsAndAResultOpensItsPage() throws Exception {
        type("n", "i");
        assertEquals("ni", query());
        waitFor("results", () -> view(R.id.search_result_count).getVisibility() == View.VISIBLE
                && gridTexts().size() == 2 && suggestions().size() == 2);
        assertEquals("2 Search Results for 'ni'", countText());
        // titles that start with the query come first
        assertEquals(Arrays.asList("Night Shift", "Samba Nights"), gridTexts());
        assertEquals(Arrays.asList("Night Shift", "Samba Nights"), suggestions());

        pressCenter(grid().getChildAt(0));
        waitFor("the movie's page", () -> top() instanceof SectionDetailsFragment);
        assertEquals("movie/night-shift", top().getArguments().getString(Constants.TARGET_PATH));
    }

    /** The marker text of the card with this title in the grid. */
    private String markerOf(String title) {
        VerticalGridView grid = grid();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (title.equals(((TextView) child.findViewById(R.id.content_title)).getText().toString())) {
                return ((TextView) child.findViewById(R.id.marker)).getText().toString();
            }
        }
        throw new AssertionError("no card " + title + " in " + gridTexts());
    }

    @Test
    public void scrolledDownResultsShowNoMarkerOnCardsWithoutOne() throws Exception {
        type("e");
        waitFor("results for 'e'", () -> gridTexts().size() > 2);
        assertEquals("LIVE", markerOf("News 24"));

        // Row by row, as the arrow keys step the selection: the cards of the channel rows that
        // scroll away, marked LIVE, come back for the films of the last row.
        grid().setSelectedPositionSmooth(4);
        waitFor("the third row", () -> gridTexts().contains("River Song"));
        grid().setSelectedPositionSmooth(8);
        waitFor("the last row", () -> gridTexts().contains("Garden Gang"));
        assertEquals("", markerOf("Lost Keys"));
        assertEquals("", markerOf("Blue Horizon"));
        assertEquals("FREE", markerOf("ViewList Preview"));
        assertEquals("", markerOf("Garden Gang"));
    }

    @Test
    public void deleteAndClearKeysEditTheQueryAndANonMatchingQueryShowsTheNoResultText() throws Exception {
        type("n", "i", "q");
        waitFor("no result", () -> countText().equals("0 Search Results for 'niq'") && gridTexts().size() == 1);
        assertEquals("Your search ' niq ' did not match.\n\nTry different keywords.", gridTexts().get(0));
        assertEquals(View.INVISIBLE, view(R.id.search_suggestion_view).getVisibility());

        type("Delete");
        assertEquals("ni", query());
        waitFor("results again", () -> gridTexts().equals(Arrays.asList("Night Shift", "Samba Nights")));

        type("Space");
        waitFor("results for 'ni '", () -> countText().equals("2 Search Results for 'ni '"));
        type("Clear");
        assertEquals("", query());
        assertEquals(View.INVISIBLE, view(R.id.search_results_frame).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.search_result_count).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.search_suggestion_view).getVisibility());
    }
}

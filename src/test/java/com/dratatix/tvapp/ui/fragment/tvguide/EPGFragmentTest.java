/*
 * Exercises the guide grid through MainActivity with remote keys, comparing what the EPG view
 * holds with guide JSON fetched straight from the backend. setUp shifts the default time zone so
 * the device clock reads 00:07 and gives the backend the same zone; tearDown puts the zone back.
 * Each test opens the guide with openGuide and moves with press, which dispatches a key, moves
 * focus itself when nothing handled a D-pad key, then runs frames. guide, programmeAt and marker
 * read the backend's answer for the same channel and time. All the waits share the loaded check.
 */
package com.dratatix.tvapp.ui.fragment.tvguide;

import static com.dratatix.tvapp.AppTestSupport.pageOnTop;
import static com.dratatix.tvapp.AppTestSupport.rows;
import static com.dratatix.tvapp.AppTestSupport.rowsFragment;
import static com.dratatix.tvapp.AppTestSupport.startBackend;
import static com.dratatix.tvapp.AppTestSupport.startHome;
import static com.dratatix.tvapp.AppTestSupport.waitUntil;
import static com.dratatix.tvapp.AppTestSupport.zoneWhereItIsNow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dratatix.tvapp.R;
import com.dratatix.tvapp.ui.activity.MainActivity;
import com.dratatix.tvapp.ui.activity.PlayerActivity;
import com.dratatix.tvapp.ui.fragment.tvguide.domain.EPGDatas;
import com.dratatix.tvapp.ui.fragment.tvguide.domain.EPGEvent;
import com.dratatix.tvapp.util.Constants;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.model.Menu;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.time.Duration;

import ottbackend.OttBackendServer;

/**
 * The TV guide through the app against the stand-in backend on loopback: opened from the home
 * menu, a day tab, paging down to more channels, and a programme's info dialog with Watch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class EPGFragmentTest {

    /**
     * Started in each setUp and stopped in tearDown; guide reads from it at its baseUrl.
     */
    private OttBackendServer server;
    /**
     * Read when the test instance is created, before setUp changes the default, so tearDown can
     * restore the zone the JVM had.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        server = startBackend();
        // A TV driven by its remote is never in touch mode.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // The guide opens on the first channel's programme at about now and scrolls to where its
        // end shows, so now is in view unless a two-hour programme has under 18 minutes left.
        // Programmes start on the half hour, so the device clock reads 00:07 here, at whatever
        // hour the test runs, where the first channel's programme is the day's first.
        TimeZone.setDefault(zoneWhereItIsNow(0, 7));
        // The guide's day tabs start at the backend's midnight; the app counts days on the device clock.
        server.setConfig("primaryTimeZone", TimeZone.getDefault().getID());
    }

    @After
    public void tearDown() {
        server.stop();
        // Without this, later tests in the same JVM would run in the shifted zone.
        TimeZone.setDefault(deviceZone);
    }

    /**
     * Checks the first page's six channel names, checks that channel 0's event at now matches the
     * backend's programme by title and start, and checks that drawing puts the title and the now
     * label on the canvas.
     */
    @Test
    public void theGuideOpensFromTheHomeMenuWithTheBackendsChannelsAndTheProgrammeAiringNow() throws Exception {
        MainActivity main = startHome();
        EPG epg = openGuide(main);

        EPGDatas data = epg.getEpgData();
        assertEquals(Arrays.asList("News 24", "Sports One", "Kids Fun", "Cinema Max", "Music Box", "Docu World"), channelNames(data));

        // Read after the guide has opened. eventAt and programmeAt both pick the item with start ≤
        // now < end.
        long now = System.currentTimeMillis();
        JsonObject airing = programmeAt(guide(""), 0, now);
        EPGEvent current = eventAt(data, 0, now);
        assertEquals(airing.getAsJsonObject("display").get("title").getAsString(), current.getTitle());
        assertEquals(startTime(airing), current.getStart());
        assertTrue(current.isCurrent());

        // The grid draws the programme and the now-line over it.
        Canvas canvas = new Canvas();
        epg.draw(canvas);
        List<String> drawn = new ArrayList<>();
        // The shadow canvas records each drawText call; the recorded strings are gathered for the
        // checks below.
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            drawn.add(shadowOf(canvas).getDrawnTextEvent(i).text);
        }
        assertTrue(drawn.toString(), drawn.contains("Now Live"));
        // A drawn piece counts if the title starts with it, so a title cut short to fit its cell
        // still passes. Empty strings are skipped because every title starts with one.
        assertTrue(drawn.toString(), drawn.stream().anyMatch(t -> !t.isEmpty() && current.getTitle().startsWith(t)));
    }

    /**
     * Moves up to the day tabs, right to Tomorrow, and selects it. It then checks that the
     * selected programme lies in tomorrow's tab window and matches the backend for that window.
     */
    @Test
    public void anotherDayTabLoadsThatDaysProgrammes() throws Exception {
        MainActivity main = startHome();
        EPG epg = openGuide(main);
        long now = System.currentTimeMillis();

        // Up from the first row puts the remote on the day tabs; right walks them to tomorrow.
        press(main, KeyEvent.KEYCODE_DPAD_UP);
        // At most six right presses. The loop stops as soon as the focused tab's first line reads
        // Tomorrow, and a focused view that is not text reads as empty.
        for (int i = 0; i < 6 && !tabTitle(focused(main)).equals("Tomorrow"); i++) {
            press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        assertEquals("Tomorrow", tabTitle(focused(main)));
        // Centre on the focused tab asks the guide for that day.
        press(main, KeyEvent.KEYCODE_DPAD_CENTER);
        // Before the switch the selection sat on the programme airing now, so a start later than
        // now marks the new day.
        waitUntil("tomorrow's programmes", () -> loaded(main) && epg.getSelectedEvent().getStart() > now);

        // Tomorrow's tab is the one after Today in the backend's tab list; its startTime and
        // endTime bound the day.
        JsonObject tab = guide("").getAsJsonArray("tabs").get(todayIndex() + 1).getAsJsonObject();
        long start = tab.get("startTime").getAsLong();
        long end = tab.get("endTime").getAsLong();
        EPGEvent selected = epg.getSelectedEvent();
        // The selected programme must start at or after the tab's start and end no more than one
        // unit past its endTime.
        assertTrue(selected.getStart() >= start && selected.getEnd() <= end + 1);
        // programmeAt indexes channels by position. That works because channel IDs equal row
        // positions here, as pagingDownLoadsMoreChannels asserts.
        JsonObject programme = programmeAt(guide("&start_time=" + start + "&end_time=" + end),
                selected.getChannel().getChannelID(), selected.getStart());
        assertEquals(programme.getAsJsonObject("display").get("title").getAsString(), selected.getTitle());
        // The day joins the grid: what airs now stays.
        assertNotNull(eventAt(epg.getEpgData(), 0, now));
    }

    /**
     * The first five presses down step through channel IDs 1 to 5 in the first page of six. The
     * sixth press goes past the last row and loads the next page.
     */
    @Test
    public void pagingDownLoadsMoreChannels() {
        MainActivity main = startHome();
        EPG epg = openGuide(main);

        for (int row = 1; row < 6; row++) {
            press(main, KeyEvent.KEYCODE_DPAD_DOWN);
            // The selected channel's ID equals the row reached, so IDs and row positions match on
            // this page.
            assertEquals(row, epg.getSelectedEvent().getChannel().getChannelID());
        }
        press(main, KeyEvent.KEYCODE_DPAD_DOWN);
        // Waits for more than six channels and for the paging request and spinner to finish.
        waitUntil("the next channels", () -> epg.getEpgData().getChannelCount() > 6 && loaded(main));

        assertEquals(Arrays.asList("News 24", "Sports One", "Kids Fun", "Cinema Max", "Music Box", "Docu World",
                "Info Monde", "Novelas TV", "Cook It", "Travel HD"), channelNames(epg.getEpgData()));
        // The selection moves onto the first new channel, and on down from there.
        assertEquals(6, epg.getSelectedEvent().getChannel().getChannelID());
        // The selection lands on ID 6, the first of the new page, and one more press moves it to
        // 7.
        press(main, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(7, epg.getSelectedEvent().getChannel().getChannelID());
    }

    /**
     * Centre on the selected programme opens its dialog. The title joins the title and first
     * subtitle with " - ", and the description is the second subtitle. Watch starts the player on
     * the programme URL.
     */
    @Test
    public void aProgrammeClickOpensItsInfoDialogAndWatchStartsItsTarget() {
        MainActivity main = startHome();
        EPG epg = openGuide(main);
        EPGEvent selected = epg.getSelectedEvent();

        press(main, KeyEvent.KEYCODE_DPAD_CENTER);
        // The dialog checked is the latest one shown since the test began.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(selected.getTitle() + " - " + selected.getSubTitle1(),
                ((TextView) dialog.findViewById(R.id.epg_dialog_title)).getText().toString());
        assertEquals(selected.getSubTitle2(), ((TextView) dialog.findViewById(R.id.epg_event_description)).getText().toString());

        dialog.findViewById(R.id.action_watch).performClick();
        // Waits for the start because it may follow the click asynchronously.
        waitUntil("the player", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(selected.getProgramUrl(), player.getStringExtra(Constants.TARGET_PATH));
    }

    /**
     * Presses left until the selection is flagged as the channel, at most 60 times. It checks that
     * the selection still carries the first programme's start and that Centre plays the channel's
     * target path.
     */
    @Test
    public void leftPastTheFirstProgrammeSelectsTheChannelAndItsClickPlaysIt() {
        MainActivity main = startHome();
        EPG epg = openGuide(main);
        EPGEvent first = epg.getEpgData().getEvents(0).get(0);

        // The 60-press cap ends the loop if the flag never turns on; the assertion below then
        // fails.
        for (int i = 0; i < 60 && !epg.getSelectedEvent().selectedChannel; i++) {
            press(main, KeyEvent.KEYCODE_DPAD_LEFT);
        }
        assertTrue(epg.getSelectedEvent().selectedChannel);
        assertEquals(first.getStart(), epg.getSelectedEvent().getStart());

        press(main, KeyEvent.KEYCODE_DPAD_CENTER);
        waitUntil("the player", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(epg.getEpgData().getChannel(0).getTargetPath(), player.getStringExtra(Constants.TARGET_PATH));
    }

    /**
     * Removes the active network, then opens the guide without openGuide, whose wait for loaded
     * data would never end. The no-data layout must show and the spinner be hidden.
     */
    @Test
    public void aFailingGuideRequestShowsTheNoDataMessageInsteadOfLoadingForever() {
        MainActivity main = startHome();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to code that asks
        // ConnectivityManager.
        shadowOf(cm).setActiveNetworkInfo(null);

        Fragment home = pageOnTop(main);
        ListRow menu = (ListRow) rows(home).get(1);
        for (int i = 0; i < menu.getAdapter().size(); i++) {
            if ("TV Guide".equals(((Menu) menu.getAdapter().get(i)).getDisplayText())) {
                rowsFragment(home).getOnItemViewClickedListener().onItemClicked(null, menu.getAdapter().get(i), null, menu);
            }
        }
        waitUntil("the guide", () -> pageOnTop(main) instanceof EPGFragment && pageOnTop(main).getView() != null);
        // Runs what is pending so the view changes from the failed request are applied before
        // visibility is read.
        shadowOf(getMainLooper()).idle();

        View view = pageOnTop(main).getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.noepglayout).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.noepg).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.progressBar).getVisibility());
    }

    /** Clicks the menu row's TV Guide entry and waits for the guide's first page. */
    private static EPG openGuide(MainActivity main) {
        // The second row of the home page is the menu row, and every TV Guide entry in it is
        // clicked through the listener.
        Fragment home = pageOnTop(main);
        ListRow menu = (ListRow) rows(home).get(1);
        ObjectAdapter items = menu.getAdapter();
        for (int i = 0; i < items.size(); i++) {
            if ("TV Guide".equals(((Menu) items.get(i)).getDisplayText())) {
                rowsFragment(home).getOnItemViewClickedListener().onItemClicked(null, items.get(i), null, menu);
            }
        }
        // Ready once the top page is the guide, its EPG holds data and loaded is true.
        waitUntil("the guide", () -> pageOnTop(main) instanceof EPGFragment && pageOnTop(main).getView() != null
                && ((EPG) pageOnTop(main).getView().findViewById(R.id.epg)).getEpgData() != null && loaded(main));
        // Draws 40 frames so any scrolling the grid does while drawing finishes before tests read
        // the selection.
        frames(main);
        return pageOnTop(main).getView().findViewById(R.id.epg);
    }

    /** The guide shows its grid: no spinner, no request running. */
    private static boolean loaded(MainActivity main) {
        // Reads the current top page on each call and throws if it has no view.
        View view = pageOnTop(main).getView();
        EPG epg = view.findViewById(R.id.epg);
        // All four must hold: spinner gone, no paging request under way, data present and not
        // empty.
        return view.findViewById(R.id.progressBar).getVisibility() == View.GONE && !epg.isPagingLoading
                && epg.getEpgData() != null && epg.getEpgData().hasData();
    }

    /**
     * A key press from the remote: MainActivity hands it to the guide, and a D-pad key nobody
     * handles moves the focus, as the window does on the device. The screen then draws its frames.
     */
    private static void press(MainActivity main, int keyCode) {
        // Only the down event's result decides whether focus is moved; the up event's result is
        // ignored.
        boolean handled = main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // Maps the four D-pad keys to focus directions. Any other key, such as Centre, gives 0 and
        // never moves focus.
        int direction = keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
                : keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                : keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                : keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : 0;
        waitUntil("the key", () -> true);
        View focused = focused(main);
        // Focus moves here only when nothing handled the key, the key has a direction and a view
        // exists that way.
        if (!handled && direction != 0 && focused != null && focused.focusSearch(direction) != null) {
            focused.focusSearch(direction).requestFocus(direction);
        }
        frames(main);
    }

    /** Draws the guide for 40 frames of 16 ms, as the screen does while it scrolls. */
    private static void frames(MainActivity main) {
        // 40 × 16 ms is 640 ms of looper time. Each step is followed by a draw on an off-screen
        // canvas, so changes that advance as the view draws can finish.
        View epg = pageOnTop(main).getView().findViewById(R.id.epg);
        Canvas canvas = new Canvas();
        for (int i = 0; i < 40; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            epg.draw(canvas);
        }
    }

    private static View focused(MainActivity main) {
        // Null when nothing in the window has focus.
        return main.getWindow().getDecorView().findFocus();
    }

    private static String tabTitle(View tab) {
        // A tab's text can run over more than one line, and only the first line, such as Tomorrow,
        // is compared. Null or non-text views give an empty string.
        return tab instanceof TextView ? ((TextView) tab).getText().toString().split("\n")[0] : "";
    }

    private static List<String> channelNames(EPGDatas data) {
        // Names are collected in the order the data holds the channels, which is the row order
        // checked in the tests.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < data.getChannelCount(); i++) {
            names.add(data.getChannel(i).getName());
        }
        return names;
    }

    private static EPGEvent eventAt(EPGDatas data, int channel, long time) {
        // Half-open interval: a programme that ends exactly at the given time is skipped for the
        // one that starts then. Returns null when no programme covers it.
        for (EPGEvent event : data.getEvents(channel)) {
            if (event.getStart() <= time && time < event.getEnd()) {
                return event;
            }
        }
        return null;
    }

    /** The guide as the backend serves it, read here without the app (on the app's session). */
    private JsonObject guide(String query) throws Exception {
        // Page 0 with six channels, the same first page the app shows. The query string adds
        // parameters, starting with &, such as the day window.
        URLConnection connection = new URL(server.baseUrl() + "service/api/v1/tv/guide?page=0&pagesize=6" + query).openConnection();
        // Sends the session id the app holds, so the backend answers for the app's own session.
        connection.setRequestProperty("session-id", OttSDK.getInstance().getPreferenceManager().getSessionId());
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
            // Only the response object is returned; callers read tabs and data from it.
            return new JsonParser().parse(in).getAsJsonObject().getAsJsonObject("response");
        }
    }

    private int todayIndex() throws Exception {
        // Fails the test if no tab is titled Today.
        JsonArray tabs = guide("").getAsJsonArray("tabs");
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).getAsJsonObject().get("title").getAsString().equals("Today")) {
                return i;
            }
        }
        throw new AssertionError("no Today tab");
    }

    private static JsonObject programmeAt(JsonObject guide, int channel, long time) {
        // data is indexed by channel position, so channel must be a row index.
        JsonArray programs = guide.getAsJsonArray("data").get(channel).getAsJsonObject().getAsJsonArray("programs");
        for (JsonElement p : programs) {
            JsonObject programme = p.getAsJsonObject();
            // Half-open window from the startTime and endTime markers, the same rule as eventAt.
            if (startTime(programme) <= time && time < marker(programme, "endTime")) {
                return programme;
            }
        }
        throw new AssertionError("nothing airs at " + time);
    }

    private static long startTime(JsonObject programme) {
        return marker(programme, "startTime");
    }

    private static long marker(JsonObject programme, String type) {
        // Times are kept as strings in the display's markers. The first marker of the given type
        // is parsed to a long, and a missing one fails the test.
        for (JsonElement m : programme.getAsJsonObject("display").getAsJsonArray("markers")) {
            if (m.getAsJsonObject().get("markerType").getAsString().equals(type)) {
                return Long.parseLong(m.getAsJsonObject().get("value").getAsString());
            }
        }
        throw new AssertionError("no " + type);
    }
}

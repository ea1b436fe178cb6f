/*
 * Robolectric tests of the details page, the full-screen and docked player, and the sign-in,
 * payment and inactivity paths, each run against a backend server started in setUp with home
 * already open. Most tests sign in through the SDK's UserManager using the Result callback. They
 * open PlayerActivity from the intent that NavigationUtils starts on home and poll the ExoPlayer
 * state, which is read by reflection from the player fragment's private fields. Main-looper time
 * is advanced with idleFor to drive playback position and timed prompts, and dialogs are found by
 * their fragment tags. OttSDK is reached through getInstance, and the sealed-call test releases it
 * so that a new home start reads the changed server config.
 */
package com.dratatix.tvapp.ui.activity;

import static android.os.Looper.getMainLooper;
import static com.dratatix.tvapp.AppTestSupport.pageOnTop;
import static com.dratatix.tvapp.AppTestSupport.startBackend;
import static com.dratatix.tvapp.AppTestSupport.startHome;
import static com.dratatix.tvapp.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dratatix.tvapp.R;
import com.dratatix.tvapp.ui.fragment.details.SectionDetailsFragment;
import com.dratatix.tvapp.ui.fragment.player.exoplayer.ExoPlayerFragmentNew;
import com.dratatix.tvapp.ui.fragment.player.exoplayer.PlaybackOverlayFragment;
import com.dratatix.tvapp.util.Constants;
import com.dratatix.tvapp.util.NavigationUtils;
import com.dratatix.tvapp.util.PreferenceUtils;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.managers.Payment.PaymentManager;
import com.evberen.ottsdk.managers.User.UserManager;
import com.evberen.ottsdk.model.Card;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.User;
import com.evberen.ottsdk.model.payments.OrderIdResponse;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ottbackend.OttBackendServer;

/**
 * Details page and full-screen player through the app against the stand-in backend on loopback:
 * the details page and its watch-now button, playback of an allowed stream with the overlay's
 * recommendations and its analytics events at the backend's collector, the stream gates (sign-in,
 * session expired, 402 on Fire TV, DRM licence), the sealed checkout and stream calls, and the
 * inactivity prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private OttBackendServer server;
    /**
     * Home opened in setUp after the server; openPlayer always starts the player from this
     * activity, so tests that rebuild home reassign it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
        main = startHome();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void detailsPageShowsTheBackendsContentAndWatchNowOpensThePlayer() {
        // Navigating by path opens the movie's details page without clicking a card.
        NavigationUtils.performItemClickNavigation(main, "movie/blue-horizon");
        waitUntil("the details page", () -> pageOnTop(main) instanceof SectionDetailsFragment
                && text(pageOnTop(main).getView(), R.id.details_title).length() > 0);
        View page = pageOnTop(main).getView();
        // The empty "All movies" section is fetched for the page when the rows are reached.
        ObjectAdapter rows = ((RowsSupportFragment) pageOnTop(main).getChildFragmentManager()
                .findFragmentById(R.id.details_section_rows_fragment)).getAdapter();
        waitUntil("the lazily loaded row", () -> rows.size() == 2);
        assertEquals("More like this", ((ListRow) rows.get(0)).getHeaderItem().getName());
        assertEquals("All movies", ((ListRow) rows.get(1)).getHeaderItem().getName());

        assertEquals("Blue Horizon", text(page, R.id.details_title));
        assertEquals("A sailor plans one last voyage.", page.findViewById(R.id.movie_description).getContentDescription());
        // buttons walks the view tree depth-first, so the list follows the layout order of the
        // buttons inside detail_info_r2.
        List<Button> buttons = buttons(page.findViewById(R.id.detail_info_r2));
        // Logged out and not entitled: watch now, and the subscribe button that Fire TV turns
        // into a second "Watch Now" which only asks to subscribe; no sign-in button.
        assertEquals(2, buttons.size());
        assertEquals("Watch now", buttons.get(0).getText().toString());
        assertEquals("Watch Now", buttons.get(1).getText().toString());

        buttons.get(1).performClick();
        assertEquals(main.getString(R.string.please_subscribe_to_continue), ShadowToast.getTextOfLatestToast());

        buttons.get(0).performClick();
        // A one-element array lets the lambda store the start it finds, since a lambda can capture
        // only effectively final locals.
        ShadowActivity.IntentForResult[] player = new ShadowActivity.IntentForResult[1];
        waitUntil("the player to start", () -> (player[0] = startedForResult(main, PlayerActivity.class)) != null);
        ShadowActivity.IntentForResult started = player[0];
        assertEquals(Constants.REQUEST_CODE_PLAYER_ACTIVITY, started.requestCode);
        // The assertions pin the mapping from the details path movie/blue-horizon to the player
        // path play/blue-horizon, with the code being the part after the slash.
        assertEquals("play/blue-horizon", started.intent.getStringExtra(Constants.INFO_PATH));
        assertEquals("blue-horizon", started.intent.getStringExtra(Constants.INFO_CODE));
    }

    @Test
    public void playerPlaysAnAllowedStreamWithRecommendationsAndBackReturns() throws Exception {
        signIn();
        ActivityController<PlayerActivity> controller = openPlayer("play/free-trailer");
        PlayerActivity activity = controller.get();
        ExoPlayerFragmentNew fragment = playerFragment(activity);
        waitUntil("the player to be ready", () -> state(fragment) == Player.STATE_READY);

        SimpleExoPlayer player = player(fragment);
        assertTrue(player.getPlayWhenReady());
        // Three minutes in milliseconds, the unit ExoPlayer uses for duration.
        assertEquals(3 * 60 * 1000, player.getDuration());
        long before = player.getCurrentPosition();
        // The assertion expects the playback position to follow idled main-looper time, so 5 s of
        // idling moves it by at least 5000 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue("position advances", player.getCurrentPosition() >= before + 5000);
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.progressBar).getVisibility());

        // The overlay: the controls row with the page's title, then the player page's related row.
        PlaybackOverlayFragment overlay = overlay(activity);
        waitUntil("the recommendations row", () -> overlay.getAdapter().size() > 1);
        ObjectAdapter rows = overlay.getAdapter();
        ListRow related = (ListRow) rows.get(1);
        assertEquals("More like this", related.getHeaderItem().getName());
        assertTrue(related.getAdapter().get(0) instanceof Card);
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.playback_overlay_fragment).getVisibility());

        // Pause: the analytics plugin has sent load, play start and pause under the item's id.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE));
        // The collector records events under the item's code, free-trailer, so the wait ends once
        // the pause has been sent.
        waitUntil("the pause at the collector", () -> server.analyticsEvents("free-trailer").contains("pause"));
        assertTrue(server.analyticsEvents("free-trailer").containsAll(Arrays.asList("playerLoad", "playStart")));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // RESULT_OK with no result intent marks a plain exit. The session-expired case below
        // instead sets a login_required extra.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull("no login_required", shadowOf(activity).getResultIntent());
    }

    @Test
    public void aPlayerStoppedAndStartedAgainGoesOnFromWhereItWas() throws Exception {
        signIn();
        ActivityController<PlayerActivity> controller = openPlayer("play/free-trailer");
        ExoPlayerFragmentNew fragment = playerFragment(controller.get());
        waitUntil("the player to be ready", () -> state(fragment) == Player.STATE_READY);
        // 30 s of looper time puts the position at about 30000 ms before the stop.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));

        // onStop keeps the position and releases the player; onStart makes a new one.
        controller.pause().stop().start().resume();
        waitUntil("the new player to be ready", () -> state(fragment) == Player.STATE_READY);
        // A position of at least 30000 ms shows that the new player seeks to the kept position
        // instead of starting at zero.
        assertTrue("resumes at 30 s", player(fragment).getCurrentPosition() >= 30000);
    }

    @Test
    public void aRecommendationChosenInThePlayerGoesBackToHomeWithItsPath() throws Exception {
        signIn();
        PlayerActivity activity = openPlayer("play/free-trailer").get();
        waitUntil("the recommendations row", () -> overlay(activity) != null && overlay(activity).getAdapter().size() > 1);
        PlaybackOverlayFragment overlay = overlay(activity);
        ListRow related = (ListRow) overlay.getAdapter().get(1);
        Card card = (Card) related.getAdapter().get(0);

        // The card is clicked through the overlay rows' own listener. The assertions then expect
        // the player to finish with the card's target path in the item extra.
        overlay.getRowsSupportFragment().getOnItemViewClickedListener().onItemClicked(null, card, null, related);
        assertTrue(activity.isFinishing());
        assertEquals(card.getTarget().getPath(), shadowOf(activity).getResultIntent().getStringExtra("item"));
    }

    @Test
    public void streamGatesSignInSessionExpiredAndNoPackage() throws Exception {
        // Logged out: the sign-in offer, nothing plays; back from a sign-in, the stream plays.
        PlayerActivity loggedOut = openPlayer("play/free-trailer").get();
        waitUntil("the sign-in popup", () -> dialog(loggedOut, "dialog_signin_failure_popup") != null);
        // STATE_IDLE also covers a player that was never created, because state maps a null player
        // to idle.
        assertEquals(Player.STATE_IDLE, state(playerFragment(loggedOut)));
        ((DialogFragment) dialog(loggedOut, "dialog_signin_failure_popup")).getDialog().findViewById(R.id.action_okay).performClick();
        // The sign-in screen is a FragmentHelperActivity started for REQUEST_CODE_SIGN_IN, and its
        // intent is reused to deliver the result.
        ShadowActivity.IntentForResult signInScreen = startedForResult(loggedOut, FragmentHelperActivity.class);
        assertEquals(Constants.REQUEST_CODE_SIGN_IN, signInScreen.requestCode);
        signIn();
        // Once a session exists, feeding RESULT_OK back makes the player request the stream again.
        shadowOf(loggedOut).receiveResult(signInScreen.intent, Activity.RESULT_OK, null);
        waitUntil("the stream after sign-in", () -> state(playerFragment(loggedOut)) == Player.STATE_READY);

        // Signed in, no package covers the item: on Fire TV only the server's message shows.
        PlayerActivity noPackage = openPlayer("play/blue-horizon").get();
        View view = playerFragment(noPackage).getView();
        waitUntil("the 402 message", () -> view.findViewById(R.id.error_text_view).getVisibility() == View.VISIBLE);
        assertEquals("Subscribe to a package to watch Blue Horizon", text(view, R.id.error_text_view));
        assertNull(dialog(noPackage, "dialog_subscription_need_popup"));

        // A session the server no longer knows: "Session expired", and Back reports it.
        OttSDK.getInstance().getPreferenceManager().setSessionId("expired-session");
        PlayerActivity expired = openPlayer("play/free-trailer").get();
        waitUntil("the session-expired popup", () -> dialog(expired, "dialog_pop_up_message") != null);
        expired.onBackPressed();
        // The login_required extra carries the popup's message back to the activity that started
        // the player.
        assertEquals("You are not logged in", shadowOf(expired).getResultIntent().getStringExtra("login_required"));
    }

    @Test
    public void withSealedCallsAWidevineStreamPlaysWithTheLicenceFromTheStreamAnswerOnceBought() throws Exception {
        // Checkout and the stream go sealed to /service/api/v1/send; a new start takes the config.
        server.setConfig("encryptAuthApi", "true");
        server.setConfig("encryptStreamApi", "true");
        // Releasing the SDK instance and starting home again builds a fresh instance that takes
        // both flags. Reassigning main makes openPlayer use the new home.
        OttSDK.releaseInstance();
        main = startHome();
        signIn();
        Result<OrderIdResponse> order = new Result<>();
        JSONObject body = new JSONObject().put("packages", "201").put("gateway", "card")
                .put("card_number", "4111111111111111").put("cvv", "123").put("expiration_date", "12/30");
        // The order is placed directly through the payment manager, and its id is then marked paid
        // on the server so that the account is entitled to last-signal.
        OttSDK.getInstance().getPaymentManager().getEncryptedOrderId(body, order);
        server.markOrderPaid(order.await().getOrderId());

        ExoPlayerFragmentNew fragment = playerFragment(openPlayer("play/last-signal").get());
        waitUntil("the protected stream to be ready", () -> state(fragment) == Player.STATE_READY);
        // mPlayerBundle is private, so it is read through field. The licence URL has to point at
        // the server's licence endpoint with a token taken from the stream answer.
        Bundle playerBundle = (Bundle) field(fragment, "mPlayerBundle");
        assertTrue(playerBundle.getString(ExoPlayerFragmentNew.DRM_LICENSE_URL)
                .startsWith(server.baseUrl() + "license/widevine/last-signal?token="));
    }

    /** Signs in, plays the free trailer and pauses it through the overlay's controls row. */
    private PlayerActivity pausedFreeTrailer() throws Exception {
        signIn();
        PlayerActivity activity = openPlayer("play/free-trailer").get();
        ExoPlayerFragmentNew fragment = playerFragment(activity);
        waitUntil("the player to be ready", () -> state(fragment) == Player.STATE_READY);
        // Play/pause goes through the overlay's controls row, which comes with the page's rows.
        waitUntil("the overlay rows", () -> overlay(activity).getAdapter().size() > 1);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE));
        // A false playWhenReady confirms that the key pair reached the player before the
        // inactivity time is measured.
        assertFalse(player(fragment).getPlayWhenReady());
        return activity;
    }

    @Test
    public void playerAsksAfterLongInactivityWhetherStillWatching() throws Exception {
        PlayerActivity activity = pausedFreeTrailer();

        // 149 minutes of idling leaves the prompt absent and one more minute brings it, which pins
        // the threshold between 149 and 150 minutes after the pause.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(149));
        assertNull(dialog(activity, "dialog_player_interaction_message"));
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertNotNull(dialog(activity, "dialog_player_interaction_message"));
    }

    @Test
    public void backOnTheStillWatchingPromptKeepsThePlayerAndItsCountdownEndsNothing() throws Exception {
        PlayerActivity activity = pausedFreeTrailer();
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(150));
        DialogFragment prompt = (DialogFragment) dialog(activity, "dialog_player_interaction_message");
        assertNotNull(prompt);

        // Back is sent to the prompt's own dialog as a down and up pair, as a remote would send
        // it.
        prompt.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        prompt.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Running the queued dismissal means the tag lookup no longer finds the prompt.
        shadowOf(getMainLooper()).idle();
        assertNull(dialog(activity, "dialog_player_interaction_message"));

        // Past the prompt's 21 s countdown.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(25));
        // Not finishing after 25 s shows that the dismissed prompt's countdown did not end
        // playback.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void dockSettingTurnsOnTheDockedPlayerThatBackDocks() throws Exception {
        signIn();
        // setup runs create, start and resume on the settings activity.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TabLayout tabs = settings.findViewById(R.id.setting_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Selects the tab whose text matches the app_preferences string; contentEquals
            // compares it with the tab's CharSequence text.
            if (settings.getString(R.string.app_preferences).contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        waitUntil("the dock setting", () -> settings.findViewById(R.id.dock_settings_on) != null);
        settings.findViewById(R.id.dock_settings_on).performClick();
        settings.findViewById(R.id.dock_settings_continue).performClick();
        // Continuing from the dock setting starts home, and that intent is used to build the
        // docked MainActivity.
        Intent home = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        MainActivity docked = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        waitUntil("home", () -> pageOnTop(docked) != null);
        // With dock on, navigating to a player path is expected to put the player fragment in
        // player_frame inside home instead of starting PlayerActivity.
        NavigationUtils.performItemClickNavigation(docked, "play/free-trailer");
        waitUntil("the docked player", () -> docked.getSupportFragmentManager().findFragmentById(R.id.player_frame) != null
                && state((ExoPlayerFragmentNew) docked.getSupportFragmentManager().findFragmentById(R.id.player_frame)) == Player.STATE_READY);
        assertNull("no separate player activity", shadowOf(docked).peekNextStartedActivity());
        assertEquals(MainActivity.PLAYER_STATE_MAXIMIZED, docked.getPlayerCurrentState());

        docked.onBackPressed();
        // Back on the maximized docked player minimizes it instead of leaving home, and the info
        // panel then shows the program title.
        assertEquals(MainActivity.PLAYER_STATE_MINIMIZED, docked.getPlayerCurrentState());
        View info = docked.findViewById(R.id.info_fragment);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("ViewList Preview", text(info, R.id.program_title));
    }

    @Test
    public void aSignInFromTheDockedPlayersPopupClosesThePlayerAndLeavesHomeOpenAfterSettings() throws Exception {
        // The dock preference is written directly instead of through settings, and a new
        // MainActivity is built after the write.
        PreferenceUtils.instance(main).setStringPreference(Constants.PREF_KEY_IS_DOCK_ENABLED, "true");
        MainActivity docked = Robolectric.buildActivity(MainActivity.class, new Intent(main, MainActivity.class)).setup().get();
        waitUntil("home", () -> pageOnTop(docked) != null);
        NavigationUtils.performItemClickNavigation(docked, "play/free-trailer");
        waitUntil("the sign-in popup", () -> dialog(docked, "dialog_signin_failure_popup") != null);
        ((DialogFragment) dialog(docked, "dialog_signin_failure_popup")).getDialog().findViewById(R.id.action_okay).performClick();
        ShadowActivity.IntentForResult signInScreen = startedForResult(docked, FragmentHelperActivity.class);
        signIn();
        shadowOf(docked).receiveResult(signInScreen.intent, Activity.RESULT_OK, null);
        // After the sign-in result, the docked player is hidden rather than left maximized.
        assertEquals(MainActivity.PLAYER_STATE_HIDED, docked.getPlayerCurrentState());

        // Settings, opened from the menu and left with Back, answers the sign-out request code.
        docked.startActivityForResult(new Intent(docked, SettingsActivity.class), Constants.REQUEST_CODE_SIGN_OUT);
        // RESULT_CANCELED on REQUEST_CODE_SIGN_OUT stands for leaving settings with Back, and home
        // has to stay open.
        shadowOf(docked).receiveResult(startedForResult(docked, SettingsActivity.class).intent, Activity.RESULT_CANCELED, null);
        assertFalse(docked.isFinishing());
    }

    // ---- helpers ----

    /** Opens the player as the app does for a player page (navigateToExternalPlayer). */
    private ActivityController<PlayerActivity> openPlayer(String path) {
        // code is everything after the first slash, so play/free-trailer gives free-trailer. A
        // path without a slash makes indexOf return -1 and keeps the whole path.
        String code = path.substring(path.indexOf('/') + 1);
        NavigationUtils.navigateToExternalPlayer(main, null, "", path, code, "poster," + code + ".png", path);
        // The intent that the navigation started on main is taken back from the shadow and used to
        // build a real PlayerActivity through create, start and resume.
        Intent intent = startedForResult(main, PlayerActivity.class).intent;
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup();
    }

    /**
     * The next activity started (for a result) of this class; the starts before it, such as the
     * splash's start of home, are passed over.
     */
    private static ShadowActivity.IntentForResult startedForResult(Activity activity, Class<?> started) {
        // Each getNextStartedActivityForResult call consumes one recorded start, so starts of
        // other classes passed over here are gone for later calls. The method returns null once
        // none are left.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (next.intent.getComponent().getClassName().equals(started.getName())) {
                return next;
            }
        }
        return null;
    }

    /**
     * Logs in through the SDK with fixed test credentials and waits for the callback. A failed
     * login fails the test inside await.
     */
    private void signIn() throws InterruptedException {
        Result<User> user = new Result<>();
        OttSDK.getInstance().getUserManager().login("viewer@viewlist.example", "watch1234", user);
        user.await();
    }

    private static ExoPlayerFragmentNew playerFragment(FragmentActivity activity) {
        // In PlayerActivity, the player fragment sits in the main_browse_fragment container.
        return (ExoPlayerFragmentNew) activity.getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
    }

    private static PlaybackOverlayFragment overlay(FragmentActivity activity) {
        return (PlaybackOverlayFragment) activity.getSupportFragmentManager().findFragmentById(R.id.playback_overlay_fragment);
    }

    private static SimpleExoPlayer player(ExoPlayerFragmentNew fragment) {
        return (SimpleExoPlayer) field(fragment, "player");
    }

    /**
     * Reads a private field of ExoPlayerFragmentNew by reflection and turns a missing or
     * inaccessible field into an AssertionError.
     */
    private static Object field(ExoPlayerFragmentNew fragment, String name) {
        try {
            Field field = ExoPlayerFragmentNew.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(fragment);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static int state(ExoPlayerFragmentNew fragment) {
        SimpleExoPlayer player = player(fragment);
        // A null player, such as before creation or after the release in onStop, reads as
        // STATE_IDLE, so polls do not throw.
        return player == null ? Player.STATE_IDLE : player.getPlaybackState();
    }

    /**
     * Returns null when no fragment carries the tag, which is how the tests assert that a dialog
     * is absent.
     */
    private static Fragment dialog(FragmentActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Collects buttons recursively and depth-first; a view that is neither a Button nor a
     * ViewGroup adds nothing.
     */
    private static List<Button> buttons(View view) {
        List<Button> out = new ArrayList<>();
        if (view instanceof Button) {
            out.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(buttons(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** One SDK callback, awaited on the main looper. */
    private static class Result<T> implements UserManager.UserCallback<T>, PaymentManager.PaymentCallback<T> {
        /**
         * Written by the SDK callback and polled by await; a null value with no error keeps the
         * wait going.
         */
        T value;
        Error error;

        @Override
        public void onSuccess(T result) {
            value = result;
        }

        @Override
        public void onFailure(Error failure) {
            error = failure;
        }

        T await() {
            // A success with a null result would keep waiting, because value stays null.
            waitUntil("the SDK callback", () -> value != null || error != null);
            // Any failure fails the test, with the SDK error in the message.
            assertNull("failure " + error, error);
            return value;
        }
    }
}

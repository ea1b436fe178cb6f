/*
 * Each test gets a new backend in setUp. tearDown releases the SDK, clears the init URL property
 * and stops the server, so no session, user or preference carries over. A test either starts the
 * SDK itself (initSdk, then open with a screen type) or goes through the splash to home with
 * AppTestSupport.startHome. Screens are driven by typing on the on-screen keyboard of the fragment
 * in fragment_helper_layout and pressing action_right. Answers are awaited by polling that sleeps
 * for the HTTP threads and advances the main looper. Results are read from dialogs found by tag,
 * from the SDK's stored user and session, and from what the server recorded as issued codes and
 * passwords.
 */
package com.dratatix.tvapp.ui.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v17.leanback.widget.ListRow;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratatix.tvapp.AppTestSupport;
import com.dratatix.tvapp.R;
import com.dratatix.tvapp.enums.ScreenType;
import com.dratatix.tvapp.ui.fragment.common.CountrySelectionFragment;
import com.dratatix.tvapp.ui.fragment.signin.ForgotPasswordFragment;
import com.dratatix.tvapp.ui.fragment.signup.OTPVerificationFragment;
import com.dratatix.tvapp.util.ClientConfiguration;
import com.dratatix.tvapp.util.Constants;
import com.dratatix.tvapp.util.NavigationUtils;
import com.dratatix.tvapp.util.UiUtils;
import com.evberen.keyboard.OnScreenKeys;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.managers.Application.AppManager;
import com.evberen.ottsdk.managers.User.UserManager;
import com.evberen.ottsdk.model.Country;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.User;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import ottbackend.OttBackendServer;

/**
 * Sign in (also from home's Sign in button), sign up, OTP verification, forgot password, country
 * selection and logout in FragmentHelperActivity, typed on the on-screen keyboards, and session
 * expiry in the player and on a page, against the backend stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class AccountTest {

    /**
     * The tests expect the backend to accept this account with this password; the sign-in,
     * session-expiry and password-reset tests all start from it.
     */
    private static final String EMAIL = "viewer@viewlist.example";
    private static final String PASSWORD = "watch1234";

    private OttBackendServer server;
    /**
     * open sets this field, or a test builds FragmentHelperActivity into it itself. view,
     * keyboard, click and the one-argument dialogMessage read it, so it must be set before they
     * run.
     */
    private FragmentHelperActivity activity;

    @Before
    public void setUp() throws Exception {
        server = com.dratatix.tvapp.AppTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        // releaseInstance drops the SDK's singleton, so the next test's init builds a new one; the
        // next startBackend sets the property again.
        OttSDK.releaseInstance();
        System.clearProperty("ottsdk.init.url");
        server.stop();
    }

    /**
     * At most 400 passes, each a 20 ms sleep plus 20 ms of looper clock, so about 8 s. A condition
     * that already holds returns at once. The final check makes the assertion report the state
     * after the last pass.
     */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** Runs the main looper for a while, for checks that something did not happen. */
    private static void settle() throws InterruptedException {
        // 25 passes of 20 ms, about half a second of real and looper time. A check after it only
        // shows that nothing happened within that window.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * One callback type fits the three SDK callback interfaces, so init, user and application
     * calls share it. The SDK's answers are posted to the main looper, which waitFor runs, so the
     * fields are set on the test's thread.
     */
    private static final class Result<T> implements UserManager.UserCallback<T>, OttSDK.OttSDKCallback<T>,
            AppManager.AppManagerCallback<T> {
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

        /**
         * Progress is ignored; only a success or a failure ends await.
         */
        @Override
        public void onProgressChanged(double progress) {
        }

        /**
         * A success with a null value never ends the wait, so it fails as a timeout. An error
         * fails the test with the server's message.
         */
        T await() throws InterruptedException {
            waitFor("callback", () -> value != null || error != null);
            assertNull("failure " + (error == null ? "" : error.getMessage()), error);
            return value;
        }
    }

    /**
     * Init and then the country list, each awaited in order, so a failure of either stops the test
     * before any screen opens.
     */
    private void initSdk() throws InterruptedException {
        Result<String> started = new Result<>();
        OttSDK.init(RuntimeEnvironment.getApplication(), ClientConfiguration.DEVICE_ID, UiUtils.getTenantBuildType(), started);
        started.await();
        // The country list is loaded at start, as the splash screen does.
        Result<List<Country>> countries = new Result<>();
        OttSDK.getInstance().getApplicationManager().getCountriesList(countries);
        countries.await();
    }

    private FragmentHelperActivity open(ScreenType type) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHelperActivity.class);
        intent.putExtra(Constants.SCREEN_TYPE, type.getValue());
        ActivityController<FragmentHelperActivity> controller = Robolectric.buildActivity(FragmentHelperActivity.class, intent).setup();
        activity = controller.get();
        // settle lets the new screen run its own startup work, including any SDK calls, before the
        // test types.
        settle();
        return activity;
    }

    private <T extends View> T view(int id) {
        // Only the fragment now in fragment_helper_layout is searched, so after a screen change,
        // such as to ForgotPasswordFragment, the new screen's views are found.
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_helper_layout);
        return top.getView().findViewById(id);
    }

    private RecyclerView keyboard() {
        // The keyboard's keys are a RecyclerView, the first child of keyboardView; OnScreenKeys
        // types by working those keys.
        return (RecyclerView) ((LinearLayout) view(R.id.keyboardView)).getChildAt(0);
    }

    private void click(int id) throws InterruptedException {
        view(id).performClick();
        // idle runs only what the click posted on the main looper and does not wait for HTTP;
        // callers that need the answer follow up with waitFor or dialogMessage.
        shadowOf(getMainLooper()).idle();
    }

    private String dialogMessage(String tag) throws InterruptedException {
        return dialogMessage(activity, tag);
    }

    private static String dialogMessage(FragmentActivity host, String tag) throws InterruptedException {
        // The dialog is found by tag once it has been added; its Dialog must exist by then for
        // dialog_message to be read.
        waitFor("dialog " + tag, () -> host.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag);
        return ((TextView) dialog.getDialog().findViewById(R.id.dialog_message)).getText().toString();
    }

    private static void clickDialogOk(FragmentActivity host, String tag) {
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag);
        // idle after OK, so whatever the button posts, such as starting home or finishing, has run
        // before the test checks.
        dialog.getDialog().findViewById(R.id.action_okay).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void signIn(String email, String password) throws InterruptedException {
        // The first action_right moves from the user name to the password field; the second
        // submits both.
        OnScreenKeys.type(keyboard(), email);
        click(R.id.action_right);
        OnScreenKeys.type(keyboard(), password);
        click(R.id.action_right);
    }

    /** The test user signed in by the SDK's own call, with no screen; the server's answer. */
    private static User signInThroughTheSdk() throws InterruptedException {
        Result<User> in = new Result<>();
        // The SDK stores the signed-in user and session, so later checks of getLoggedUser and the
        // session id see this sign-in.
        OttSDK.getInstance().getUserManager().login(EMAIL, PASSWORD, in);
        return in.await();
    }

    @Test
    public void signInWithTheRightPasswordReturnsOkWithTheUserSignedIn() throws Exception {
        initSdk();
        open(ScreenType.SIGNIN);
        signIn(EMAIL, PASSWORD);
        waitFor("finished", () -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(EMAIL, OttSDK.getInstance().getPreferenceManager().getLoggedUser().getEmail());
    }

    @Test
    public void signInFromHomeReturnsOkAndHomeThenShowsTheUserSignedIn() throws Exception {
        MainActivity main = AppTestSupport.startHome();
        View signInButton = AppTestSupport.pageOnTop(main).getView().findViewById(R.id.action_sign_in);
        assertEquals(View.VISIBLE, signInButton.getVisibility());

        signInButton.performClick();
        // Robolectric records a started activity but does not run it, so the test builds
        // FragmentHelperActivity from the recorded intent and request code.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Constants.REQUEST_CODE_SIGN_IN, started.requestCode);
        activity = Robolectric.buildActivity(FragmentHelperActivity.class, started.intent).setup().get();
        settle();
        signIn(EMAIL, PASSWORD);
        waitFor("finished", () -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // Feeding the sign-in result back to home makes it reload its rows, after which the Sign
        // in button is INVISIBLE.
        shadowOf(main).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        AppTestSupport.waitUntil("home reloaded", () -> AppTestSupport.rows(AppTestSupport.pageOnTop(main)).size() > 0);
        assertEquals(View.INVISIBLE, signInButton.getVisibility());
        assertEquals(EMAIL, OttSDK.getInstance().getPreferenceManager().getLoggedUser().getEmail());
    }

    @Test
    public void anExpiredSessionShowsThePopupWhoseOkGoesHome() throws Exception {
        MainActivity main = AppTestSupport.startHome();
        signInThroughTheSdk();
        // From here the server is expected to refuse the stored session with a 401, which
        // ApiRequest treats as an expired session.
        server.expireSessions();

        NavigationUtils.navigateToExternalPlayer(main, null, "", "play/free-trailer", "free-trailer", "poster,free-trailer.png", "play/free-trailer");
        // The player's own request carries the expired session, and that answer raises the popup.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("Session expired", dialogMessage(player, "dialog_pop_up_message"));

        clickDialogOk(player, "dialog_pop_up_message");
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK means home starts on a cleared task, with the player finishing
        // behind it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(player.isFinishing());
    }

    @Test
    public void anExpiredSessionOnAPageShowsThePopupWhoseOkGoesHomeSignedOutWithANewSession() throws Exception {
        MainActivity main = AppTestSupport.startHome();
        signInThroughTheSdk();
        // The expired id is kept, to show afterwards that a different one was stored.
        String expired = OttSDK.getInstance().getPreferenceManager().getSessionId();
        server.expireSessions();

        Fragment home = AppTestSupport.pageOnTop(main);
        // Row 1 is taken as the menu row. Calling the click listener directly sends the page
        // request with the expired session, with no focus or key events needed.
        ListRow menu = (ListRow) AppTestSupport.rows(home).get(1);
        AppTestSupport.rowsFragment(home).getOnItemViewClickedListener().onItemClicked(null, menu.getAdapter().get(0), null, menu);
        assertEquals("Session expired", dialogMessage(main, "dialog_pop_up_message"));
        clickDialogOk(main, "dialog_pop_up_message");

        // The popup's OK starts MainActivity again; the test builds it from the recorded intent.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppTestSupport.waitUntil("the home rows", () -> AppTestSupport.rows(AppTestSupport.pageOnTop(again)) != null
                && AppTestSupport.rows(AppTestSupport.pageOnTop(again)).size() > 0);
        assertEquals(View.VISIBLE, AppTestSupport.pageOnTop(again).getView().findViewById(R.id.action_sign_in).getVisibility());
        // ApiRequest dropped the stored user and session id and generated a new session before the
        // 401 reached the page. So home shows signed out, the id differs, and signing in on the
        // new session returns status 1.
        assertNull(OttSDK.getInstance().getPreferenceManager().getLoggedUser());
        assertNotEquals(expired, OttSDK.getInstance().getPreferenceManager().getSessionId());
        assertEquals(1, (int) signInThroughTheSdk().getStatus());
    }

    @Test
    public void forgotPasswordWithTheIssuedCodeResetsItAndAWrongCodeShowsTheServersMessage() throws Exception {
        initSdk();
        open(ScreenType.SIGNIN);
        click(R.id.action_forget_password);
        waitFor("forgot password", () -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_helper_layout) instanceof ForgotPasswordFragment);
        OnScreenKeys.type(keyboard(), EMAIL);
        click(R.id.action_right);
        waitFor("code step", () -> view(R.id.otpLayout).getVisibility() == View.VISIBLE);
        // issuedOtp gives the code the server sent for this email, so the test can type the right
        // one later.
        String code = server.issuedOtp(EMAIL);

        // A one-digit code, which the server is expected to refuse with its own message.
        OnScreenKeys.type(keyboard(), "1");
        click(R.id.action_right);
        assertEquals("The OTP is not valid", dialogMessage("dialog_failure_popup"));
        clickDialogOk(activity, "dialog_failure_popup");
        // Delete removes the "1", so the issued code goes into an empty field. A null
        // issuedPassword shows that a refused code set no new password.
        OnScreenKeys.press(keyboard(), "Delete");
        assertNull(server.issuedPassword(EMAIL));

        OnScreenKeys.type(keyboard(), code);
        click(R.id.action_right);
        assertEquals("A new password has been sent to " + EMAIL, dialogMessage("dialog_pop_up_message"));
        clickDialogOk(activity, "dialog_pop_up_message");
        settle();
        // After the success popup's OK and a settle, the screen has moved off
        // ForgotPasswordFragment.
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_helper_layout) instanceof ForgotPasswordFragment);

        Result<User> old = new Result<>();
        OttSDK.getInstance().getUserManager().login(EMAIL, PASSWORD, old);
        // Either answer ends the wait; the old password must now fail with the server's "Invalid
        // password".
        waitFor("old password answered", () -> old.value != null || old.error != null);
        assertEquals("Invalid password", old.error.getMessage());
        Result<User> fresh = new Result<>();
        // issuedPassword is the password the server sent at the reset; signing in with it returns
        // status 1.
        OttSDK.getInstance().getUserManager().login(EMAIL, server.issuedPassword(EMAIL), fresh);
        assertEquals(1, (int) fresh.await().getStatus());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndAllowsAnotherTry() throws Exception {
        initSdk();
        open(ScreenType.SIGNIN);
        signIn(EMAIL, "wrong12345");
        assertEquals("Invalid password", dialogMessage("dialog_failure_popup"));
        assertFalse(activity.isFinishing());
        assertNull(OttSDK.getInstance().getPreferenceManager().getLoggedUser());

        retryWithTheRightPassword();
    }

    /** Closes the refusal of "wrong12345", types the right password over it and signs in. */
    private void retryWithTheRightPassword() throws Exception {
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_failure_popup")).dismiss();
        for (int i = 0; i < "wrong12345".length(); i++) {
            OnScreenKeys.press(keyboard(), "Delete");
        }
        OnScreenKeys.type(keyboard(), PASSWORD);
        click(R.id.action_right);
        waitFor("finished", () -> activity.isFinishing());
    }

    @Test
    public void aWrongPasswordForAMobileNumberAllowsAnotherTryWithTheSameNumber() throws Exception {
        initSdk();
        open(ScreenType.SIGNIN);
        // A local number: with the default +254 code shown, the user is stored with phone number
        // "254700000001", as checked after the retry.
        signIn("700000001", "wrong12345");
        assertEquals("Invalid password", dialogMessage("dialog_failure_popup"));

        retryWithTheRightPassword();
        assertEquals("254700000001", OttSDK.getInstance().getPreferenceManager().getLoggedUser().getPhoneNumber());
    }

    @Test
    public void anEmptyOrMalformedEmailShowsTheFieldErrorAndSendsNothing() throws Exception {
        initSdk();
        open(ScreenType.SIGNIN);
        TextView error = view(R.id.userNameErrorField);
        // Both inputs are refused before any request: the field error shows and focus stays on the
        // user name, with the password indicator invisible. After settle there is no failure popup
        // and no stored user.
        for (String typed : new String[]{"", "viewer@viewlist"}) {
            OnScreenKeys.type(keyboard(), typed);
            click(R.id.action_right);
            assertEquals(View.VISIBLE, error.getVisibility());
            assertEquals(activity.getString(R.string.errorWrongEmailField), error.getText().toString());
            assertEquals(View.INVISIBLE, view(R.id.passwordFocusIndicator).getVisibility());
        }
        settle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog_failure_popup"));
        assertNull(OttSDK.getInstance().getPreferenceManager().getLoggedUser());
    }

    /**
     * Each field is followed by action_right; an empty string leaves that field blank, as the
     * email-only and mobile-only sign-ups do.
     */
    private void signUp(String email, String mobile, String password) throws InterruptedException {
        open(ScreenType.SIGNUP);
        OnScreenKeys.type(keyboard(), email);
        click(R.id.action_right);
        OnScreenKeys.type(keyboard(), mobile);
        click(R.id.action_right);
        OnScreenKeys.type(keyboard(), password);
        click(R.id.action_right);
    }

    @Test
    public void signUpCreatesAUserTheBackendAcceptsAtSignIn() throws Exception {
        initSdk();
        signUp("new.viewer@viewlist.example", "", "secret99");
        waitFor("home started", () -> activity.isFinishing());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        // Logging out first means the next login checks the new account's credentials from a
        // signed-out state.
        Result<String> out = new Result<>();
        OttSDK.getInstance().getUserManager().logout(out);
        out.await();
        Result<User> in = new Result<>();
        OttSDK.getInstance().getUserManager().login("new.viewer@viewlist.example", "secret99", in);
        assertEquals(1, (int) in.await().getStatus());
    }

    @Test
    public void withOtpOnSignUpLeadsToOtpVerificationOfTheIssuedCode() throws Exception {
        // Set before initSdk, so the configuration the SDK loads at init already has OTP support
        // on.
        server.setConfig("isOTPSupported", "true");
        initSdk();
        signUp("", "712345678", "secret99");
        waitFor("OTP screen", () -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_helper_layout) instanceof OTPVerificationFragment);
        // The typed "712345678" with the default +254 becomes "254712345678", the key under which
        // the server records the OTP.
        String mobile = "254712345678";
        waitFor("OTP issued", () -> server.issuedOtp(mobile) != null);
        // settle lets the OTP screen finish its startup before the wrong code is typed.
        settle();

        OnScreenKeys.type(keyboard(), "1");
        click(R.id.action_right);
        assertTrue(dialogMessage("dialog_failure_popup").contains("not valid"));
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_failure_popup")).dismiss();
        OnScreenKeys.press(keyboard(), "Delete");

        OnScreenKeys.type(keyboard(), server.issuedOtp(mobile));
        click(R.id.action_right);
        waitFor("home started", () -> activity.isFinishing());
        Result<User> info = new Result<>();
        OttSDK.getInstance().getUserManager().getUserInfo(info);
        // A verified phone number in the server's user info shows that the OTP step completed
        // there, not only on screen.
        assertTrue(info.await().getIsPhoneNumberVerified());
    }

    @Test
    public void countrySelectionChangesTheIsdCodeShown() throws Exception {
        initSdk();
        open(ScreenType.SIGNIN);
        // Typing digits into the user name makes the screen show the country code, +254 by
        // default.
        OnScreenKeys.type(keyboard(), "7123");
        TextView code = view(R.id.countryMobileCode);
        assertEquals(View.VISIBLE, view(R.id.countryCodeContainer).getVisibility());
        assertEquals("+254", code.getText().toString());

        click(R.id.action_change_country_code);
        waitFor("country list", () -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_helper_layout) instanceof CountrySelectionFragment);
        RecyclerView countries = view(R.id.country_list);
        View brazil = null;
        // Only rows laid out as children of the RecyclerView are scanned, so Brazil must be among
        // the visible ones; the last match wins.
        for (int i = 0; i < countries.getChildCount(); i++) {
            TextView name = countries.getChildAt(i).findViewById(R.id.country_name);
            if ("Brazil".contentEquals(name.getText())) {
                brazil = countries.getChildAt(i);
            }
        }
        assertNotNull(brazil);
        brazil.performClick();
        settle();

        assertEquals("+55", code.getText().toString());
        // The code's parent container stays visible after the change.
        assertEquals(View.VISIBLE, ((View) code.getParent()).getVisibility());
    }

    @Test
    public void openingSignInWhileSignedInLogsTheUserOut() throws Exception {
        initSdk();
        signInThroughTheSdk();
        assertNotNull(OttSDK.getInstance().getPreferenceManager().getLoggedUser());

        open(ScreenType.SIGNIN);
        // Opening the sign-in screen while signed in clears the stored user; the wait ends once it
        // is null.
        waitFor("logged out", () -> OttSDK.getInstance().getPreferenceManager().getLoggedUser() == null);
        Result<User> info = new Result<>();
        OttSDK.getInstance().getUserManager().getUserInfo(info);
        waitFor("user info answered", () -> info.value != null || info.error != null);
        // The server answers getUserInfo with an error, because the logout removed the user from
        // this session.
        assertNotNull("the server no longer has a user on this session", info.error);
    }
}

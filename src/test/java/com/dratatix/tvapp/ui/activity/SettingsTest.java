/*
 * Drives the settings screens end to end under Robolectric against the OttBackendServer that setUp
 * starts for each test. Most tests start the SDK with initSdk or by opening home, often sign in
 * through the SDK's user manager, then build SettingsActivity and move through it by selecting
 * tabs, clicking submenu rows and clicking views found by their text. They assert on fragments,
 * dialogs, toasts, started intents and state read back from the SDK or the server. Result bridges
 * each asynchronous SDK call into a blocking wait. The settings field is shared by the helpers, so
 * openSettings must run before tabs, selectTab, tabFragment, page or clickSubmenu.
 */
package com.dratatix.tvapp.ui.activity;

import static android.os.Looper.getMainLooper;
import static com.dratatix.tvapp.AppTestSupport.pageOnTop;
import static com.dratatix.tvapp.AppTestSupport.rows;
import static com.dratatix.tvapp.AppTestSupport.rowsFragment;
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
import android.support.design.widget.TabLayout;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dratatix.tvapp.R;
import com.dratatix.tvapp.enums.ScreenType;
import com.dratatix.tvapp.ui.fragment.ChangeLanguageFragment;
import com.dratatix.tvapp.ui.fragment.player.exoplayer.ExoPlayerFragmentNew;
import com.dratatix.tvapp.ui.fragment.settings.ParentLeftMenuFragment;
import com.dratatix.tvapp.ui.fragment.settings.account.ActivePackagesFragment;
import com.dratatix.tvapp.ui.fragment.settings.app_preference.DockSettingsFragment;
import com.dratatix.tvapp.util.ClientConfiguration;
import com.dratatix.tvapp.util.Constants;
import com.dratatix.tvapp.util.PreferenceUtils;
import com.dratatix.tvapp.util.UiUtils;
import com.evberen.keyboard.OnScreenKeys;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.managers.Application.AppManager;
import com.evberen.ottsdk.managers.Payment.PaymentManager;
import com.evberen.ottsdk.managers.User.UserManager;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.Menu;
import com.evberen.ottsdk.model.User;
import com.evberen.ottsdk.model.payments.ActivePackagesResponse;
import com.evberen.ottsdk.model.payments.OrderIdResponse;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import ottbackend.OttBackendServer;

/**
 * Settings reached from the home menu: its tabs, My account signed out and signed in (profile rows,
 * change password, active packages and cancel, sign out), display and content languages, FAQ,
 * Contact us, Ways to watch and the dock preference, against the backend stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class SettingsTest {

    /**
     * The account that signIn logs in as. PASSWORD is also the correct current password in the
     * change-password test, which then moves the account to fresh5678.
     */
    private static final String EMAIL = "viewer@viewlist.example";
    private static final String PASSWORD = "watch1234";

    /**
     * Assigned in setUp before every test and stopped in tearDown after it. Tests also use it to
     * mark orders paid, change configuration flags and read saved content languages.
     */
    private OttBackendServer server;
    /**
     * The activity under test, assigned by openSettings or directly in the D-pad test. Every
     * navigation helper reads it, so calling one before it is set throws a NullPointerException.
     */
    private SettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the SDK as the splash screen does, for tests that open settings on their own. */
    private static void initSdk() {
        // await asserts that no error arrived, so a failed SDK start fails the calling test
        // instead of leaving later calls to run against an unstarted SDK.
        Result<String> started = new Result<>();
        OttSDK.init(RuntimeEnvironment.getApplication(), ClientConfiguration.DEVICE_ID, UiUtils.getTenantBuildType(), started);
        started.await();
    }

    /** Runs the main looper for half a second, for fragment commits and the posted focus moves. */
    private static void settle() {
        // The condition depends only on the wall clock, so waitUntil keeps going until 500 ms have
        // passed, whatever the UI does meanwhile.
        long end = System.currentTimeMillis() + 500;
        waitUntil("half a second", () -> System.currentTimeMillis() > end);
    }

    /**
     * Implements the four SDK callback interfaces used here, so one type serves init, login,
     * payment and app-manager calls. Whichever callback fires stores its argument in value or
     * error.
     */
    private static final class Result<T> implements UserManager.UserCallback<T>, OttSDK.OttSDKCallback<T>,
            PaymentManager.PaymentCallback<T>, AppManager.AppManagerCallback<T> {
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
         * Progress reports are ignored; only completion is awaited.
         */
        @Override
        public void onProgressChanged(double progress) {
        }

        /**
         * Completion is detected by either field becoming non-null. A success must therefore
         * deliver a non-null result, or the wait gives up. A failure fails the test with the
         * server's message.
         */
        T await() {
            waitUntil("the callback", () -> value != null || error != null);
            assertNull("failure " + (error == null ? "" : error.getMessage()), error);
            return value;
        }
    }

    /**
     * Returns the signed-in User. A rejected password fails the test through await's assertion, so
     * a sign-in that is expected to fail cannot use this helper.
     */
    private static User signIn(String password) {
        Result<User> in = new Result<>();
        OttSDK.getInstance().getUserManager().login(EMAIL, password, in);
        return in.await();
    }

    /** Buys a plan by card; only the backend's test hook marks the order paid. */
    private void buy(String planId) throws Exception {
        // Builds the order body with the plan id and the card gateway fields. The order id the SDK
        // returns is passed to server.markOrderPaid, so the plan is then listed among the active
        // packages.
        JSONObject body = new JSONObject().put("packages", planId).put("gateway", "card")
                .put("card_number", "4111111111111111").put("cvv", "123").put("expiration_date", "12/30");
        Result<OrderIdResponse> order = new Result<>();
        OttSDK.getInstance().getPaymentManager().getEncryptedOrderId(body, order);
        server.markOrderPaid(order.await().getOrderId());
    }

    private SettingsActivity openSettings(Intent intent) {
        // setup() takes the activity through create, start and resume. settle then lets the
        // fragment commits posted during those steps run before any lookup.
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        settle();
        return settings;
    }

    private SettingsActivity openSettings() {
        return openSettings(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
    }

    private TabLayout tabs() {
        return settings.findViewById(R.id.setting_tabs);
    }

    /**
     * Matches the label resource against the text of each tab. contentEquals compares the String
     * with the tab's CharSequence without converting it. If no tab matches, an AssertionError is
     * thrown.
     */
    private void selectTab(int labelId) {
        TabLayout tabs = tabs();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (settings.getString(labelId).contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
                settle();
                return;
            }
        }
        throw new AssertionError("no tab " + settings.getString(labelId));
    }

    private Fragment tabFragment() {
        return settings.getSupportFragmentManager().findFragmentById(R.id.settings_child_fragment_container);
    }

    /** The page beside the left menu of My account or App preferences. */
    private Fragment page() {
        // Goes through the tab fragment's child fragment manager. Signed out, My account has no
        // tab fragment (see the first test), so this throws there.
        return tabFragment().getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private void clickSubmenu(int position) {
        // getChildAt indexes attached child views, not adapter items. The position therefore
        // matches an adapter row only while the list shows its first row. Position 1 opens active
        // packages under My account and the language page under App preferences.
        ListView list = tabFragment().getView().findViewById(R.id.submenu_list_view);
        list.performItemClick(list.getChildAt(position), position, position);
        settle();
    }

    /** The row of a RecyclerView that holds a TextView with the given text, or null. */
    private static View rowWithText(RecyclerView list, String text) {
        // Only attached children are searched, so a row scrolled out of view yields null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    private static boolean hasText(View view, String text) {
        // Walks the view tree depth first. Only a TextView's own visibility is checked, not its
        // parents'. The match is a substring test, so a longer label that contains the text also
        // matches.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            return ((TextView) view).getText().toString().contains(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        // Waits until the fragment manager holds the tag, then casts. A tag used by a non-dialog
        // fragment would throw ClassCastException.
        waitUntil("dialog " + tag, () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The "Settings" entry of the home menu row with its row, or null while the rows load. */
    private static Object[] settingsMenu(MainActivity home) {
        // The adapter is null while the home rows load, which skips the loop and returns null.
        // Only ListRow entries are scanned. A Menu matches on its code, ignoring case, and is
        // returned with its row so callers can replay the click.
        ObjectAdapter adapter = rows(pageOnTop(home));
        for (int r = 0; adapter != null && r < adapter.size(); r++) {
            if (!(adapter.get(r) instanceof ListRow)) continue;
            ListRow row = (ListRow) adapter.get(r);
            for (int i = 0; i < row.getAdapter().size(); i++) {
                Object item = row.getAdapter().get(i);
                if (item instanceof Menu && "Settings".equalsIgnoreCase(((Menu) item).getCode())) return new Object[]{item, row};
            }
        }
        return null;
    }

    /** Clicks the home menu's "Settings" entry, as a remote does, and returns what it started. */
    private static IntentForResult clickSettingsMenu(MainActivity home) {
        Object[] menu = settingsMenu(home);
        // Calls the rows fragment's click listener directly, with null view holders, since only
        // the item and row are passed on. The home rows must already be loaded, or menu is null
        // and indexing it throws.
        rowsFragment(pageOnTop(home)).getOnItemViewClickedListener().onItemClicked(null, menu[0], null, (ListRow) menu[1]);
        // Runs the posted work so the startActivityForResult call is recorded before it is read.
        shadowOf(getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivityForResult();
    }

    @Test
    public void settingsOpensFromTheHomeMenuWithItsTabsAndSignedOutOffersSignInAndSignUp() throws Exception {
        IntentForResult started = clickSettingsMenu(startHome());
        assertEquals(SettingsActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(Constants.REQUEST_CODE_SIGN_OUT, started.requestCode);

        // The tabs follow the settings_menu string array in order, with My account first.
        openSettings(started.intent);
        String[] labels = settings.getResources().getStringArray(R.array.settings_menu);
        assertEquals(labels.length, tabs().getTabCount());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], tabs().getTabAt(i).getText().toString());
        }
        assertEquals(settings.getString(R.string.my_account), labels[0]);

        // Signed out, My account is the device rows with sign in and sign up.
        ViewGroup container = settings.findViewById(R.id.settings_child_fragment_container);
        // Signed out, the device rows sit directly in the container, so no fragment is found
        // there.
        assertNull(tabFragment());
        assertEquals("1.0.23", ((TextView) container.findViewById(R.id.device_version)).getText().toString());
        // The box id row shows the SDK's device unique id.
        assertEquals(OttSDK.getInstance().getPreferenceManager().getDeviceUniqueId(),
                ((TextView) container.findViewById(R.id.box_id)).getText().toString());
        assertEquals(View.VISIBLE, container.findViewById(R.id.action_sign_up).getVisibility());
        container.findViewById(R.id.action_sign_in).performClick();
        IntentForResult signIn = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(FragmentHelperActivity.class.getName(), signIn.intent.getComponent().getClassName());
        assertEquals(Constants.REQUEST_CODE_SIGN_IN, signIn.requestCode);
        assertEquals(ScreenType.SIGNIN.getValue(), signIn.intent.getStringExtra(Constants.SCREEN_TYPE));

        // Back from a successful sign in, My account shows the account menu and settings answers OK.
        signIn(PASSWORD);
        shadowOf(settings).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        settle();
        assertTrue(tabFragment() instanceof ParentLeftMenuFragment);
        assertNull(container.findViewById(R.id.action_sign_up));
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }

    @Test
    public void signUpIsHiddenWhenTheConfigurationTurnsItOff() throws Exception {
        initSdk();
        // The flag is changed on the server and then refetched through getConfigurationData before
        // settings opens, so the activity reads the new value. INVISIBLE keeps the button's layout
        // space, while sign in stays shown.
        server.setConfig("showSignup", "false");
        Result<JSONObject> config = new Result<>();
        OttSDK.getInstance().getApplicationManager().getConfigurationData(null, config);
        config.await();
        openSettings();
        ViewGroup container = settings.findViewById(R.id.settings_child_fragment_container);
        assertEquals(View.INVISIBLE, container.findViewById(R.id.action_sign_up).getVisibility());
        assertEquals(View.VISIBLE, container.findViewById(R.id.action_sign_in).getVisibility());
    }

    /** My account, signed in: the profile rows; the password row opens change password. */
    private Intent openChangePassword() {
        openSettings();
        assertTrue(tabFragment() instanceof ParentLeftMenuFragment);
        // The profile rows load asynchronously, so the test waits for children before searching
        // them.
        RecyclerView rows = page().getView().findViewById(R.id.account_details_grid_view);
        waitUntil("profile rows", () -> rows.getChildCount() > 0);
        assertNotNull(rowWithText(rows, EMAIL));
        rowWithText(rows, settings.getString(R.string.change_password)).performClick();
        // Change password is started with plain startActivity, unlike sign in, so it is read with
        // getNextStartedActivity.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(ScreenType.UPDATE_PASSWORD.getValue(), intent.getStringExtra(Constants.SCREEN_TYPE));
        return intent;
    }

    /**
     * Each call builds a new FragmentHelperActivity from the same intent. Text is typed through
     * the on-screen keyboard's RecyclerView, the first child of keyboardView. The three entries
     * are current, new and confirm, each followed by action_right to submit that step and a looper
     * idle so the form advances before the next entry.
     */
    private FragmentHelperActivity changePassword(Intent intent, String current, String fresh) {
        FragmentHelperActivity helper = Robolectric.buildActivity(FragmentHelperActivity.class, intent).setup().get();
        settle();
        Fragment form = helper.getSupportFragmentManager().findFragmentById(R.id.fragment_helper_layout);
        RecyclerView keyboard = (RecyclerView) ((LinearLayout) form.getView().findViewById(R.id.keyboardView)).getChildAt(0);
        for (String text : new String[]{current, fresh, fresh}) {
            OnScreenKeys.type(keyboard, text);
            form.getView().findViewById(R.id.action_right).performClick();
            shadowOf(getMainLooper()).idle();
        }
        return helper;
    }

    @Test
    public void changePasswordShowsTheServersRefusalAndChangesItWithTheRightCurrentPassword() throws Exception {
        initSdk();
        signIn(PASSWORD);
        Intent intent = openChangePassword();

        // With a wrong current password, the server's message appears in the failure dialog and
        // the form stays open.
        FragmentHelperActivity wrong = changePassword(intent, "wrong1234", "fresh5678");
        DialogFragment refusal = dialog(wrong, "dialog_failure_popup");
        assertEquals("Your current password is incorrect",
                ((TextView) refusal.getDialog().findViewById(R.id.dialog_message)).getText().toString());
        assertFalse(wrong.isFinishing());

        // The correct current password finishes the form and shows the confirmation toast.
        FragmentHelperActivity right = changePassword(intent, PASSWORD, "fresh5678");
        waitUntil("finished", right::isFinishing);
        assertEquals("Your password has been changed", ShadowToast.getTextOfLatestToast());
        // Logs out and signs in with the new password. The asserted status confirms that the
        // server stored the change, not just the app.
        Result<String> out = new Result<>();
        OttSDK.getInstance().getUserManager().logout(out);
        out.await();
        assertEquals(1, (int) signIn("fresh5678").getStatus());
    }

    /** A remote's key, pressed and released, through the window as the system delivers it. */
    private void press(int keyCode) {
        // Dispatching through ViewRootImpl runs focus search and key handling as for real input,
        // rather than calling a view's key handler. The down and up events are each followed by an
        // idle.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            settings.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(new KeyEvent(action, keyCode));
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void theDpadPassesOverTheVerifiedMobileNumberRowWhoseButtonIsHiddenFromChangePasswordToSignOut() throws Exception {
        initSdk();
        signIn(PASSWORD);
        // Built without an intent. windowFocusChanged(true) gives the window focus so that
        // requestFocus and D-pad moves take effect.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().windowFocusChanged(true).get();
        settle();
        RecyclerView rows = page().getView().findViewById(R.id.account_details_grid_view);
        waitUntil("profile rows", () -> rows.getChildCount() > 0);
        // The mobile number row is present, but its button is hidden, so one DPAD_DOWN from change
        // password lands on sign out. DPAD_CENTER then signs out, which finishes settings and
        // clears the logged user.
        assertNotNull(rowWithText(rows, "254700000001"));
        rowWithText(rows, settings.getString(R.string.change_password)).requestFocus();
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        waitUntil("signed out", settings::isFinishing);
        assertNull(OttSDK.getInstance().getPreferenceManager().getLoggedUser());
    }

    private RecyclerView openActivePackages() {
        openSettings();
        // Waits for the list to be visible with exactly two rows, matching the two purchases made
        // before it is called.
        clickSubmenu(1);
        assertTrue(page() instanceof ActivePackagesFragment);
        RecyclerView list = page().getView().findViewById(R.id.active_packs_list);
        waitUntil("packages listed", () -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 2);
        return list;
    }

    private void focusAndCancel(RecyclerView list, String name) {
        // Focus chooses which package the cancel button acts on. The idle lets the focus handling
        // run before the click.
        rowWithText(list, name).requestFocus();
        shadowOf(getMainLooper()).idle();
        page().getView().findViewById(R.id.action_cancel_subscription).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void activePackagesListsTheSubscriptionsAndCancelsOnlyARecurringOne() throws Exception {
        initSdk();
        signIn(PASSWORD);
        // Plan 101 is the Monthly package and 102 the Weekly one, as the isUnSubscribed check
        // below shows.
        buy("101");
        buy("102");
        RecyclerView list = openActivePackages();
        assertNotNull(rowWithText(list, "Live TV/Monthly"));
        assertNotNull(rowWithText(list, "Live TV/Weekly"));
        // This Fire TV build hides the cancel controls; the button's action is driven directly.
        assertEquals(View.GONE, page().getView().findViewById(R.id.cancel_package_layout).getVisibility());

        // The Weekly package is not recurring. Cancelling it only shows a toast and opens no
        // confirmation dialog.
        focusAndCancel(list, "Live TV/Weekly");
        assertEquals("Subscription can not be cancelled.", ShadowToast.getTextOfLatestToast());
        assertNull(settings.getSupportFragmentManager().findFragmentByTag("dialog_do_you_want_cancel_subscription"));

        focusAndCancel(list, "Live TV/Monthly");
        // Confirming with action_okay cancels the package, and the success dialog follows.
        dialog(settings, "dialog_do_you_want_cancel_subscription").getDialog().findViewById(R.id.action_okay).performClick();
        DialogFragment done = dialog(settings, "dialog_do_you_want_cancel_success_subscription");
        Result<List<ActivePackagesResponse>> packs = new Result<>();
        OttSDK.getInstance().getPaymentManager().getActivePackages(packs);
        // Reads the packages back from the server. Only id 101 may be marked unsubscribed, and the
        // package name labels any failure.
        for (ActivePackagesResponse pack : packs.await()) {
            assertEquals(pack.getName(), pack.getId() == 101, pack.getIsUnSubscribed());
        }

        // OK reloads the list, where the cancelled package can no longer be cancelled.
        done.getDialog().findViewById(R.id.action_okay).performClick();
        // settle lets the list reload. ShadowToast.reset clears the earlier toast, so the next
        // assertion can only pass on a new one.
        settle();
        ShadowToast.reset();
        focusAndCancel((RecyclerView) page().getView().findViewById(R.id.active_packs_list), "Live TV/Monthly");
        assertEquals("Subscription can not be cancelled.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutPackagesActivePackagesSaysSo() throws Exception {
        initSdk();
        signIn(PASSWORD);
        openSettings();
        clickSubmenu(1);
        // No package was bought, so the empty-state layout shows the no-active-subscriptions text.
        TextView noData = page().getView().findViewById(R.id.no_data_tv);
        waitUntil("empty state", () -> page().getView().findViewById(R.id.no_package_layout).getVisibility() == View.VISIBLE);
        assertEquals(settings.getString(R.string.packages_no_active_subscriptions), noData.getText().toString());
    }

    @Test
    public void pickingADisplayLanguageUpdatesTheBackendsPreferenceAndTheConfig() throws Exception {
        initSdk();
        signIn(PASSWORD);
        openSettings();
        // Under App preferences, submenu row 1 is the display-language page.
        selectTab(R.string.app_preferences);
        clickSubmenu(1);
        assertTrue(page() instanceof ChangeLanguageFragment);
        RecyclerView languages = page().getView().findViewById(R.id.app_lang_rv);
        rowWithText(languages, "Portuguese").performClick();
        shadowOf(getMainLooper()).idle();
        page().getView().findViewById(R.id.app_lang_button).performClick();

        // Applying the language finishes settings, starts MainActivity and switches the activity's
        // locale to pt.
        assertTrue(settings.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals("pt", settings.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Waits for the stored LANGUAGE_SELECTED preference to equal 1 before reading the menu,
        // whose first entry then carries the Portuguese label. The user info shows that the
        // backend now holds pot as the display language.
        waitUntil("configuration reloaded", () -> PreferenceUtils.instance(settings).getIntLanguagePreference(Constants.LANGUAGE_SELECTED) == 1);
        assertEquals("Início", OttSDK.getInstance().getApplicationManager().getMenuList().get(0).getDisplayText());
        Result<User> info = new Result<>();
        OttSDK.getInstance().getUserManager().getUserInfo(info);
        assertEquals("pot", info.await().getAttributes().getDisplayLanguage());
    }

    @Test
    public void contentLanguagesFromSettingsAreSavedAtTheBackend() throws Exception {
        initSdk();
        signIn(PASSWORD);
        openSettings();
        selectTab(R.string.languages);
        View page = tabFragment().getView();
        ViewGroup list = page.findViewById(R.id.language_list);
        // Each child of language_list is a TextView, and clicking one toggles that language. Only
        // English and Português are picked.
        for (int i = 0; i < list.getChildCount(); i++) {
            String name = ((TextView) list.getChildAt(i)).getText().toString();
            if (name.equals("English") || name.equals("Português")) list.getChildAt(i).performClick();
        }
        page.findViewById(R.id.action_continue).performClick();
        // The server keeps the codes in the order eng, pot. Unlike a display-language change,
        // settings stays open.
        waitUntil("saved at the backend", () -> server.contentLanguages(EMAIL).size() == 2);
        assertEquals(Arrays.asList("eng", "pot"), server.contentLanguages(EMAIL));
        assertFalse(settings.isFinishing());
    }

    @Test
    public void faqContactUsAndWaysToWatchShowTheBackendsStaticContent() throws Exception {
        initSdk();
        openSettings();
        // The FAQ, Contact us and Ways to watch pages read content that the SDK stores after
        // startup, so the test waits for it first. No sign-in is needed.
        waitUntil("static content stored", () -> OttSDK.getInstance().getPreferenceManager().getFaq() != null);

        selectTab(R.string.faqs);
        View faq = tabFragment().getView();
        assertEquals("Frequently asked questions", ((TextView) faq.findViewById(R.id.fragment_heading)).getText().toString());
        ViewGroup questions = faq.findViewById(R.id.faq_ll);
        // Eight question views are expected, and the link header is hidden.
        assertEquals(8, questions.getChildCount());
        assertEquals("How do I watch a channel?", ((TextView) questions.getChildAt(0)).getText().toString());
        assertEquals(View.GONE, faq.findViewById(R.id.faq_link_header).getVisibility());

        selectTab(R.string.contact_us);
        View contact = tabFragment().getView();
        assertEquals("We answer every day from 8 am to 8 pm", ((TextView) contact.findViewById(R.id.fragment_sub_heading)).getText().toString());
        assertEquals("Phone", ((TextView) contact.findViewById(R.id.contact_detail_title_left)).getText().toString());
        // The phone table has two rows; the number sits in the right_text view of the first row.
        TableLayout phones = contact.findViewById(R.id.table_layout_left);
        assertEquals(2, phones.getChildCount());
        assertEquals("0800 000 111", ((TextView) phones.getChildAt(0).findViewById(R.id.right_text)).getText().toString());
        assertEquals("Email", ((TextView) contact.findViewById(R.id.contact_detail_title_right)).getText().toString());

        selectTab(R.string.ways_to_watch);
        assertEquals("Watch on your TV, phone, tablet or browser with the same account.",
                ((TextView) tabFragment().getView().findViewById(R.id.ways_to_watch_text)).getText().toString());
    }

    /**
     * setup() alone does not wait for the home page to load, so this waits until a page is on top.
     */
    private static MainActivity openHome(Intent intent) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitUntil("the home page", () -> pageOnTop(home) != null);
        return home;
    }

    @Test
    public void appPreferencesOpensOnTheDockSettingWhichTurnsTheDockedPlayerOff() {
        initSdk();
        // The dock preference is set before home opens, so a player fragment is placed in
        // player_frame.
        PreferenceUtils.instance(RuntimeEnvironment.getApplication()).setStringPreference(Constants.PREF_KEY_IS_DOCK_ENABLED, "true");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        assertTrue(openHome(intent).getSupportFragmentManager().findFragmentById(R.id.player_frame) instanceof ExoPlayerFragmentNew);

        openSettings();
        selectTab(R.string.app_preferences);
        // With the dock enabled, App preferences opens on the dock settings page. Choosing off and
        // continuing finishes settings and starts home again, and the new home has no player
        // fragment.
        assertTrue(page() instanceof DockSettingsFragment);
        View page = page().getView();
        assertTrue(((RadioButton) page.findViewById(R.id.dock_settings_on)).isChecked());
        page.findViewById(R.id.dock_settings_off).performClick();
        page.findViewById(R.id.dock_settings_continue).performClick();
        assertTrue(settings.isFinishing());
        MainActivity home = openHome(shadowOf(settings).getNextStartedActivity());
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.player_frame));
    }

    @Test
    public void signOutClearsTheUserAndHomeReloads() {
        // Home opens before sign-in so its menu row can be captured. menuRow is kept to detect, by
        // identity, that home built new rows after the result.
        MainActivity home = startHome();
        signIn(PASSWORD);
        IntentForResult started = clickSettingsMenu(home);
        Object menuRow = settingsMenu(home)[1];
        openSettings(started.intent);
        tabFragment().getView().findViewById(R.id.action_sign_out).performClick();
        waitUntil("signed out", settings::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertNull(OttSDK.getInstance().getPreferenceManager().getLoggedUser());
        // An error is expected, so the test waits on its own condition instead of await, which
        // would fail on it.
        Result<User> info = new Result<>();
        OttSDK.getInstance().getUserManager().getUserInfo(info);
        waitUntil("user info answered", () -> info.value != null || info.error != null);
        assertNotNull("the server no longer has a user on this session", info.error);

        // Hands the result code from settings back to home, as the finished activity would.
        shadowOf(home).receiveResult(started.intent, shadowOf(settings).getResultCode(), null);
        waitUntil("home rebuilt its rows", () -> settingsMenu(home) != null && settingsMenu(home)[1] != menuRow);
        assertEquals(View.VISIBLE, home.findViewById(R.id.action_sign_in).getVisibility());
    }

    @Test
    public void theWebPageViewerLoadsTheGivenPageAndClosesWithoutOne() {
        // The server's init.json serves only as a reachable address; the test checks that the
        // viewer loads exactly that URL.
        String url = server.baseUrl() + "init.json";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra(Constants.KEY_URL, url);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertFalse(page.isFinishing());

        // Without a URL extra, the viewer finishes at once and shows a toast.
        WebViewActivity none = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertTrue(none.isFinishing());
        assertEquals("No Url to load", ShadowToast.getTextOfLatestToast());
    }
}

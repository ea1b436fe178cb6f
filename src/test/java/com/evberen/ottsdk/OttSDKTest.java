/*
 * Runs the SDK end to end under Robolectric against a local OttBackendServer, whose init URL is
 * published in the ottsdk.init.url system property before each test. Each test starts the SDK with
 * OttSDK.init and then calls the user, media and payment managers it hands out. Every call reports
 * into a Result, whose await polls while running the main looper so callbacks posted there can
 * run. tearDown releases the SDK singleton, clears the property and stops the server, so each test
 * starts without an instance. The tests cover init progress, session reuse, login, section paging,
 * stream access, card checkout, account and guide calls, and how each kind of failure reaches the
 * callback.
 */
package com.evberen.ottsdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evberen.ottsdk.constants.Constants;
import com.evberen.ottsdk.enums.Device;
import com.evberen.ottsdk.enums.TenantBuildType;
import com.evberen.ottsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.ottsdk.managers.Payment.PaymentManager;
import com.evberen.ottsdk.managers.User.UserManager;
import com.evberen.ottsdk.model.ContentPage;
import com.evberen.ottsdk.model.EPG;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.PageData;
import com.evberen.ottsdk.model.Section;
import com.evberen.ottsdk.model.User;
import com.evberen.ottsdk.model.payments.ActivePackagesResponse;
import com.evberen.ottsdk.model.payments.OrderIdResponse;
import com.evberen.ottsdk.model.payments.OrderStatusResponse;
import com.evberen.ottsdk.model.payments.PayBillDetails;
import com.evberen.ottsdk.model.stream.StreamResponse;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ottbackend.OttBackendServer;

/**
 * The SDK against the backend stand-in on loopback, through OttSDK.init and the managers it
 * builds.
 */
@RunWith(RobolectricTestRunner.class)
public class OttSDKTest {

    /**
     * The account signIn uses; the server accepts this email and password.
     */
    private static final String EMAIL = "viewer@viewlist.example";
    private static final String PASSWORD = "watch1234";

    private OttBackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = OttBackendServer.start(0);
        System.setProperty("ottsdk.init.url", server.initUrl());
    }

    @After
    public void tearDown() {
        // Releasing first means the next test's init builds a fresh instance instead of reusing
        // this one.
        OttSDK.releaseInstance();
        System.clearProperty("ottsdk.init.url");
        server.stop();
    }

    /** Records one callback of any manager (they share onSuccess/onFailure). */
    static class Result<T> implements OttSDK.OttSDKCallback<T>, MediaCatalogManager.MediaCatalogCallback<T>,
            UserManager.UserCallback<T>, PaymentManager.PaymentCallback<T> {
        T value;
        Error error;
        /**
         * Counts success and failure alike; await treats zero after its wait as a missing
         * callback.
         */
        int calls;
        /**
         * Every progress value in arrival order; the init tests compare it with exact sequences.
         */
        final List<Double> progress = new ArrayList<>();

        @Override
        public void onSuccess(T result) {
            value = result;
            calls++;
        }

        @Override
        public void onFailure(Error failure) {
            error = failure;
            calls++;
        }

        @Override
        public void onProgressChanged(double p) {
            progress.add(p);
        }

        /** Runs the main looper until the callback came (requests run on OkHttp's threads). */
        Result<T> await() throws InterruptedException {
            // Up to 500 rounds of a 20 ms sleep and 20 ms of looper time, about ten seconds. It
            // stops as soon as any callback has come.
            for (int i = 0; i < 500 && calls == 0; i++) {
                Thread.sleep(20);
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            assertEquals("callbacks", 1, calls);
            return this;
        }

        /**
         * For calls expected to succeed: it waits, then fails the test with the error if onFailure
         * came instead.
         */
        T value() throws InterruptedException {
            await();
            assertNull("failure " + error, error);
            return value;
        }
    }

    /**
     * Starts the SDK and waits until it reports success, so callers get a ready instance.
     */
    private OttSDK init() throws InterruptedException {
        Result<String> started = new Result<>();
        OttSDK.init(app, Device.FIRETV, TenantBuildType.VIEWLIST_LIVE, started);
        started.value();
        return OttSDK.getInstance();
    }

    private void signIn(OttSDK sdk) throws InterruptedException {
        Result<User> user = new Result<>();
        sdk.getUserManager().login(EMAIL, PASSWORD, user);
        // Status 1 is what a successful login returns from this server.
        assertEquals(Integer.valueOf(1), user.value().getStatus());
    }

    @Test
    public void initLoadsInitialInfoSessionAndConfiguration() throws Exception {
        Result<String> started = new Result<>();
        OttSDK.init(app, Device.FIRETV, TenantBuildType.VIEWLIST_LIVE, started);

        assertEquals("OttSDK is initialised successfully", started.value());
        // A first start reports four steps. The 40 step is the one a stored session skips.
        assertEquals(Arrays.asList(10.0, 40.0, 70.0, 100.0), started.progress);
        OttSDK sdk = OttSDK.getInstance();
        assertFalse(sdk.getPreferenceManager().getSessionId().isEmpty());
        assertEquals("false", sdk.getApplicationManager().getAppConfigurations().getEncryptAuthApi());
        assertTrue(sdk.getApplicationManager().getMenuList().size() > 2);
    }

    @Test
    public void initReusesAStoredSessionAndFailsWithTheStepThatFailed() throws Exception {
        // Runs one full start to store a session, then drops the instance; the stored session id
        // is still there for the next init.
        init();
        String session = OttSDK.getInstance().getPreferenceManager().getSessionId();
        OttSDK.releaseInstance();

        // a second start keeps the stored session: 10, then straight to 70
        Result<String> again = new Result<>();
        OttSDK.init(app, Device.FIRETV, TenantBuildType.VIEWLIST_LIVE, again);
        again.value();
        assertEquals(Arrays.asList(10.0, 70.0, 100.0), again.progress);
        assertEquals(session, OttSDK.getInstance().getPreferenceManager().getSessionId());
        OttSDK.releaseInstance();

        // server down: the initial info fails
        server.stop();
        Result<String> down = new Result<>();
        OttSDK.init(app, Device.FIRETV, TenantBuildType.VIEWLIST_LIVE, down);
        down.await();
        assertEquals(app.getString(R.string.error_initial_data_failed), down.error.getMessage());
        // With the server stopped, only the first step is reported before the failure.
        assertEquals(Arrays.asList(10.0), down.progress);
    }

    @Test
    public void initRefusesAnUnsupportedTenant() throws Exception {
        // The server now reports the tenant as unsupported, so init fails and no session id is
        // stored.
        server.setSupported(false);
        Result<String> started = new Result<>();
        OttSDK.init(app, Device.FIRETV, TenantBuildType.VIEWLIST_LIVE, started);
        started.await();
        assertEquals(app.getString(R.string.error_notsupported), started.error.getMessage());
        assertNull(OttSDK.getInstance().getPreferenceManager().getSessionId());
    }

    @Test
    public void signInWithTheRightPasswordStoresTheUserAndAWrongOneFails() throws Exception {
        OttSDK sdk = init();
        Result<User> wrong = new Result<>();
        sdk.getUserManager().login(EMAIL, "wrong-password", wrong);
        wrong.await();
        // A wrong password fails with 403 and stores no user.
        assertEquals(Integer.valueOf(403), wrong.error.getCode());
        assertNull(sdk.getPreferenceManager().getLoggedUser());

        Result<User> right = new Result<>();
        sdk.getUserManager().login(EMAIL, PASSWORD, right);
        User user = right.value();
        assertEquals(Integer.valueOf(1), user.getStatus());
        assertEquals(EMAIL, sdk.getPreferenceManager().getLoggedUser().getEmail());

        // "" is what the app stores on logout: no user then
        sdk.getPreferenceManager().setLoggedInUser("");
        assertNull(sdk.getPreferenceManager().getLoggedUser());
    }

    @Test
    public void pageContentAndSectionPaging() throws Exception {
        OttSDK sdk = init();
        Result<ContentPage> home = new Result<>();
        sdk.getMediaManager().getPageContent("home", "3", "2", home);
        ContentPage page = home.value();
        assertEquals("home", page.getPageInfo().getPath());
        assertNotNull(page.getTabsInfo());

        Section.SectionData first = null;
        String code = null;
        // Picks the first section that has more data and at least one card; its code is needed to
        // ask for the next page.
        for (PageData data : page.getPageData()) {
            Section.SectionData sectionData = data.getSection().getSectionData();
            if (sectionData.getHasMoreData() && !sectionData.getCards().isEmpty()) {
                first = sectionData;
                code = data.getSection().getSectionInfo().getCode();
                break;
            }
        }
        assertNotNull("a section with more data", first);

        // the app passes (path, "code,", offset, count, sort, filter)
        Result<List<Section.SectionData>> more = new Result<>();
        // Asks for 2 cards starting at that section's last index.
        sdk.getMediaManager().getPageSectionContent("home", code + ",", first.getLastIndex(), 2, null, "", more);
        List<Section.SectionData> next = more.value();
        assertEquals(1, next.size());
        assertEquals(code, next.get(0).getSection());
        assertEquals(2, next.get(0).getCards().size());
        // The reply's last index moves on by the count asked for, for example 8 to 10. A differing
        // first title shows it is a new page and not a repeat.
        assertEquals(first.getLastIndex() + 2, next.get(0).getLastIndex());
        assertFalse(first.getCards().get(0).getDisplay().getTitle().equals(next.get(0).getCards().get(0).getDisplay().getTitle()));
    }

    @Test
    public void aStreamWithoutAPackageIsRefusedWith402() throws Exception {
        OttSDK sdk = init();
        Result<StreamResponse> anonymous = new Result<>();
        // Without a login the stream is refused with this message.
        sdk.getMediaManager().getStreamContent("play/blue-horizon", "blue-horizon", anonymous);
        anonymous.await();
        assertEquals("You are not logged in", anonymous.error.getMessage());

        signIn(sdk);
        Result<StreamResponse> refused = new Result<>();
        sdk.getMediaManager().getStreamContent("play/blue-horizon", "blue-horizon", refused);
        refused.await();
        // Signed in but without a package, the stream fails with 402, while a free item still
        // returns a playable URL.
        assertEquals(Integer.valueOf(402), refused.error.getCode());

        Result<StreamResponse> free = new Result<>();
        sdk.getMediaManager().getStreamContent("play/free-trailer", "free-trailer", free);
        assertFalse(free.value().getStreams().get(0).getUrl().isEmpty());
    }

    @Test
    public void cardCheckoutCreatesAnOrderThatOnlyAPaymentUnlocks() throws Exception {
        OttSDK sdk = init();
        signIn(sdk);
        JSONObject body = new JSONObject().put("packages", "101").put("gateway", "card").put("card_number", "4111111111111111")
                .put("cvv", "123").put("expiration_date", "12/21");
        Result<OrderIdResponse> order = new Result<>();
        // The order id from this call is what the status check and markOrderPaid take.
        sdk.getPaymentManager().getEncryptedOrderId(body, order);
        String orderId = order.value().getOrderId();

        Result<OrderStatusResponse> unpaid = new Result<>();
        sdk.getPaymentManager().getOrderStatus(orderId, unpaid);
        // "P" is the status of the order before it is paid.
        assertEquals("P", unpaid.value().getStatus());

        // Once the server marks the order paid, the package's channel stream is returned.
        server.markOrderPaid(orderId);
        Result<StreamResponse> plays = new Result<>();
        sdk.getMediaManager().getStreamContent("channel/news24", "news24", plays);
        assertFalse(plays.value().getStreams().isEmpty());

        // ActivePackagesFragment: (package id, its gateway)
        Result<String> cancelled = new Result<>();
        sdk.getPaymentManager().cancelSubscription(101L, "card", cancelled);
        cancelled.value();
        Result<List<ActivePackagesResponse>> active = new Result<>();
        sdk.getPaymentManager().getActivePackages(active);
        // After the cancel, the first active package reports itself as unsubscribed.
        assertTrue(active.value().get(0).getIsUnSubscribed());
    }

    @Test
    public void accountAndGuideCallsTakeTheArgumentsInTheAppsOrder() throws Exception {
        OttSDK sdk = init();
        // SignUpFragment: (email, isd + mobile or "", password, "", null, null)
        Result<User> created = new Result<>();
        sdk.getUserManager().registerUser("new@viewlist.example", "254711111111", "first-pass", "", null, null, created);
        assertEquals("254711111111", created.value().getPhoneNumber());
        // Registering also stores the new user as the logged-in user.
        assertEquals("new@viewlist.example", sdk.getPreferenceManager().getLoggedUser().getEmail());

        // ChangePasswordFragment: (logged-in email, current password, new password)
        Result<String> changed = new Result<>();
        sdk.getUserManager().changePassword("new@viewlist.example", "first-pass", "second-pass", changed);
        changed.value();
        Result<User> again = new Result<>();
        // Logging in with the new password shows the change took effect.
        sdk.getUserManager().login("new@viewlist.example", "second-pass", again);
        assertEquals(Integer.valueOf(1), again.value().getStatus());

        // EPGFragment on a day change: (tab start ms, tab end ms, null, page, 6, 0)
        Result<EPG> today = new Result<>();
        // With no start or end, the default day is returned along with its tabs; the "Tomorrow"
        // tab supplies the bounds for the next call.
        sdk.getMediaManager().getEPG(null, null, null, 0, 6, 0, today);
        EPG.EPGTab tomorrow = null;
        for (EPG.EPGTab tab : today.value().getTabs()) {
            if ("Tomorrow".equals(tab.getTitle())) tomorrow = tab;
        }
        Result<EPG> day = new Result<>();
        sdk.getMediaManager().getEPG(String.valueOf(tomorrow.getStartTime()), String.valueOf(tomorrow.getEndTime()), null, 0, 6, 0, day);
        for (EPG.EPGTab tab : day.value().getTabs()) {
            // The tab title is the assertion message, so a failure names the tab; only "Tomorrow"
            // may be selected.
            assertEquals(tab.getTitle(), "Tomorrow".equals(tab.getTitle()), tab.getIsSelected());
        }
        // Six entries, matching the 6 passed.
        assertEquals(6, day.value().getData().size());
    }

    @Test
    public void everyFailureReachesTheCallback() throws Exception {
        OttSDK sdk = init();

        // no network: code 1 at once, nothing sent
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline check.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Result<ContentPage> offline = new Result<>();
        sdk.getMediaManager().getPageContent("home", offline);
        // Checked without await: the failure has already come when the call returns, and it
        // carries code 1.
        assertEquals(1, offline.calls);
        assertEquals(Integer.valueOf(1), offline.error.getCode());
        assertEquals(app.getString(R.string.error_checkinternet), offline.error.getMessage());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // a business failure in a 200 answer: its code and message
        Result<ContentPage> missing = new Result<>();
        // The server answers 200 with a failure body; its 404 code reaches the callback.
        sdk.getMediaManager().getPageContent("no-such-page", missing);
        missing.await();
        assertEquals(Integer.valueOf(404), missing.error.getCode());

        // another HTTP code (the stand-in has no M-Pesa pay bill): that code
        Result<PayBillDetails> unknown = new Result<>();
        // An HTTP error status outside the business answers reaches the callback as that status.
        sdk.getPaymentManager().getPayBillNumber("101", "false", unknown);
        unknown.await();
        assertEquals(Integer.valueOf(404), unknown.error.getCode());

        // no server: API_REQUEST_FAILED
        server.stop();
        Result<ContentPage> down = new Result<>();
        sdk.getMediaManager().getPageContent("home", down);
        down.await();
        // With no server to connect to, the callback gets Constants.API_REQUEST_FAILED.
        assertEquals(Integer.valueOf(Constants.API_REQUEST_FAILED), down.error.getCode());
    }
}

/*
 * Drives the package purchase flow through the real MainActivity and checks each screen against
 * what the backend serves. Each test signs in, or deliberately does not, then chains openPricing,
 * proceedToCoupon, proceedToGateways and openCardForm. Each of these clicks one button on the
 * fragment it is given and returns the next screen, found by its fragment-manager tag once that
 * fragment has a view. Keys go through press, which spaces them out in wall-clock time, while
 * next, pollAfter and the success test move the main looper's clock instead. Each test gets a
 * fresh server and activity, and the tests read from the server the order the app created.
 */
package com.dratatix.tvapp.ui.fragment.packages;

import static android.os.Looper.getMainLooper;
import static com.dratatix.tvapp.AppTestSupport.pageOnTop;
import static com.dratatix.tvapp.AppTestSupport.rows;
import static com.dratatix.tvapp.AppTestSupport.rowsFragment;
import static com.dratatix.tvapp.AppTestSupport.startBackend;
import static com.dratatix.tvapp.AppTestSupport.startHome;
import static com.dratatix.tvapp.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dratatix.tvapp.R;
import com.dratatix.tvapp.enums.ScreenType;
import com.dratatix.tvapp.ui.activity.FragmentHelperActivity;
import com.dratatix.tvapp.ui.activity.MainActivity;
import com.dratatix.tvapp.util.Constants;
import com.evberen.keyboard.OnScreenKeys;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.managers.User.UserManager;
import com.evberen.ottsdk.model.Menu;
import com.evberen.ottsdk.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

import ottbackend.OttBackendServer;

/**
 * Packages and payment through the app against the stand-in backend: Pricing from the home menu,
 * the coupon screen with the backend's cart answer, the gateway and card form, the order polled
 * until its time-out or, once the test marks it paid, the success screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class PackagesTest {

    /**
     * Started before every test and stopped after it; tests also read lastOrderId from it and mark
     * orders paid through it.
     */
    private OttBackendServer server;
    /**
     * The home activity that every fragment lookup and every started intent is checked against.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
        // Polls at 1 s and 11 s; the run at 21 s times out.
        server.setConfig("paymentTimeout", "20");
        main = startHome();
    }

    @After
    public void tearDown() {
        // JUnit runs this even when a test fails, so a failed assertion does not leave the backend
        // running.
        server.stop();
    }

    /**
     * Walks the landing, coupon and redeem screens: the first package's menu, plans and dimmed
     * channels, then a refused code, then a code whose breakdown gives 7.99 - 1.6 = 6.39.
     */
    @Test
    public void pricingShowsThePackagesAndACouponChangesTheTotal() {
        signIn();
        Fragment landing = openPricing();

        ListView menu = landing.getView().findViewById(R.id.package_menu);
        // The side menu holds three packages, and the header shows the first one, so only the
        // first entry is checked in detail.
        assertEquals(3, menu.getAdapter().getCount());
        assertEquals("Live TV", text(menu.getChildAt(0), R.id.submenu_text));
        assertEquals("10 Channels", text(menu.getChildAt(0), R.id.submenu_text_sub_title));
        assertEquals("Live TV", text(landing.getView(), R.id.package_header_title));
        RecyclerView plans = landing.getView().findViewById(R.id.package_item_recyclerview);
        assertEquals("Monthly", text(plans.getChildAt(0), R.id.recurring_amount_title));
        assertEquals("USD $7.99", text(plans.getChildAt(0), R.id.package_amount_title));
        // The first plan carries two amounts, 7.99 and 9.99; the second has only 2.99, so its
        // discount field is hidden.
        assertEquals("USD $9.99", text(plans.getChildAt(0), R.id.discount_amount_title));
        assertEquals("USD $2.99", text(plans.getChildAt(1), R.id.package_amount_title));
        assertEquals(View.GONE, plans.getChildAt(1).findViewById(R.id.discount_amount_title).getVisibility());
        RecyclerView content = landing.getView().findViewById(R.id.package_details_recyclerview);
        assertEquals("Channels - 10", text(content.getChildAt(0), R.id.category_title));
        // Channels the user has no package for are dimmed.
        RecyclerView channels = content.getChildAt(0).findViewById(R.id.category_data_recycler_view);
        // 10 out of 255 is the alpha checked. openPricing waited for this inner row to have
        // children, so getChildAt(0) is not null here.
        assertEquals(10, ((ImageView) channels.getChildAt(0)).getImageAlpha());

        Fragment coupon = proceedToCoupon(landing);
        assertTrue(text(coupon.getView(), R.id.package_header_value).contains("USD $7.99"));
        assertEquals("Live TV (Monthly) - 10 Channels", text(coupon.getView(), R.id.package_header_title));

        Fragment redeem = openCouponEntry(coupon);
        RecyclerView keyboard = keyboard(redeem.getView());
        // A single letter, which the backend answers with a refusal.
        type(keyboard, "x");
        redeem.getView().findViewById(R.id.action_apply_coupon).performClick();
        TextView error = redeem.getView().findViewById(R.id.couponCodeErrorField);
        // The answer arrives asynchronously, so the error field is polled rather than read at
        // once.
        waitUntil("the coupon refusal", () -> error.getVisibility() == View.VISIBLE);
        assertEquals("Invalid coupon code", error.getText().toString());

        // One Delete removes the one-letter code; without it the next code would be typed after
        // the x.
        press(keyboard, "Delete");
        type(keyboard, "welcome20");
        redeem.getView().findViewById(R.id.action_apply_coupon).performClick();
        View breakdown = coupon.getView().findViewById(R.id.package_redeem_relative_layout);
        // A valid code both fills the coupon screen's breakdown and closes the redeem fragment, so
        // the wait covers both.
        waitUntil("the coupon breakdown", () -> breakdown.getVisibility() == View.VISIBLE && !redeem.isAdded());
        assertEquals("welcome20", text(breakdown, R.id.package_redeem_coupon_name));
        assertEquals("$ 7.99", text(breakdown, R.id.package_redeem_first_basic_sale_amount));
        assertEquals("-$ 1.6", text(breakdown, R.id.package_redeem_discount_amount));
        // 7.99 - 1.6 = 6.39, so the total after the discount agrees with the two lines above, and
        // the header repeats it.
        assertEquals("$ 6.39", text(breakdown, R.id.package_redeem_after_applied_pack_amount));
        assertTrue(text(coupon.getView(), R.id.package_header_value).contains("After Discount - USD $ 6.39"));
    }

    /**
     * Checks that the second gateway is answered with a toast, that a too-short card number is
     * rejected, and that a valid order left unpaid ends when the app's poll gives up.
     */
    @Test
    public void aCardOrderThatStaysUnpaidEndsInTheTimeOut() {
        signIn();
        Fragment gateways = proceedToGateways(proceedToCoupon(openPricing()));
        RecyclerView cards = gateways.getView().findViewById(R.id.package_item_recycleView);
        assertEquals("Credit or debit card", text(cards.getChildAt(0), R.id.package_selected_name));

        // PayPal is refused in the app.
        cards.getChildAt(1).performClick();
        gateways.getView().findViewById(R.id.action_proceed_package).performClick();
        // Lets the click's posted work run so the toast exists before it is read.
        shadowOf(getMainLooper()).idle();
        assertEquals("This payment you can do via Web", ShadowToast.getTextOfLatestToast());
        // No card form fragment is added for that gateway.
        assertNull(tagged(Constants.PACKAGE_PAYMENT_GET_PAYMENT_INFO_FRAG));

        // Selects the card gateway again before proceeding.
        cards.getChildAt(0).performClick();
        Fragment form = openCardForm(gateways);
        View view = form.getView();
        // One letter fills the first step; next then moves the form to the card number.
        type(keyboard(view), "a");
        next(view);
        type(keyboard(view), "12");
        next(view);
        // Two digits fail the card number check on next, so the form stays on that step and no
        // order reaches the backend.
        assertEquals(View.VISIBLE, view.findViewById(R.id.cardNumberErrorField).getVisibility());
        assertEquals("Please enter valid card number", text(view, R.id.cardNumberErrorField));
        assertNull(server.lastOrderId());

        // Two Deletes remove both digits, so confirmCard starts from an empty card number.
        press(keyboard(view), "Delete");
        press(keyboard(view), "Delete");
        confirmCard(view);

        // The backend leaves the order unpaid: each poll says so, and the third run times out.
        waitUntil("the order at the backend", () -> server.lastOrderId() != null);
        // Over the three calls the looper's elapsed time becomes 1, 11 and 21 s, and each call
        // waits for one more toast than it counted before.
        pollAfter(Duration.ofSeconds(1));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Waiting for the payment of USD 7.99"));
        pollAfter(Duration.ofSeconds(10));
        pollAfter(Duration.ofSeconds(10));
        // Only the run at 21 s is past the configured 20, so it shows the time-out message, and no
        // success fragment appears.
        assertEquals(main.getString(R.string.error_payment_time_out), ShadowToast.getTextOfLatestToast());
        assertNull(tagged(Constants.PACKAGE_PAYMENT_SUBSCRIPTION_SUCCESS_FRAG));
    }

    /**
     * Marks the app's order paid before the first poll runs, so that poll leads to the success
     * screen, where Back does nothing and Start watching restarts home.
     */
    @Test
    public void aPaidOrderShowsTheSuccessScreenAndStartWatchingGoesHome() {
        signIn();
        Fragment gateways = proceedToGateways(proceedToCoupon(openPricing()));
        View form = openCardForm(gateways).getView();
        type(keyboard(form), "a");
        next(form);
        // Here only the one-letter first step was typed, so the card number step is empty.
        confirmCard(form);
        waitUntil("the order at the backend", () -> server.lastOrderId() != null);

        // The order is marked paid at the backend before any poll has run.
        server.markOrderPaid(server.lastOrderId());
        // Moves the looper 1 s on, which reaches the first poll.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil("the success screen", () -> tagged(Constants.PACKAGE_PAYMENT_SUBSCRIPTION_SUCCESS_FRAG) != null
                && tagged(Constants.PACKAGE_PAYMENT_SUBSCRIPTION_SUCCESS_FRAG).getView() != null);
        View success = tagged(Constants.PACKAGE_PAYMENT_SUBSCRIPTION_SUCCESS_FRAG).getView();
        assertEquals("Your payment of USD$7.99 is successful", text(success, R.id.your_payment_of));
        assertEquals("Live TV (Monthly) - 10 Channels", text(success, R.id.general_package));

        // Back stays on the success screen; Start watching rebuilds home.
        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
        // The fragment is still found after Back, which shows the press did not pop it.
        assertNotNull(tagged(Constants.PACKAGE_PAYMENT_SUBSCRIPTION_SUCCESS_FRAG));
        success.findViewById(R.id.action_start_watching).performClick();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The new MainActivity is started with FLAG_ACTIVITY_CLEAR_TASK, so the existing task,
        // payment screens included, is cleared.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /**
     * Skips signIn, so proceeding from the landing screen opens the sign-in failure dialog instead
     * of the coupon screen, and Okay starts the helper activity on the package sign-in screen.
     */
    @Test
    public void aSignedOutUserIsSentToSignIn() {
        Fragment landing = openPricing();
        landing.getView().findViewById(R.id.action_proceed_package).performClick();
        shadowOf(getMainLooper()).idle();

        assertNull(tagged(Constants.PACKAGE_COUPON_FRAG));
        // Looked up by the tag the popup is shown under; a null here fails with an exception on
        // the next line.
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_signin_failure_popup");
        assertEquals(main.getString(R.string.not_logged_in), ((TextView) dialog.getDialog().findViewById(R.id.dialog_message)).getText().toString());
        dialog.getDialog().findViewById(R.id.action_okay).performClick();
        Intent signIn = shadowOf(main).getNextStartedActivity();
        assertEquals(FragmentHelperActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals(ScreenType.SIGNIN_PACKAGE_DIALOG.getValue(), signIn.getStringExtra(Constants.SCREEN_TYPE));
    }

    /**
     * Logs in through the SDK against the backend. onFailure throws, so a refused login fails the
     * test, and the wait covers a callback that comes after login returns.
     */
    private void signIn() {
        OttSDK.getInstance().getUserManager().login("viewer@viewlist.example", "watch1234", new UserManager.UserCallback<User>() {
            @Override
            public void onSuccess(User user) {
            }

            @Override
            public void onFailure(com.evberen.ottsdk.model.Error error) {
                throw new AssertionError(error.getMessage());
            }
        });
        waitUntil("the sign-in", () -> OttSDK.getInstance().getPreferenceManager().getLoggedUser() != null);
    }

    /** Clicks Pricing in the home menu row and waits for the plans and content of the first package. */
    private Fragment openPricing() {
        // The second row of the home page is the menu row.
        Fragment home = pageOnTop(main);
        ListRow menuRow = (ListRow) rows(home).get(1);
        ObjectAdapter items = menuRow.getAdapter();
        // Every entry titled Pricing is clicked through the rows fragment's listener rather than a
        // view, so no focus or layout is needed.
        for (int i = 0; i < items.size(); i++) {
            if ("Pricing".equals(((Menu) items.get(i)).getDisplayText())) {
                rowsFragment(home).getOnItemViewClickedListener().onItemClicked(null, items.get(i), null, menuRow);
            }
        }
        // Ready only once the landing fragment has a view and the first content category shows at
        // least one channel, which the dimming check later reads.
        waitUntil("the packages", () -> {
            Fragment landing = tagged(Constants.PACKAGE_FRAG);
            if (landing == null || landing.getView() == null) {
                return false;
            }
            RecyclerView content = landing.getView().findViewById(R.id.package_details_recyclerview);
            return content.getChildCount() > 0 && ((RecyclerView) content.getChildAt(0).findViewById(R.id.category_data_recycler_view)).getChildCount() > 0;
        });
        return tagged(Constants.PACKAGE_FRAG);
    }

    /**
     * The step helpers must be called in flow order, since each one clicks on the screen before
     * it. The landing, coupon and gateway screens share the proceed button id.
     */
    private Fragment proceedToCoupon(Fragment landing) {
        landing.getView().findViewById(R.id.action_proceed_package).performClick();
        return added(Constants.PACKAGE_COUPON_FRAG);
    }

    private Fragment openCouponEntry(Fragment coupon) {
        coupon.getView().findViewById(R.id.action_have_a_coupon_button).performClick();
        return added(Constants.PACKAGE_COUPON_REDEEM_FRAG);
    }

    private Fragment proceedToGateways(Fragment coupon) {
        coupon.getView().findViewById(R.id.action_proceed_package).performClick();
        return added(Constants.PACKAGE_PAYMENT_GET_WAY_FRAG);
    }

    private Fragment openCardForm(Fragment gateways) {
        gateways.getView().findViewById(R.id.action_proceed_package).performClick();
        return added(Constants.PACKAGE_PAYMENT_GET_PAYMENT_INFO_FRAG);
    }

    /** From the card number step: a valid card, expiry, CVV, zip and address, then Confirm. */
    private void confirmCard(View form) {
        // A 15-digit number typed key by key.
        type(keyboard(form), "378282246310005");
        next(form);
        // Month and year are picked by their key labels. The year is next year's, so the expiry is
        // in the future whenever the test runs.
        press(keyboard(form), "Dec");
        next(form);
        press(keyboard(form), String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1));
        next(form);
        type(keyboard(form), "123");
        next(form);
        type(keyboard(form), "12");
        next(form);
        type(keyboard(form), "h");
        // The right action reads Confirm only on the last step, so this shows every earlier step
        // was accepted before the final click submits.
        assertEquals(main.getString(R.string.confirm), text(form, R.id.action_right));
        next(form);
    }

    /**
     * Presses on-screen keys as a user does. MainActivity drops a key that comes within 150 ms
     * (wall clock) of the one before, so each press waits that long.
     */
    private static void press(RecyclerView keyboard, String label) {
        // 160 ms is more than the 150 ms window. The sleep is in real time because the check uses
        // the wall clock, not the looper's clock.
        try {
            Thread.sleep(160);
        } catch (InterruptedException e) {
            // An interruption fails the test rather than letting the key go out too early.
            throw new AssertionError(e);
        }
        OnScreenKeys.press(keyboard, label);
    }

    /**
     * One press per character, each with its own wait, so the 15-digit card number takes at least
     * 15 × 160 = 2400 ms.
     */
    private static void type(RecyclerView keyboard, String text) {
        for (char c : text.toCharArray()) {
            press(keyboard, String.valueOf(c));
        }
    }

    private static void next(View form) {
        // Gives the looper 100 ms of virtual time, so work the click posted up to that far ahead
        // runs before the next key.
        form.findViewById(R.id.action_right).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Moves the clock on to the next status poll and waits for its answer (a toast). */
    private static void pollAfter(Duration delay) {
        // Counting before the clock moves keeps a toast shown earlier from satisfying the wait.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(getMainLooper()).idleFor(delay);
        waitUntil("the order status", () -> ShadowToast.shownToastCount() > toasts);
    }

    /**
     * Waits for the view as well, because callers call getView().findViewById straight away.
     */
    private Fragment added(String tag) {
        waitUntil(tag, () -> tagged(tag) != null && tagged(tag).getView() != null);
        return tagged(tag);
    }

    /**
     * Null while the activity's support fragment manager holds no fragment with that tag.
     */
    private Fragment tagged(String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The on-screen keyboard shown in the screen's keyboard container. */
    private static RecyclerView keyboard(View screen) {
        // The keyboard is the first child of the keyboardView container. A screen without that
        // container makes this throw.
        return (RecyclerView) ((LinearLayout) screen.findViewById(R.id.keyboardView)).getChildAt(0);
    }

    /**
     * Throws if the id is absent from the parent or is not a TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}

package com.dratatix.tvapp;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.dratatix.tvapp.ui.activity.MainActivity;
import com.dratatix.tvapp.ui.activity.SplashActivity;
import com.evberen.analytics.plugin.config.Configuration;
import com.evberen.ottsdk.rest.network.RestAdapter;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import ottbackend.OttBackendServer;

/**
 * Shared by the app's tests: starts the stand-in backend on loopback and points the SDK at it,
 * runs the main looper while the app's real HTTP calls finish, and starts the app at SplashActivity
 * until MainActivity shows its home rows.
 */
public final class AppTestSupport {

    private static final long TIMEOUT_MS = 30000;

    private AppTestSupport() {
    }

    /**
     * Starts the backend on a free loopback port; the SDK's init URL and the analytics validation
     * address (read from analytics.base.url only when Configuration loads) point at it. Also does what
     * the device does from the merged manifest and Robolectric does not: installs Picasso's
     * provider, which gives Picasso.get() its context.
     */
    public static OttBackendServer startBackend() throws IOException {
        newProcess();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.tvapp.viewlist.com.squareup.picasso");
        OttBackendServer server = OttBackendServer.start(0);
        System.setProperty("ottsdk.init.url", server.initUrl());
        Configuration.ANALYTICSBASEURL = server.baseUrl() + "sdk/validation?analytics_id=";
        return server;
    }

    /**
     * Each test has a new application, as a new process would; the singletons that hold the
     * previous application's preferences are dropped, as a new process would not have them.
     */
    private static void newProcess() {
        clearStatic(RestAdapter.class, "sInstance");
        clearStatic(com.evberen.ottsdk.rest.DataHelper.class, "sInstance");
        clearStatic(com.evberen.ottsdk.OttSDK.class, "sInstance");
        clearStatic(com.evberen.ottsdk.OttSDK.class, "initialized");
        clearStatic(com.dratatix.tvapp.util.PreferenceUtils.class, "sInstance");
        clearStatic(com.dratatix.tvapp.util.USAnalytics.class, "sInstance");
    }

    private static void clearStatic(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, f.getType() == boolean.class ? (Object) false : null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper (its clock moved on 50 ms a pass, for delayed posts) and sleeps 20 ms
     * between passes for the background HTTP threads, until the condition holds.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until the SDK has no request queued or running, then runs what their answers posted:
     * for a step that sends several requests, whose answers may come in any order.
     */
    public static void waitForAnswers() {
        waitUntil("the SDK's answers", () -> sdkCallsInFlight() == 0);
        shadowOf(getMainLooper()).idle();
    }

    /** The queued and running calls of the SDK's OkHttp client (RestAdapter keeps it private). */
    private static int sdkCallsInFlight() {
        try {
            Field field = RestAdapter.class.getDeclaredField("client");
            field.setAccessible(true);
            RestAdapter adapter = RestAdapter.getInstance(RuntimeEnvironment.getApplication());
            okhttp3.OkHttpClient client;
            synchronized (adapter) {
                client = (okhttp3.OkHttpClient) field.get(adapter);
            }
            return client == null ? 0 : client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the launcher activity, as the device does. */
    public static SplashActivity launchSplash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Starts the app at SplashActivity and follows it to MainActivity, until the home page shows
     * its rows. The backend must be started first.
     */
    public static MainActivity startHome() {
        SplashActivity splash = launchSplash();
        ShadowActivity shadowSplash = shadowOf(splash);
        waitUntil("the splash to open home", () -> {
            if (shadowSplash.peekNextStartedActivity() != null) {
                return true;
            }
            CharSequence error = ((TextView) splash.findViewById(R.id.error_text_view)).getText();
            if (error.length() > 0) {
                throw new AssertionError("The splash shows: " + error);
            }
            return false;
        });
        Intent home = shadowSplash.getNextStartedActivity();
        // Robolectric keeps every start on a second list too (read by the ...ForResult methods,
        // last first): take the splash's start off it, so a test's later start is the one found.
        shadowSplash.getNextStartedActivityForResult();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        waitUntil("the home rows", () -> rowCount(pageOnTop(main)) > 0);
        return main;
    }

    /** The page fragment on top of MainActivity's page container. */
    public static Fragment pageOnTop(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
    }

    /** The rows of a page (a SectionFragment's rows fragment), or null before it has any. */
    public static ObjectAdapter rows(Fragment page) {
        if (page == null || !page.isAdded()) {
            return null;
        }
        Fragment rows = page.getChildFragmentManager().findFragmentById(R.id.section_rows_fragment);
        return rows instanceof RowsSupportFragment ? ((RowsSupportFragment) rows).getAdapter() : null;
    }

    public static RowsSupportFragment rowsFragment(Fragment page) {
        return (RowsSupportFragment) page.getChildFragmentManager().findFragmentById(R.id.section_rows_fragment);
    }

    /**
     * A fixed-offset time zone whose local clock reads hour:minute now, for a test that sets it as
     * the device's and so runs at that time of day whatever the hour.
     */
    public static TimeZone zoneWhereItIsNow(int hour, int minute) {
        long offset = Math.floorMod(hour * 60 + minute - System.currentTimeMillis() / 60000 % 1440, 1440);
        offset = offset > 720 ? offset - 1440 : offset;
        return TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60));
    }

    private static int rowCount(Fragment page) {
        ObjectAdapter adapter = rows(page);
        return adapter == null ? 0 : adapter.size();
    }
}

/*
 * Runs AdPlugin against an in-process HttpServer on a free loopback port. Each test sets the body
 * served at /vast, and every request path the server sees and every AdInterface callback go into
 * lists that are safe across threads. The test then polls with waitFor, idling the main looper
 * between naps, until a marker appears. It then checks the requests, callbacks, VideoView path and
 * root visibility.
 */
package lanvivan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.evberen.adsdk.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** AdPlugin fetches a VAST tag, fires its impressions and plays its media file, or gives up with an error. */
@RunWith(RobolectricTestRunner.class)
public class AdPluginTest {

    /**
     * A new server per test, started in startServer and stopped in stopServer.
     */
    private HttpServer server;
    /**
     * The root URL, with the port actually bound.
     */
    private String base;
    /**
     * Written by the test thread and read by the server thread, hence volatile.
     */
    private volatile String vast;
    /**
     * The server thread appends while the test thread reads, so a copy-on-write list avoids
     * concurrent modification.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Callback names from Recorder, in order.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            // Only /vast gets a body; the impression, tracking and media requests get an empty
            // reply.
            byte[] body = exchange.getRequestURI().getPath().equals("/vast") ? vast.getBytes("UTF-8") : new byte[0];
            // A length of -1 tells HttpServer there is no body; 0 would mean a chunked body.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
            // Closing ends the exchange even when no body stream was opened.
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void inlineAdFiresImpressionAndPlaysItsMediaFile() throws Exception {
        // One inline ad with an impression URL, a start tracker and one progressive MP4 media
        // file, all on the local server.
        vast = "<VAST version=\"3.0\"><Ad><InLine><Impression><![CDATA[" + base + "/impression]]></Impression>"
                + "<Creatives><Creative><Linear><TrackingEvents>"
                + "<Tracking event=\"start\">" + base + "/start</Tracking></TrackingEvents>"
                + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">"
                + base + "/ad.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
        FrameLayout root = request();

        // The impression request is the last marker expected, so waiting for it covers the earlier
        // steps.
        waitFor("impression");
        assertTrue(requests.contains("/impression"));
        // By then the only callback is onAdPrepared.
        assertEquals("[onAdPrepared]", events.toString());
        // The plugin replaced the [timestamp] placeholder with digits before the first request.
        assertTrue(requests.get(0).matches("/vast\\?t=\\d+"));
        // The Robolectric shadow records the path the plugin gave the VideoView.
        assertEquals(base + "/ad.mp4", shadowOf((VideoView) root.findViewById(R.id.ad_player)).getVideoPath());
        assertEquals(View.VISIBLE, root.getVisibility());
    }

    @Test
    public void responseThatIsNotVastEndsTheAdWithAnError() throws Exception {
        // Valid markup but not VAST, so parsing it should end the ad.
        vast = "<html>no ad</html>";
        FrameLayout root = request();

        waitFor("onAdError");
        // After the error the ad container is hidden.
        assertEquals(View.GONE, root.getVisibility());
    }

    @Test
    public void secondRequestOnTheSamePluginAfterAFailedAdPlaysTheNewAdsMediaFile() throws Exception {
        // The same plugin and root are used for both requests, to check that a failed ad leaves
        // the plugin usable.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        AdPlugin plugin = new AdPlugin(activity, new Recorder(), root);
        vast = "<html>no ad</html>";
        plugin.requestAd(base + "/vast?t=[timestamp]", 5);
        waitFor("onAdError");

        vast = "<VAST version=\"3.0\"><Ad><InLine><Impression><![CDATA[" + base + "/impression]]></Impression>"
                + "<Creatives><Creative><Linear><MediaFiles>"
                + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">"
                + base + "/ad.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
        // The server now serves a valid ad for the second request.
        plugin.requestAd(base + "/vast?t=[timestamp]", 5);
        waitFor("impression");
        // The first error stays in the list, followed by exactly one onAdPrepared and no second
        // error.
        assertEquals("[onAdError, onAdPrepared]", events.toString());
        assertEquals(base + "/ad.mp4", shadowOf((VideoView) root.findViewById(R.id.ad_player)).getVideoPath());
        assertEquals(View.VISIBLE, root.getVisibility());
    }

    private FrameLayout request() {
        // setup takes the Activity through create, start and resume, so the plugin gets a live
        // context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        new AdPlugin(activity, new Recorder(), root).requestAd(base + "/vast?t=[timestamp]", 5);
        return root;
    }

    private void waitFor(String what) throws InterruptedException {
        // requests is matched as a string, so "impression" finds "/impression", while events needs
        // an exact name. After 250 rounds of 20 ms the loop returns quietly and the assertions
        // report the failure.
        for (int i = 0; i < 250 && !requests.toString().contains(what) && !events.contains(what); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Records the name of each AdInterface callback, in arrival order.
     */
    private class Recorder implements AdPlugin.AdInterface {
        public void onAdStarted() { events.add("onAdStarted"); }
        public void onAdSkipped() { events.add("onAdSkipped"); }
        public void onAdCompleted() { events.add("onAdCompleted"); }
        public void onAdError() { events.add("onAdError"); }
        public void onAdException() { events.add("onAdException"); }
        public void onAdPrepared() { events.add("onAdPrepared"); }
        public void onAdBufferStart() { events.add("onAdBufferStart"); }
        public void onAdBufferEnd() { events.add("onAdBufferEnd"); }
    }
}

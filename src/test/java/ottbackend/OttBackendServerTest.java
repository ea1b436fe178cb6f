package ottbackend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The purchase and licence rules of the stand-in backend: an order stays unpaid and fails after the
 * payment timeout; only the test's own markOrderPaid pays it, and only then does the stream play; the
 * DRM licence is given only for a token the stream call issued.
 */
public class OttBackendServerTest {

    private OttBackendServer server;
    private String session;

    @Before
    public void setUp() throws Exception {
        server = OttBackendServer.start(0);
        session = call("GET", "service/api/v1/get/token?box_id=test-box&tenant_code=viewlist", null)
                .getAsJsonObject("session").get("sessionId").getAsString();
        call("POST", "service/api/auth/signin", "{\"email\":\"viewer@viewlist.example\",\"password\":\"watch1234\"}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void orderIsUnpaidUntilMarkedPaidAndOnlyThenEntitles() throws Exception {
        String stream = "service/api/v1/page/stream?path=channel/sportsone&code=sportsone";
        assertEquals(402, call("GET", stream, null).getAsJsonObject("error").get("code").getAsInt());

        server.setConfig("paymentTimeout", "0");
        String lapsed = checkout();
        Thread.sleep(5);
        assertEquals("F", status(lapsed));

        server.setConfig("paymentTimeout", "60");
        String paid = checkout();
        assertEquals("P", status(paid));
        assertEquals(402, call("GET", stream, null).getAsJsonObject("error").get("code").getAsInt());
        server.markOrderPaid(paid);
        assertEquals("S", status(paid));
        assertTrue(call("GET", stream, null).get("status").getAsBoolean());
    }

    @Test
    public void drmLicenceOnlyForTheTokenOfAnEntitledStream() throws Exception {
        String paid = call("POST", "payment/api/v1/order/checkout", "{\"packages\":\"201\",\"gateway\":\"card\"}")
                .getAsJsonObject("response").get("orderId").getAsString();
        server.markOrderPaid(paid);
        String licence = call("GET", "service/api/v1/page/stream?path=play/last-signal&code=last-signal", null)
                .getAsJsonObject("response").getAsJsonArray("streams").get(0).getAsJsonObject()
                .getAsJsonObject("streamKeys").get("licenseKey").getAsString();
        assertEquals(200, post(licence));
        assertEquals(403, post(licence.substring(0, licence.indexOf('=') + 1) + "forged"));
    }

    private int post(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(new byte[] {1, 2, 3});
        return c.getResponseCode();
    }

    private String checkout() throws Exception {
        return call("POST", "payment/api/v1/order/checkout", "{\"packages\":\"301\",\"gateway\":\"card\",\"currency\":\"USD\"}")
                .getAsJsonObject("response").get("orderId").getAsString();
    }

    private String status(String orderId) throws Exception {
        return call("GET", "payment/api/v1/order/status?order_id=" + orderId, null)
                .getAsJsonObject("response").get("status").getAsString();
    }

    private JsonObject call(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (session != null) {
            c.setRequestProperty("session-id", session);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }
}

/*
 * Stand-in for the OTT backend that the SDK (com.evberen.ottsdk) talks to. The real service cannot
 * be had here, so this small HTTP server (the JDK's com.sun.net.httpserver, bound to 127.0.0.1)
 * answers the endpoints the app calls: tenant init, location, session, configuration,
 * countries, static content, users, OTP, password reset and preferences, catalogue pages and sections, search, TV guide, stream,
 * packages, coupons, orders and active packages. Its data comes from ottbackend.json beside this
 * class; everything that changes (sessions, users, carts, orders, subscriptions) is kept in memory.
 *
 * Conventions: JSON calls answer {"status":true,"response":...} or, with HTTP 200,
 * {"status":false,"error":{"code":N,"message":"..."}}; init and get/token answer their object
 * directly. The session id from get/token travels in the request header "session-id".
 * Refusals: 401 "Session expired" (no or unknown session-id where one is needed), 401 "Not Logged In"
 * (account calls without a signed-in user), 403 "You are not logged in" (stream without a signed-in
 * user; the app answers 401 with its session-expired dialog), 402 (no active package of the user
 * covers the content).
 * DRM licences (POST /license/widevine/<code>?token=) go only to the token a stream call issued.
 * Billing is never real: every order stays unpaid ("P", then "F" after the config's paymentTimeout)
 * unless a test calls markOrderPaid. Test hooks: markOrderPaid, lastOrderId, issuedOtp, issuedPassword,
 * expireSessions, setConfig, contentLanguages.
 * Sealed calls (POST /service/api/v1/send, {"tenant": code, "data": base64(12-byte iv + AES/GCM cipher
 * text)}, key = first 16 bytes of SHA-256 of the tenant code) are opened and answered by the plain
 * route their fields name: "path" the stream, "gateway" the card checkout, "password" the sign up;
 * a body with mobile or email and the OTP as auth_code is the password reset, which has no plain
 * route. Other sealed bodies (sign in with an OTP, the social calls), whose plain routes are not
 * served either, answer "Unsupported request". The new password stands in for the mail or SMS
 * that would carry it: only issuedPassword reads it.
 * Images: the placeholder PNG for every resource profile but "menu" (no menu art: 404).
 * Playback analytics: validation of an analytics id (GET /sdk/validation?analytics_id=) and the
 * collector (/analytics/v1/aggregation/aggregate), test hook analyticsEvents; see registerAnalyticsRoutes.
 *
 * Start: OttBackendServer.start(0) in a test, or the main method standalone (see README).
 */
package ottbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Each request goes through serve, which hands image, playlist and licence paths to their own
 * methods and looks up every other path in routes by method plus path. Handlers run while holding
 * the server's monitor, the lock the test hooks and the licence and analytics code also take, and
 * the caller's session is attached before the handler runs. Enveloped routes wrap the result with
 * status true, or turn a Failure into a status-false body with HTTP 200; raw routes send the
 * result as is, or the Failure with its own code. A RuntimeException becomes a 500.
 */
public class OttBackendServer {

    static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject data;
    private final JsonObject configs;
    private final Catalogue catalogue;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, String> otpTransactions = new HashMap<>();
    private final Map<String, String> sentPasswords = new HashMap<>();
    private final Map<String, String[]> licenceTokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextUserId = 5001;
    private int nextOrder = 1;
    private long nextTransaction = 7001;

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static OttBackendServer start(int port) throws IOException {
        return new OttBackendServer(port);
    }

    private OttBackendServer(int port) throws IOException {
        InputStream in = OttBackendServer.class.getResourceAsStream("ottbackend.json");
        if (in == null) {
            throw new IOException("ottbackend.json is not on the class path");
        }
        try {
            data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            in.close();
        }
        configs = data.getAsJsonObject("configs").deepCopy();
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            User user = new User(u.get("userId").getAsLong(), u.get("email").getAsString(),
                    u.get("phoneNumber").getAsString(), u.get("password").getAsString());
            user.emailVerified = u.get("isEmailVerified").getAsBoolean();
            user.phoneVerified = u.get("isPhoneNumberVerified").getAsBoolean();
            user.language = u.get("displayLanguage").getAsString();
            users.add(user);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        catalogue = new Catalogue(data, this);
        registerRoutes();
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ottbackend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String initUrl() {
        return baseUrl() + "init.json";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        OttBackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("OTT backend stand-in at " + backend.baseUrl());
        System.out.println("Init URL (system property ottsdk.init.url): " + backend.initUrl());
        Thread.currentThread().join();
    }

    // ---- test hooks: only tests call these ----

    /** Marks an unpaid order paid and gives its user the package. Only a test may call this. */
    public synchronized void markOrderPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order == null || !"P".equals(order.status)) {
            throw new IllegalArgumentException("No unpaid order " + orderId);
        }
        order.status = "S";
        order.message = "Payment successful";
        User user = userById(order.userId);
        JsonObject plan = plan(order.planId);
        long now = System.currentTimeMillis();
        Subscription sub = user.subscriptions.get(order.planId);
        if (sub == null || sub.expiryDate < now) {
            sub = new Subscription();
            sub.plan = plan;
            sub.purchaseDate = now;
            sub.expiryDate = now;
            user.subscriptions.put(order.planId, sub);
        }
        sub.gateway = order.gateway;
        sub.expiryDate += plan.get("days").getAsLong() * DAY_MS;
    }

    /** The id of the last order checked out, or null before any. */
    public synchronized String lastOrderId() {
        String last = null;
        for (String id : orders.keySet()) {
            last = id;
        }
        return last;
    }

    /** The last OTP issued to a mobile number (digits) or an email, or null. */
    public synchronized String issuedOtp(String mobileOrEmail) {
        return otps.get(normalise(mobileOrEmail));
    }

    /** The last password a reset sent to a mobile number (digits) or an email, or null. */
    public synchronized String issuedPassword(String mobileOrEmail) {
        return sentPasswords.get(normalise(mobileOrEmail));
    }

    /** Forgets every session, as the server does when sessions expire. */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    private boolean supported = true;

    /** Sets isSupported of the tenant init JSON (the SDK's tenant-support gate). */
    public synchronized void setSupported(boolean value) {
        supported = value;
    }

    /** The content-language codes the user with this email last saved, or null. */
    public synchronized List<String> contentLanguages(String email) {
        User u = findUser(email);
        return u == null ? null : new ArrayList<>(u.contentLanguages);
    }

    /** Sets one Configs flag for the following config calls (e.g. isOTPSupported, paymentTimeout). */
    public synchronized void setConfig(String key, String value) {
        configs.addProperty(key, value);
    }

    // ---- HTTP plumbing ----

    private interface Handler {
        JsonElement handle(Request req) throws Failure;
    }

    private static final class Route {
        final Handler handler;
        final boolean enveloped;

        Route(Handler handler, boolean enveloped) {
            this.handler = handler;
            this.enveloped = enveloped;
        }
    }

    /** A refusal sent in the envelope: {"status":false,"error":{"code":N,"message":"..."}}. */
    static final class Failure extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class Request {
        final String method;
        final String path;
        final Map<String, String> query;
        final String body;
        final String sessionId;
        final String remoteAddress;
        Session session;

        Request(String method, String path, Map<String, String> query, String body, String sessionId, String remoteAddress) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.sessionId = sessionId;
            this.remoteAddress = remoteAddress;
        }

        String q(String name) {
            String v = query.get(name);
            return v == null || v.isEmpty() ? null : v;
        }

        int qInt(String name, int fallback) throws Failure {
            String v = q(name);
            try {
                return v == null ? fallback : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw new Failure(400, "Invalid value for " + name);
            }
        }

        JsonObject json() throws Failure {
            if (body.trim().isEmpty()) {
                return new JsonObject();
            }
            try {
                return new JsonParser().parse(body).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Failure(400, "Malformed request body");
            }
        }

        Map<String, String> form() {
            return parseQuery(body);
        }
    }

    private void api(String method, String path, Handler handler) {
        routes.put(method + " " + path, new Route(handler, true));
    }

    private void raw(String method, String path, Handler handler) {
        routes.put(method + " " + path, new Route(handler, false));
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            if (method.equals("GET") && path.startsWith("/images/")) {
                serveImage(exchange, path);
                return;
            }
            if (method.equals("GET") && path.startsWith("/stream/")) {
                servePlaylist(exchange, path);
                return;
            }
            if (method.equals("POST") && path.startsWith("/license/widevine/")) {
                serveLicence(exchange, path);
                return;
            }
            Route route = routes.get(method + " " + path);
            if (route == null) {
                send(exchange, 404, "application/json", bytes(failure(404, "No such endpoint: " + method + " " + path)));
                return;
            }
            Request req = new Request(method, path, parseQuery(exchange.getRequestURI().getRawQuery()),
                    new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8),
                    exchange.getRequestHeaders().getFirst("session-id"),
                    exchange.getRemoteAddress().getAddress().getHostAddress());
            JsonElement out;
            try {
                synchronized (this) {
                    req.session = req.sessionId == null ? null : sessions.get(req.sessionId);
                    JsonElement payload = route.handler.handle(req);
                    if (route.enveloped) {
                        JsonObject env = new JsonObject();
                        env.addProperty("status", true);
                        env.add("response", payload);
                        out = env;
                    } else {
                        out = payload;
                    }
                }
            } catch (Failure f) {
                if (!route.enveloped) {
                    send(exchange, f.code, "application/json", bytes(failure(f.code, f.getMessage())));
                    return;
                }
                out = failure(f.code, f.getMessage());
            }
            send(exchange, 200, "application/json", bytes(out));
        } catch (RuntimeException e) {
            send(exchange, 500, "application/json", bytes(failure(500, String.valueOf(e))));
        } finally {
            exchange.close();
        }
    }

    private static JsonObject failure(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject env = new JsonObject();
        env.addProperty("status", false);
        env.add("error", error);
        return env;
    }

    private static byte[] bytes(JsonElement json) {
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                map.put(key, value);
            }
        }
        return map;
    }

    /**
     * The placeholder PNG, for any .png under a resource profile of the config but "menu": the data
     * file holds no menu art, so a menu tile shows its text.
     */
    private void serveImage(HttpExchange exchange, String path) throws IOException {
        String[] parts = path.split("/");
        boolean known = false;
        for (JsonElement p : data.getAsJsonArray("resourceProfiles")) {
            known |= parts.length == 4 && p.getAsString().equals(parts[2]);
        }
        if (!known || !path.endsWith(".png") || parts[2].equals("menu")) {
            send(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
            exchange.close();
            return;
        }
        InputStream in = OttBackendServer.class.getResourceAsStream("placeholder.png");
        byte[] png = readAll(in);
        in.close();
        send(exchange, 200, "image/png", png);
        exchange.close();
    }

    /** The HLS playlists of the stream URLs the stream call hands out: /stream/{live|vod}/<code>.m3u8. */
    private void servePlaylist(HttpExchange exchange, String path) throws IOException {
        String[] parts = path.split("/");
        String text = parts.length == 4 && parts[3].endsWith(".m3u8")
                ? catalogue.playlist(parts[2], parts[3].substring(0, parts[3].length() - 5)) : null;
        if (text == null) {
            send(exchange, 404, "text/plain", "no such stream".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/vnd.apple.mpegurl", text.getBytes(StandardCharsets.UTF_8));
        }
        exchange.close();
    }

    /**
     * The DRM licence server: POST /license/widevine/<code>?token=... answers 200 with a licence
     * only for a token the stream call issued for that item to a user who is still entitled to it;
     * anything else is refused with 403.
     */
    private void serveLicence(HttpExchange exchange, String path) throws IOException {
        readAll(exchange.getRequestBody());
        String token = parseQuery(exchange.getRequestURI().getRawQuery()).get("token");
        boolean granted;
        synchronized (this) {
            String[] grant = token == null ? null : licenceTokens.get(token);
            granted = grant != null && path.equals("/license/widevine/" + grant[1])
                    && entitled(userById(Long.parseLong(grant[0])), grant[2], !grant[3].isEmpty());
        }
        if (granted) {
            send(exchange, 200, "application/octet-stream", ("licence " + token).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 403, "text/plain", "licence refused".getBytes(StandardCharsets.UTF_8));
        }
        exchange.close();
    }

    // ---- state ----

    static final class Session {
        String id;
        String boxId;
        String language;
        Long userId;
    }

    static final class User {
        final long userId;
        String email;
        String phone;
        String password;
        boolean emailVerified;
        boolean phoneVerified;
        String language;
        List<String> contentLanguages = new ArrayList<>();
        final Set<String> devices = new LinkedHashSet<>();
        final Map<Integer, Subscription> subscriptions = new LinkedHashMap<>();
        String cartCoupon;
        Set<Integer> cartPlans = new LinkedHashSet<>();

        User(long userId, String email, String phone, String password) {
            this.userId = userId;
            this.email = email;
            this.phone = phone;
            this.password = password;
        }
    }

    static final class Subscription {
        JsonObject plan;
        long purchaseDate;
        long expiryDate;
        String gateway;
        boolean unsubscribed;
    }

    static final class Order {
        String orderId;
        long userId;
        int planId;
        double amount;
        String gateway;
        long created;
        String status;
        String message;
    }

    private Session session(Request req) throws Failure {
        if (req.session == null) {
            throw new Failure(401, "Session expired");
        }
        return req.session;
    }

    /** The signed-in user of the request's session, or null. */
    User user(Request req) {
        return req.session == null || req.session.userId == null ? null : userById(req.session.userId);
    }

    private User signedIn(Request req) throws Failure {
        session(req);
        User user = user(req);
        if (user == null) {
            throw new Failure(401, "Not Logged In");
        }
        return user;
    }

    private User userById(long id) {
        for (User u : users) {
            if (u.userId == id) {
                return u;
            }
        }
        return null;
    }

    /** Digits only for a mobile number (no "+", spaces or dashes); lower case for an email. */
    static String normalise(String id) {
        if (id == null) {
            return "";
        }
        String s = id.trim();
        return s.contains("@") ? s.toLowerCase(Locale.ROOT) : s.replaceAll("[^0-9]", "");
    }

    private User findUser(String loginId) {
        String id = normalise(loginId);
        for (User u : users) {
            if (!id.isEmpty() && (id.equals(normalise(u.email)) || id.equals(normalise(u.phone)))) {
                return u;
            }
        }
        return null;
    }

    String config(String key) {
        JsonElement e = configs.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** Whether an active (unexpired) package of the user covers the item. Free items need only a user. */
    boolean entitled(User user, String itemCode, boolean free) {
        if (user == null) {
            return false;
        }
        if (free) {
            return true;
        }
        long now = System.currentTimeMillis();
        for (Subscription sub : user.subscriptions.values()) {
            if (sub.expiryDate > now && masterOf(sub.plan.get("id").getAsInt()).contains(itemCode)) {
                return true;
            }
        }
        return false;
    }

    /** Item codes of the package master that holds the plan. */
    private Set<String> masterOf(int planId) {
        Set<String> items = new LinkedHashSet<>();
        for (JsonElement m : data.getAsJsonArray("packages")) {
            for (JsonElement p : m.getAsJsonObject().getAsJsonArray("plans")) {
                if (p.getAsJsonObject().get("id").getAsInt() == planId) {
                    for (JsonElement i : m.getAsJsonObject().getAsJsonArray("items")) {
                        items.add(i.getAsString());
                    }
                }
            }
        }
        return items;
    }

    private JsonObject plan(int planId) {
        for (JsonElement m : data.getAsJsonArray("packages")) {
            for (JsonElement p : m.getAsJsonObject().getAsJsonArray("plans")) {
                if (p.getAsJsonObject().get("id").getAsInt() == planId) {
                    return p.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static String str(JsonObject o, String... keys) {
        for (String k : keys) {
            JsonElement e = o.get(k);
            if (e != null && !e.isJsonNull() && !e.getAsString().trim().isEmpty()) {
                return e.getAsString().trim();
            }
        }
        return null;
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    private static double round(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    // ---- endpoints ----

    private void registerRoutes() {
        raw("GET", "/init.json", req -> {
            JsonObject init = new JsonObject();
            init.addProperty("api", baseUrl());
            init.addProperty("search", baseUrl());
            init.addProperty("location", baseUrl());
            init.addProperty("tenantCode", data.get("tenantCode").getAsString());
            init.addProperty("product", data.get("product").getAsString());
            init.addProperty("isSupported", supported);
            return init;
        });
        api("GET", "/service/location/api/v1/locationinfo", req -> {
            JsonObject location = data.getAsJsonObject("location").deepCopy();
            location.getAsJsonObject("ipInfo").addProperty("ip", req.remoteAddress);
            return location;
        });
        raw("GET", "/service/api/v1/get/token", req -> {
            String tenant = req.q("tenant_code");
            if (tenant != null && !tenant.equals(data.get("tenantCode").getAsString())) {
                throw new Failure(400, "Unknown tenant " + tenant);
            }
            Session s = new Session();
            s.id = UUID.randomUUID().toString();
            s.boxId = req.q("box_id") != null ? req.q("box_id") : s.id;
            s.language = req.q("display_lang_code") != null ? req.q("display_lang_code") : "eng";
            sessions.put(s.id, s);
            JsonObject session = new JsonObject();
            session.addProperty("sessionId", s.id);
            session.addProperty("boxId", s.boxId);
            session.addProperty("displayLanguage", s.language);
            JsonObject out = new JsonObject();
            out.addProperty("status", true);
            out.add("session", session);
            return out;
        });
        api("GET", "/service/api/v1/system/config", req -> {
            String lang = req.session != null ? req.session.language : "eng";
            JsonObject out = new JsonObject();
            out.add("configs", configs.deepCopy());
            JsonArray menus = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("menus")) {
                JsonObject m = e.getAsJsonObject();
                JsonObject texts = m.getAsJsonObject("displayText");
                JsonObject menu = new JsonObject();
                menu.addProperty("code", m.get("code").getAsString());
                menu.addProperty("displayText", (texts.has(lang) ? texts.get(lang) : texts.get("eng")).getAsString());
                menu.addProperty("targetPath", m.get("targetPath").getAsString());
                menu.addProperty("isClickable", true);
                menus.add(menu);
            }
            out.add("menus", menus);
            JsonArray profiles = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("resourceProfiles")) {
                JsonObject p = new JsonObject();
                p.addProperty("code", e.getAsString());
                p.addProperty("urlPrefix", baseUrl() + "images/" + e.getAsString() + "/");
                profiles.add(p);
            }
            out.add("resourceProfiles", profiles);
            out.add("contentLanguages", data.getAsJsonArray("contentLanguages").deepCopy());
            out.add("clientConfigs", new JsonObject());
            return out;
        });
        api("GET", "/service/api/v1/get/country", req -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("countries")) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                c.addProperty("iconUrl", baseUrl() + "images/flag/" + c.get("code").getAsString().toLowerCase(Locale.ROOT) + ".png");
                out.add(c);
            }
            return out;
        });
        api("GET", "/service/api/v1/static/content", req -> {
            return data.getAsJsonObject("staticContent").deepCopy();
        });
        registerUserRoutes();
        registerCatalogueRoutes();
        registerCommerceRoutes();
        registerAnalyticsRoutes();
    }

    private JsonObject userJson(User u, int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.userId);
        o.addProperty("email", u.email);
        o.addProperty("phoneNumber", u.phone);
        o.addProperty("isEmailVerified", u.emailVerified);
        o.addProperty("isPhoneNumberVerified", u.phoneVerified);
        o.addProperty("status", status);
        o.addProperty("message", message);
        JsonArray packages = new JsonArray();
        if (status == 2) {
            for (String device : u.devices) {
                packages.add(device);
            }
        }
        o.add("packages", packages);
        JsonObject attributes = new JsonObject();
        attributes.addProperty("displayLanguage", u.language);
        o.add("attributes", attributes);
        return o;
    }

    private void checkPassword(String password) throws Failure {
        String regex = config("passwordRegEx");
        if (password == null || (regex != null && !password.matches(regex))) {
            throw new Failure(400, "The password does not meet the password rules");
        }
    }

    private String issueOtp(String target) {
        String otp = String.valueOf(100000 + random.nextInt(900000));
        otps.put(normalise(target), otp);
        return otp;
    }

    private void registerUserRoutes() {
        api("POST", "/service/api/auth/signin", req -> {
            Session s = session(req);
            JsonObject body = req.json();
            String loginId = str(body, "email", "mobile", "login_id", "loginId");
            String password = str(body, "password");
            if (loginId == null || password == null) {
                throw new Failure(400, "Please enter your email or mobile number and password");
            }
            User u = findUser(loginId);
            if (u == null) {
                throw new Failure(404, "No account found for " + loginId);
            }
            if (!u.password.equals(password)) {
                throw new Failure(403, "Invalid password");
            }
            int limit = data.get("deviceLimit").getAsInt();
            if (!u.devices.contains(s.boxId) && u.devices.size() >= limit) {
                return userJson(u, 2, "You are signed in on " + limit + " devices. Sign out on one of them to continue.");
            }
            u.devices.add(s.boxId);
            s.userId = u.userId;
            return userJson(u, 1, "Signed in");
        });
        api("POST", "/service/api/auth/signup", req -> {
            Session s = session(req);
            JsonObject body = req.json();
            String email = str(body, "email");
            String mobile = normalise(str(body, "mobile", "phoneNumber", "mobileNumber"));
            String password = str(body, "password");
            if (email == null && mobile.isEmpty()) {
                throw new Failure(400, "Please enter your email or mobile number");
            }
            if (email != null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new Failure(400, "Please enter a valid email");
            }
            checkPassword(password);
            if (email != null && findUser(email) != null) {
                throw new Failure(409, "An account with this email already exists");
            }
            if (!mobile.isEmpty() && findUser(mobile) != null) {
                throw new Failure(409, "An account with this mobile number already exists");
            }
            User u = new User(nextUserId++, email == null ? "" : email, mobile, password);
            u.language = s.language;
            users.add(u);
            u.devices.add(s.boxId);
            s.userId = u.userId;
            if (!mobile.isEmpty() && "true".equalsIgnoreCase(config("isOTPSupported"))) {
                issueOtp(mobile);
            }
            return userJson(u, 1, "Account created");
        });
        api("POST", "/service/api/auth/signout", req -> {
            User u = signedIn(req);
            u.devices.remove(req.session.boxId);
            req.session.userId = null;
            return message("Signed out");
        });
        api("GET", "/service/api/auth/user/info", req -> {
            return userJson(signedIn(req), 1, "");
        });
        api("POST", "/service/api/auth/change/password", req -> {
            User u = signedIn(req);
            JsonObject body = req.json();
            String old = str(body, "oldPassword", "old_password", "currentPassword");
            String fresh = str(body, "newPassword", "new_password", "password");
            if (old == null || !old.equals(u.password)) {
                throw new Failure(400, "Your current password is incorrect");
            }
            checkPassword(fresh);
            if (fresh.equals(old)) {
                throw new Failure(400, "The new password must differ from the current one");
            }
            u.password = fresh;
            return message("Your password has been changed");
        });
        api("POST", "/service/api/auth/update/session/preference", req -> {
            Session s = session(req);
            String lang = str(req.json(), "displayLanguage", "display_language", "language", "display_lang_code");
            boolean known = false;
            for (JsonElement e : data.getAsJsonArray("contentLanguages")) {
                known |= e.getAsJsonObject().get("code").getAsString().equals(lang);
            }
            if (!known) {
                throw new Failure(400, "Unsupported display language " + lang);
            }
            s.language = lang;
            User u = user(req);
            if (u != null) {
                u.language = lang;
            }
            return message("Display language updated");
        });
        api("POST", "/service/api/auth/update/preference", req -> {
            User u = signedIn(req);
            String languages = str(req.json(), "languages");
            Set<String> known = new LinkedHashSet<>();
            for (JsonElement e : data.getAsJsonArray("contentLanguages")) {
                known.add(e.getAsJsonObject().get("code").getAsString());
            }
            List<String> codes = new ArrayList<>();
            for (String code : (languages == null ? "" : languages).split(",")) {
                if (!code.trim().isEmpty() && !known.contains(code.trim())) {
                    throw new Failure(400, "Unsupported content language " + code.trim());
                }
                if (!code.trim().isEmpty()) {
                    codes.add(code.trim());
                }
            }
            u.contentLanguages = codes;
            return message("Preferences updated");
        });
        Handler sendOtp = req -> {
            session(req);
            JsonObject body = req.json();
            String target = str(body, "mobile", "phoneNumber", "email");
            if (target == null && str(body, "transaction_id") != null) {
                target = otpTransactions.get(str(body, "transaction_id"));
            }
            if (target == null && user(req) != null) {
                target = user(req).phone.isEmpty() ? user(req).email : user(req).phone;
            }
            if (target == null || normalise(target).isEmpty()) {
                throw new Failure(400, "Please enter your mobile number or email");
            }
            issueOtp(target);
            long transactionId = nextTransaction++;
            otpTransactions.put(String.valueOf(transactionId), target);
            JsonObject out = message("An OTP has been sent to " + target);
            out.addProperty("transactionId", transactionId);
            out.addProperty("otpLength", 6);
            return out;
        };
        api("POST", "/service/api/auth/get/otp", sendOtp);
        api("POST", "/service/api/auth/resend/otp", sendOtp);
        api("POST", "/service/api/auth/verify/mobile", verifyOtp(false));
        api("POST", "/service/api/auth/verify/email", verifyOtp(true));
        Handler reset = req -> {
            session(req);
            JsonObject body = req.json();
            String target = str(body, "mobile", "email");
            if (target == null || str(body, "auth_code") == null) {
                throw new Failure(400, "Unsupported request");
            }
            String issued = otps.get(normalise(target));
            if (issued == null || !issued.equals(str(body, "auth_code"))) {
                throw new Failure(400, "The OTP is not valid");
            }
            User u = findUser(target);
            if (u == null) {
                throw new Failure(404, "No account found for " + target);
            }
            otps.remove(normalise(target));
            StringBuilder password = new StringBuilder();
            for (int i = 0; i < 10; i++) {
                password.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
            }
            u.password = password.toString();
            sentPasswords.put(normalise(target), u.password);
            return message("A new password has been sent to " + target);
        };
        // One path for the sealed calls: the opened body's fields tell which plain route answers it;
        // any other body goes to the password reset, which has no plain route.
        api("POST", "/service/api/v1/send", req -> {
            JsonObject body = unseal(req.json());
            String plain = body.has("path") ? "GET /service/api/v1/page/stream"
                    : body.has("gateway") ? "POST /payment/api/v1/order/checkout"
                    : body.has("password") ? "POST /service/api/auth/signup" : null;
            Map<String, String> query = new HashMap<>();
            for (Map.Entry<String, JsonElement> e : body.entrySet()) {
                query.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : null);
            }
            Request opened = new Request(req.method, req.path, query, body.toString(), req.sessionId, req.remoteAddress);
            opened.session = req.session;
            return (plain == null ? reset : routes.get(plain).handler).handle(opened);
        });
    }

    /** The plain JSON of a sealed body, opened with the key of the tenant it names. */
    private static JsonObject unseal(JsonObject sealed) throws Failure {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(str(sealed, "tenant").getBytes(StandardCharsets.UTF_8));
            byte[] data = Base64.getDecoder().decode(str(sealed, "data"));
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hash, 0, 16, "AES"), new GCMParameterSpec(128, data, 0, 12));
            String plain = new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
            return new JsonParser().parse(plain).getAsJsonObject();
        } catch (Exception e) {
            throw new Failure(400, "Malformed request body");
        }
    }

    private Handler verifyOtp(final boolean email) {
        return req -> {
            session(req);
            JsonObject body = req.json();
            User signed = user(req);
            String target = str(body, email ? "email" : "mobile", email ? "email" : "phoneNumber");
            if (target == null && signed != null) {
                target = email ? signed.email : signed.phone;
            }
            String otp = str(body, "otp");
            String issued = target == null ? null : otps.get(normalise(target));
            if (issued == null || !issued.equals(otp)) {
                throw new Failure(400, "The OTP is not valid");
            }
            otps.remove(normalise(target));
            User u = findUser(target);
            if (u != null) {
                if (email) {
                    u.emailVerified = true;
                } else {
                    u.phoneVerified = true;
                }
            }
            return message(email ? "Your email has been verified" : "Your mobile number has been verified");
        };
    }

    private void registerCatalogueRoutes() {
        api("GET", "/service/api/v1/page/content", req -> {
            session(req);
            String path = req.q("path");
            if (path == null) {
                throw new Failure(400, "path is required");
            }
            return catalogue.page(path, req.qInt("section_count", 3), req.qInt("count", 0), user(req));
        });
        api("GET", "/service/api/v1/section/data", req -> {
            session(req);
            String codes = req.q("code");
            if (codes == null) {
                throw new Failure(400, "code is required");
            }
            JsonArray out = new JsonArray();
            for (String code : codes.split(",")) {
                if (!code.trim().isEmpty()) {
                    out.add(catalogue.sectionData(code.trim(), req.qInt("offset", -1), req.qInt("count", 10),
                            Catalogue.parseFilter(req.q("filter"))));
                }
            }
            return out;
        });
        api("GET", "/service/api/v1/search/query", req -> {
            session(req);
            return catalogue.search(req.q("query"));
        });
        api("GET", "/service/api/v1/search/suggestions", req -> {
            session(req);
            return catalogue.suggestions(req.q("query"));
        });
        api("GET", "/service/api/v1/tv/guide", req -> {
            session(req);
            Long start = null;
            Long end = null;
            try {
                start = req.q("start_time") == null ? null : Long.valueOf(req.q("start_time"));
                end = req.q("end_time") == null ? null : Long.valueOf(req.q("end_time"));
            } catch (NumberFormatException e) {
                throw new Failure(400, "start_time and end_time are times in milliseconds");
            }
            return catalogue.guide(start, end, Catalogue.parseFilter(req.q("filter")), req.qInt("page", 0),
                    req.qInt("pagesize", 6), req.qInt("skip_tabs", 0) == 1);
        });
        api("GET", "/service/api/v1/page/stream", req -> {
            JsonObject item = catalogue.playerItem(req.q("path"));
            if (item == null) {
                throw new Failure(404, "This page has no stream");
            }
            session(req);
            User u = user(req);
            if (u == null) {
                // Not 401: the app shows "Session expired" for 401 and the sign-in offer for this message.
                throw new Failure(403, "You are not logged in");
            }
            String code = item.get("code").getAsString();
            if (!entitled(u, code, item.has("free"))) {
                throw new Failure(402, "Subscribe to a package to watch " + item.get("title").getAsString());
            }
            String licence = null;
            if (item.has("drm")) {
                String token = UUID.randomUUID().toString();
                licenceTokens.put(token, new String[] {String.valueOf(u.userId), code,
                        item.get("packageCode").getAsString(), item.has("free") ? "free" : ""});
                licence = baseUrl() + "license/widevine/" + code + "?token=" + token;
            }
            return catalogue.stream(item, baseUrl(), licence);
        });
    }

    // ---- playback analytics ----

    private final Map<String, String> analyticsTokens = new HashMap<>();
    private final Map<String, List<String>> analyticsEvents = new HashMap<>();

    /** Test hook: the names of the events the collector kept for an analytics id, in order. */
    public synchronized List<String> analyticsEvents(String analyticsId) {
        return new ArrayList<>(analyticsEvents.getOrDefault(analyticsId, new ArrayList<>()));
    }

    /**
     * GET /sdk/validation?analytics_id=: a known id (the dataKey of a player page's stream answer)
     * gets the aggregation point (this server) and a new agent token; others are refused (403).
     * The collector (any method, /analytics/v1/aggregation/aggregate, body {"event": name, "tags":
     * {...}}) keeps the events sent with an agent-token header it issued, under the token's id; 401
     * for any other.
     */
    private void registerAnalyticsRoutes() {
        raw("GET", "/sdk/validation", req -> {
            String id = req.q("analytics_id");
            if (id == null || catalogue.playerItem("play/" + id) == null && catalogue.playerItem("channel/" + id) == null) {
                throw new Failure(403, "Unknown analytics id " + id);
            }
            String token = UUID.randomUUID().toString();
            analyticsTokens.put(token, id);
            JsonObject out = new JsonObject();
            out.addProperty("aggregationPoint", "127.0.0.1:" + server.getAddress().getPort());
            out.addProperty("agentToken", token);
            return out;
        });
        server.createContext("/analytics/v1/aggregation/aggregate", exchange -> {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String id;
            synchronized (this) {
                id = analyticsTokens.get(exchange.getRequestHeaders().getFirst("agent-token"));
                if (id != null) {
                    analyticsEvents.computeIfAbsent(id, k -> new ArrayList<>())
                            .add(new JsonParser().parse(body).getAsJsonObject().get("event").getAsString());
                }
            }
            send(exchange, id == null ? 401 : 200, "application/json",
                    bytes(id == null ? failure(401, "Unknown agent token") : new JsonObject()));
            exchange.close();
        });
    }

    private void registerCommerceRoutes() {
        api("GET", "/package/api/v1/packages/info", req -> {
            session(req);
            return packages(null, user(req));
        });
        api("GET", "/package/api/v1/packages/info/for/content", req -> {
            session(req);
            JsonObject item = catalogue.itemForPath(req.q("path"));
            if (item == null) {
                throw new Failure(404, "No content at " + req.q("path"));
            }
            JsonArray out = packages(item.get("code").getAsString(), user(req));
            if (out.size() == 0) {
                throw new Failure(404, "No packages available for this content");
            }
            return out;
        });
        api("POST", "/package/api/v1/package/cart", req -> {
            User u = signedIn(req);
            JsonObject body = req.json();
            Set<Integer> planIds = packageIds(body);
            String coupon = str(body, "coupon", "couponCode", "coupon_code");
            double sale = 0;
            double discount = 0;
            JsonObject match = null;
            if (coupon != null) {
                for (JsonElement c : data.getAsJsonArray("coupons")) {
                    if (c.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(coupon)) {
                        match = c.getAsJsonObject();
                    }
                }
                if (match == null) {
                    throw new Failure(400, "Invalid coupon code");
                }
            }
            boolean applies = false;
            for (int id : planIds) {
                double price = plan(id).get("salePrice").getAsDouble();
                sale += price;
                if (match != null && match.getAsJsonArray("packages").contains(new JsonPrimitive(id))) {
                    applies = true;
                    discount += round(price * match.get("percent").getAsDouble() / 100);
                }
            }
            if (match != null && !applies) {
                throw new Failure(400, "This coupon is not valid for the selected package");
            }
            u.cartCoupon = match == null ? null : match.get("code").getAsString();
            u.cartPlans = planIds;
            JsonObject out = new JsonObject();
            out.addProperty("couponCode", u.cartCoupon);
            out.addProperty("saleAmount", round(sale));
            out.addProperty("discountAmount", round(discount));
            out.addProperty("payAmount", round(sale - discount));
            return out;
        });
        api("POST", "/payment/api/v1/order/checkout", req -> {
            return checkout(req, req.json());
        });
        api("GET", "/payment/api/v1/order/status", req -> {
            User u = signedIn(req);
            Order order = orders.get(req.q("order_id"));
            if (order == null || order.userId != u.userId) {
                throw new Failure(404, "Order not found");
            }
            long timeout = 1000L * Long.parseLong(config("paymentTimeout"));
            if ("P".equals(order.status) && System.currentTimeMillis() - order.created > timeout) {
                order.status = "F";
                order.message = "The payment was not completed in time";
            }
            JsonObject out = new JsonObject();
            out.addProperty("orderId", order.orderId);
            out.addProperty("status", order.status);
            out.addProperty("message", order.message);
            out.addProperty("amount", order.amount);
            return out;
        });
        api("GET", "/service/api/auth/user/activepackages", req -> {
            User u = signedIn(req);
            JsonArray out = new JsonArray();
            long now = System.currentTimeMillis();
            for (Subscription sub : u.subscriptions.values()) {
                if (sub.expiryDate > now) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", sub.plan.get("id").getAsInt());
                    o.addProperty("name", sub.plan.get("name").getAsString());
                    o.addProperty("purchaseDate", sub.purchaseDate);
                    o.addProperty("expiryDate", sub.expiryDate);
                    o.addProperty("gateway", sub.gateway);
                    o.addProperty("packageType", "subscription");
                    o.addProperty("isUnSubscribed", sub.unsubscribed);
                    o.addProperty("isRecurring", sub.plan.get("recurring").getAsBoolean());
                    out.add(o);
                }
            }
            return out;
        });
        api("POST", "/payment/api/v1/cancel/subscription", req -> {
            User u = signedIn(req);
            Subscription sub = null;
            try {
                sub = u.subscriptions.get(Integer.valueOf(req.form().get("package_id")));
            } catch (NumberFormatException e) {
                // no such package
            }
            if (sub == null || sub.expiryDate <= System.currentTimeMillis()) {
                throw new Failure(404, "No active package with this id");
            }
            if (!sub.plan.get("recurring").getAsBoolean()) {
                throw new Failure(400, "Only recurring packages can be cancelled");
            }
            // a repeated cancel of the same subscription answers as the first did
            sub.unsubscribed = true;
            return message("Your subscription has been cancelled. It stays active until it expires.");
        });
    }

    /** Package ids from "packages" (a number, "101,102", or an array) or "package_ids". */
    private Set<Integer> packageIds(JsonObject body) throws Failure {
        JsonElement e = body.has("packages") ? body.get("packages") : body.get("package_ids");
        Set<Integer> ids = new LinkedHashSet<>();
        List<JsonElement> values = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            for (JsonElement v : e.getAsJsonArray()) {
                values.add(v);
            }
        } else if (e != null && !e.isJsonNull()) {
            for (String v : e.getAsString().split(",")) {
                values.add(new JsonPrimitive(v.trim()));
            }
        }
        try {
            for (JsonElement v : values) {
                int id = Integer.parseInt(v.getAsString());
                if (plan(id) == null) {
                    throw new Failure(404, "No package with id " + id);
                }
                ids.add(id);
            }
        } catch (NumberFormatException ex) {
            throw new Failure(400, "Invalid package id");
        }
        if (ids.isEmpty()) {
            throw new Failure(400, "Please choose a package");
        }
        return ids;
    }

    private JsonElement checkout(Request req, JsonObject body) throws Failure {
        User u = signedIn(req);
        Set<Integer> ids = packageIds(body);
        int planId = ids.iterator().next();
        JsonObject plan = plan(planId);
        String gateway = str(body, "gateway");
        JsonObject master = null;
        for (JsonElement m : data.getAsJsonArray("packages")) {
            if (m.getAsJsonObject().getAsJsonArray("plans").contains(plan)) {
                master = m.getAsJsonObject();
            }
        }
        boolean knownGateway = false;
        for (JsonElement g : data.getAsJsonArray("gateways")) {
            knownGateway |= g.getAsJsonObject().get("code").getAsString().equals(gateway);
        }
        if (!knownGateway) {
            throw new Failure(400, "Unknown payment gateway " + gateway);
        }
        String currency = str(body, "currency");
        if (currency != null && !currency.equalsIgnoreCase(plan.get("currency").getAsString())) {
            throw new Failure(400, "This package is sold in " + plan.get("currency").getAsString());
        }
        double amount = plan.get("salePrice").getAsDouble();
        if (u.cartCoupon != null && u.cartPlans.contains(planId)) {
            for (JsonElement c : data.getAsJsonArray("coupons")) {
                JsonObject coupon = c.getAsJsonObject();
                if (coupon.get("code").getAsString().equals(u.cartCoupon)
                        && coupon.getAsJsonArray("packages").contains(new JsonPrimitive(planId))) {
                    amount -= round(amount * coupon.get("percent").getAsDouble() / 100);
                }
            }
        }
        Order order = new Order();
        order.orderId = "ORD" + (100000 + nextOrder++);
        order.userId = u.userId;
        order.planId = planId;
        order.amount = round(amount);
        order.gateway = gateway;
        order.created = System.currentTimeMillis();
        order.status = "P";
        order.message = "Waiting for the payment of " + plan.get("currency").getAsString() + " " + order.amount
                + " for " + (master == null ? plan.get("name").getAsString() : master.get("name").getAsString());
        orders.put(order.orderId, order);
        u.cartCoupon = null;
        u.cartPlans = new LinkedHashSet<>();
        JsonObject out = new JsonObject();
        out.addProperty("orderId", order.orderId);
        JsonObject params = new JsonObject();
        params.addProperty("requestId", order.orderId);
        out.add("targetParams", params);
        return out;
    }

    /** PackagesV2 entries: every master, or those whose content holds itemCode. */
    private JsonArray packages(String itemCode, User user) {
        JsonArray out = new JsonArray();
        long now = System.currentTimeMillis();
        for (JsonElement e : data.getAsJsonArray("packages")) {
            JsonObject m = e.getAsJsonObject();
            if (itemCode != null && !m.getAsJsonArray("items").contains(new JsonPrimitive(itemCode))) {
                continue;
            }
            JsonObject master = new JsonObject();
            master.addProperty("id", m.get("id").getAsInt());
            master.addProperty("name", m.get("name").getAsString());
            JsonArray plans = new JsonArray();
            for (JsonElement pe : m.getAsJsonArray("plans")) {
                JsonObject p = pe.getAsJsonObject();
                JsonObject plan = new JsonObject();
                int id = p.get("id").getAsInt();
                plan.addProperty("id", id);
                plan.addProperty("name", p.get("name").getAsString());
                plan.addProperty("listPrice", p.get("listPrice").getAsDouble());
                plan.addProperty("salePrice", p.get("salePrice").getAsDouble());
                plan.addProperty("currency", p.get("currency").getAsString());
                plan.addProperty("durationCode", p.get("durationCode").getAsString());
                plan.addProperty("packageMasterId", m.get("id").getAsInt());
                Subscription sub = user == null ? null : user.subscriptions.get(id);
                plan.addProperty("isSubscribed", sub != null && sub.expiryDate > now);
                plan.addProperty("isRecurring", p.get("recurring").getAsBoolean());
                JsonObject symbol = new JsonObject();
                symbol.addProperty("value", p.get("currencySymbol").getAsString());
                JsonObject attributes = new JsonObject();
                attributes.add("currencySymbol", symbol);
                plan.add("attributes", attributes);
                plans.add(plan);
            }
            JsonObject info = new JsonObject();
            info.add("master", master);
            info.add("packages", plans);
            JsonObject available = new JsonObject();
            available.add("packageContent", catalogue.packageContent(m.getAsJsonArray("items"), user));
            JsonArray gateways = new JsonArray();
            for (JsonElement g : data.getAsJsonArray("gateways")) {
                JsonObject gateway = g.getAsJsonObject().deepCopy();
                gateway.addProperty("iconUrl", baseUrl() + "images/gateway/" + gateway.get("code").getAsString() + ".png");
                gateways.add(gateway);
            }
            JsonObject v2 = new JsonObject();
            v2.add("packageInfo", info);
            v2.add("availableContent", available);
            v2.add("supportedPaymentGateways", gateways);
            out.add(v2);
        }
        return out;
    }
}

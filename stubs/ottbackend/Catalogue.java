/*
 * Catalogue part of the OTT backend stand-in (see OttBackendServer): pages by path, sections with
 * offset/count paging, cards, search, the TV guide generated around the current time, stream answers
 * and package content. Built from the items, sections and pages of ottbackend.json.
 *
 * Paths: "home", "movies", ... (content pages of the data file), "list/<section>" (view all; 20 cards a page, or the listPageCount config a test sets),
 * "movie/<code>" (details), "show/<code>" (details with tabs), "play/<code>" and "channel/<code>"
 * (player pages). Sections "related_<code>", "episodes_<show>" and "type_<type>" (every item of the
 * type: the guide's channels, the details page's last row) are made from the items. Channel pages
 * and cards carry the badge marker LIVE.
 */
package ottbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

class Catalogue {

    private static final int[] SLOT_MINUTES = {30, 60, 90, 120};

    private final JsonObject data;
    private final OttBackendServer server;
    private final Map<String, JsonObject> items = new LinkedHashMap<>();
    private final Map<String, JsonObject> sections = new HashMap<>();
    private final Map<String, JsonObject> pages = new HashMap<>();

    Catalogue(JsonObject data, OttBackendServer server) {
        this.data = data;
        this.server = server;
        for (JsonElement e : data.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            String code = item.get("code").getAsString();
            item.addProperty("packageCode", code);
            items.put(code, item);
            if (item.has("episodes")) {
                for (int n = 1; n <= item.get("episodes").getAsInt(); n++) {
                    JsonObject ep = new JsonObject();
                    ep.addProperty("code", code + "-e" + n);
                    ep.addProperty("type", "episode");
                    ep.addProperty("title", "Episode " + n);
                    ep.addProperty("show", code);
                    ep.addProperty("packageCode", code);
                    ep.addProperty("genre", item.get("genre").getAsString());
                    ep.addProperty("language", item.get("language").getAsString());
                    ep.addProperty("rating", item.get("rating").getAsString());
                    ep.addProperty("duration", "45m");
                    ep.addProperty("description", item.get("title").getAsString() + ", episode " + n + ". " + item.get("description").getAsString());
                    items.put(code + "-e" + n, ep);
                }
            }
        }
        for (JsonElement e : data.getAsJsonArray("sections")) {
            sections.put(e.getAsJsonObject().get("code").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("pages")) {
            pages.put(e.getAsJsonObject().get("path").getAsString(), e.getAsJsonObject());
        }
    }

    // ---- paths ----

    /** The item a details or player path is about (episodes included), or null. */
    JsonObject itemForPath(String path) {
        if (path == null || !path.contains("/")) {
            return null;
        }
        String kind = path.substring(0, path.indexOf('/'));
        JsonObject item = items.get(path.substring(path.indexOf('/') + 1));
        if (item == null) {
            return null;
        }
        String type = item.get("type").getAsString();
        boolean fits = kind.equals("movie") && type.equals("movie") || kind.equals("show") && type.equals("show")
                || kind.equals("channel") && type.equals("channel")
                || kind.equals("play") && (type.equals("movie") || type.equals("episode"));
        return fits ? item : null;
    }

    /** The item of a player page path, or null when the path is no player page. */
    JsonObject playerItem(String path) {
        JsonObject item = itemForPath(path);
        return item != null && (path.startsWith("play/") || path.startsWith("channel/")) ? item : null;
    }

    private static String targetPath(JsonObject item) {
        String code = item.get("code").getAsString();
        switch (item.get("type").getAsString()) {
            case "channel":
                return "channel/" + code;
            case "show":
                return "show/" + code;
            case "episode":
                return "play/" + code;
            default:
                return "movie/" + code;
        }
    }

    // ---- pages ----

    JsonObject page(String path, int sectionCount, int count, OttBackendServer.User user) throws OttBackendServer.Failure {
        JsonObject staticPage = pages.get(path);
        JsonObject item = itemForPath(path);
        List<String> codes = new ArrayList<>();
        JsonArray data = new JsonArray();
        JsonObject tabsInfo = new JsonObject();
        tabsInfo.addProperty("showTabs", false);
        JsonArray tabs = new JsonArray();
        JsonArray banners = new JsonArray();
        String code;
        String type;
        String name;
        if (staticPage != null) {
            code = path;
            type = "content";
            name = staticPage.get("title").getAsString();
            for (JsonElement e : staticPage.getAsJsonArray("sections")) {
                codes.add(e.getAsString());
            }
            if (staticPage.has("banners")) {
                int max = Integer.parseInt(server.config("maxBannersInPage"));
                for (JsonElement e : staticPage.getAsJsonArray("banners")) {
                    if (banners.size() < max) {
                        JsonObject banner = new JsonObject();
                        JsonObject bannerItem = items.get(e.getAsString());
                        banner.addProperty("title", bannerItem.get("title").getAsString());
                        banner.addProperty("imageUrl", "banner," + e.getAsString() + ".png");
                        banner.add("target", target(targetPath(bannerItem)));
                        banners.add(banner);
                    }
                }
            }
        } else if (path.startsWith("list/") && !sectionItems(path.substring(5), null).isEmpty()) {
            code = path.substring(5);
            type = "list";
            name = sectionName(code);
            codes.add(code);
            String listPageCount = server.config("listPageCount");
            count = count > 0 ? count : listPageCount != null ? Integer.parseInt(listPageCount) : 20;
        } else if (item != null) {
            String itemCode = item.get("code").getAsString();
            name = item.get("title").getAsString();
            boolean player = playerItem(path) != null;
            data.add(contentPane(item, player, user));
            codes.add("related_" + itemCode);
            if (player) {
                code = itemCode;
                type = "player";
                sectionCount = Math.min(sectionCount, 2);
            } else if (item.get("type").getAsString().equals("show")) {
                code = "show_detail";
                type = "details";
                codes.add(0, "episodes_" + itemCode);
                tabsInfo.addProperty("showTabs", true);
                tabs.add(tab("episodes_" + itemCode, "Episodes", true));
                tabs.add(tab("related_" + itemCode, "More like this", false));
                sectionCount = codes.size();
            } else {
                code = "movie_detail";
                type = "details";
                codes.add("type_" + item.get("type").getAsString());
                sectionCount = 1;
            }
        } else {
            throw new OttBackendServer.Failure(404, "Page not found: " + path);
        }
        count = count > 0 ? count : 10;
        int rowCount = Integer.parseInt(server.config("pageRowCount"));
        for (int i = 0; i < codes.size(); i++) {
            String sectionCode = codes.get(i);
            List<JsonObject> cards = sectionItems(sectionCode, null);
            JsonObject info = new JsonObject();
            info.addProperty("code", sectionCode);
            info.addProperty("name", sectionName(sectionCode));
            JsonObject controls = new JsonObject();
            controls.addProperty("showViewAll", !type.equals("list") && (sections.containsKey(sectionCode) || sectionCode.startsWith("type_"))
                    && cards.size() > rowCount);
            controls.addProperty("viewAllTargetPath", "list/" + sectionCode);
            JsonObject section = new JsonObject();
            section.add("sectionInfo", info);
            section.add("sectionControls", controls);
            section.add("sectionData", sectionData(sectionCode, -1, i < sectionCount ? count : 0, null));
            JsonObject pane = new JsonObject();
            pane.addProperty("paneType", "section");
            pane.add("section", section);
            data.add(pane);
        }
        tabsInfo.add("tabs", tabs);
        JsonObject info = new JsonObject();
        info.addProperty("code", code);
        info.addProperty("path", path);
        info.addProperty("pageType", type);
        info.addProperty("name", name);
        JsonObject buttons = new JsonObject();
        buttons.addProperty("showFavouriteButton", false);
        buttons.addProperty("isFavourite", false);
        JsonObject page = new JsonObject();
        page.add("info", info);
        page.add("banners", banners);
        page.add("promoBanners", new JsonArray());
        page.add("data", data);
        page.add("pageEventInfo", new JsonArray());
        page.add("filters", new JsonArray());
        page.add("tabsInfo", tabsInfo);
        page.add("pageButtons", buttons);
        return page;
    }

    private static JsonObject tab(String code, String title, boolean infiniteScroll) {
        JsonObject tab = new JsonObject();
        tab.addProperty("code", code);
        tab.addProperty("title", title);
        JsonArray sectionCodes = new JsonArray();
        sectionCodes.add(code);
        tab.add("sectionCodes", sectionCodes);
        tab.addProperty("infiniteScroll", infiniteScroll);
        return tab;
    }

    private static JsonObject target(String path) {
        JsonObject target = new JsonObject();
        target.addProperty("path", path);
        return target;
    }

    private static JsonObject element(String type, String subtype, String contentCode, String value, String target) {
        JsonObject e = new JsonObject();
        e.addProperty("elementType", type);
        e.addProperty("elementSubtype", subtype);
        e.addProperty("contentCode", contentCode);
        e.addProperty("data", value);
        e.addProperty("target", target);
        e.addProperty("isClickable", target != null);
        return e;
    }

    /** The content pane: title, background, facts, description and, on details pages, the buttons. */
    private JsonObject contentPane(JsonObject item, boolean player, OttBackendServer.User user) {
        String code = item.get("code").getAsString();
        String image = (item.get("type").getAsString().equals("channel") ? "channel," : "poster,")
                + (item.has("show") ? item.get("show").getAsString() : code) + ".png";
        JsonArray facts = new JsonArray();
        facts.add(element("text", "genre", "movie_details", item.get("genre").getAsString(), null));
        if (item.has("year")) {
            facts.add(element("text", "year", "movie_details", item.get("year").getAsString(), null));
        }
        if (item.has("rating")) {
            facts.add(element("marker", "rating", "rating", item.get("rating").getAsString(), null));
        }
        if (item.has("duration")) {
            facts.add(element("marker", "duration", "duration", item.get("duration").getAsString(), null));
        }
        if (item.get("type").getAsString().equals("channel")) {
            facts.add(element("marker", "badge", "badge", "LIVE", null));
        }
        if (!player) {
            facts.add(element("image", "poster", "poster", image, null));
        }
        if (item.has("description")) {
            facts.add(element("description", "description", "description", item.get("description").getAsString(), null));
        }
        JsonArray rows = new JsonArray();
        JsonObject factRow = new JsonObject();
        factRow.addProperty("rowDataType", "content");
        factRow.add("elements", facts);
        rows.add(factRow);
        if (!player) {
            String watch = item.get("type").getAsString().equals("show") ? "play/" + code + "-e1" : "play/" + code;
            JsonArray buttons = new JsonArray();
            buttons.add(element("button", "watchNow", "watch", "Watch now", watch));
            if (user == null) {
                buttons.add(element("button", "signin", "signin", "Sign in", "signin"));
            }
            if (!item.has("free") && !server.entitled(user, item.get("packageCode").getAsString(), false)) {
                buttons.add(element("button", "subscribe", "subscribe", "Subscribe", targetPath(item)));
            }
            JsonObject buttonRow = new JsonObject();
            buttonRow.addProperty("rowDataType", "button");
            buttonRow.add("elements", buttons);
            rows.add(buttonRow);
        }
        JsonObject content = new JsonObject();
        content.addProperty("title", item.has("show") ? items.get(item.get("show").getAsString()).get("title").getAsString()
                + " - " + item.get("title").getAsString() : item.get("title").getAsString());
        content.addProperty("backgroundImage", image);
        content.add("dataRows", rows);
        JsonObject pane = new JsonObject();
        pane.addProperty("paneType", "content");
        pane.add("content", content);
        return pane;
    }

    // ---- sections ----

    private String sectionName(String code) {
        if (sections.containsKey(code)) {
            return sections.get(code).get("name").getAsString();
        }
        return code.startsWith("episodes_") ? "Episodes" : code.startsWith("type_") ? "All " + code.substring(5) + "s" : "More like this";
    }

    /** The items of a section in order, after the filter; empty for an unknown code. */
    private List<JsonObject> sectionItems(String code, Map<String, Set<String>> filter) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject section = sections.get(code);
        if (section != null && section.has("items")) {
            for (JsonElement e : section.getAsJsonArray("items")) {
                out.add(items.get(e.getAsString()));
            }
        } else if (section != null) {
            Set<String> genres = new HashSet<>();
            if (section.has("genre")) {
                for (String g : section.get("genre").getAsString().split(",")) {
                    genres.add(g);
                }
            }
            for (JsonObject item : items.values()) {
                String type = item.get("type").getAsString();
                boolean typeOk = section.has("itemType") ? section.get("itemType").getAsString().equals(type) : !type.equals("episode");
                if (typeOk && (genres.isEmpty() || genres.contains(item.get("genre").getAsString()))) {
                    out.add(item);
                }
            }
        } else if (code.startsWith("type_")) {
            for (JsonObject item : items.values()) {
                if (item.get("type").getAsString().equals(code.substring(5))) {
                    out.add(item);
                }
            }
        } else if (code.startsWith("episodes_")) {
            for (JsonObject item : items.values()) {
                if (item.has("show") && item.get("show").getAsString().equals(code.substring(9))) {
                    out.add(item);
                }
            }
        } else if (code.startsWith("related_") && items.containsKey(code.substring(8))) {
            JsonObject self = items.get(code.substring(8));
            if (self.has("show")) {
                self = items.get(self.get("show").getAsString());
            }
            List<JsonObject> others = new ArrayList<>();
            for (JsonObject item : items.values()) {
                if (item != self && item.get("type").getAsString().equals(self.get("type").getAsString())) {
                    (item.get("genre").equals(self.get("genre")) ? out : others).add(item);
                }
            }
            out.addAll(others);
        }
        if (filter != null) {
            List<JsonObject> kept = new ArrayList<>();
            for (JsonObject item : out) {
                boolean ok = true;
                for (Map.Entry<String, Set<String>> f : filter.entrySet()) {
                    ok &= item.has(f.getKey()) && f.getValue().contains(item.get(f.getKey()).getAsString().toLowerCase(Locale.ROOT));
                }
                if (ok) {
                    kept.add(item);
                }
            }
            out = kept;
        }
        return out;
    }

    /**
     * One page of a section: the cards after index offset (-1 = from the start), at most count of
     * them; lastIndex is the index of the last card sent, hasMoreData tells whether more follow.
     */
    JsonObject sectionData(String code, int offset, int count, Map<String, Set<String>> filter) {
        List<JsonObject> all = sectionItems(code, filter);
        String cardType = sections.containsKey(code) ? sections.get(code).get("cardType").getAsString() : null;
        int from = Math.max(0, offset + 1);
        int to = Math.min(all.size(), from + Math.max(0, count));
        JsonArray cards = new JsonArray();
        for (int i = from; i < to; i++) {
            cards.add(card(all.get(i), cardType));
        }
        JsonObject out = new JsonObject();
        out.addProperty("section", code);
        out.add("cards", cards);
        out.addProperty("lastIndex", to > from ? to - 1 : offset);
        out.addProperty("hasMoreData", to < all.size());
        return out;
    }

    /** "key:v1,v2;key2:v" as key to lower-case values; null when there is no filter. */
    static Map<String, Set<String>> parseFilter(String filter) {
        if (filter == null || filter.trim().isEmpty()) {
            return null;
        }
        Map<String, Set<String>> out = new HashMap<>();
        for (String part : filter.split(";")) {
            int colon = part.indexOf(':');
            if (colon > 0) {
                Set<String> values = new HashSet<>();
                for (String v : part.substring(colon + 1).split(",")) {
                    if (!v.trim().isEmpty()) {
                        values.add(v.trim().toLowerCase(Locale.ROOT));
                    }
                }
                out.put(part.substring(0, colon).trim(), values);
            }
        }
        return out.isEmpty() ? null : out;
    }

    private JsonObject card(JsonObject item, String cardType) {
        String code = item.get("code").getAsString();
        String type = item.get("type").getAsString();
        JsonObject display = new JsonObject();
        display.addProperty("title", item.get("title").getAsString());
        JsonArray markers = new JsonArray();
        String defaultType;
        if (type.equals("channel")) {
            defaultType = "live_poster";
            Programme now = programmes(item, System.currentTimeMillis(), System.currentTimeMillis()).get(0);
            display.addProperty("subtitle1", now.title);
            display.addProperty("subtitle2", item.get("genre").getAsString());
            display.addProperty("imageUrl", "channel," + code + ".png");
            markers.add(marker("badge", "LIVE"));
            markers.add(marker("special", "targetPlayerPage"));
        } else if (type.equals("show")) {
            defaultType = "sheet_poster";
            display.addProperty("subtitle1", item.get("episodes").getAsInt() + " episodes");
            display.addProperty("subtitle2", item.get("genre").getAsString());
            display.addProperty("imageUrl", "poster," + code + ".png");
        } else {
            defaultType = "content_poster";
            boolean episode = type.equals("episode");
            display.addProperty("subtitle1", episode ? items.get(item.get("show").getAsString()).get("title").getAsString() : item.get("genre").getAsString());
            display.addProperty("subtitle2", episode ? item.get("duration").getAsString() : item.get("year").getAsString());
            display.addProperty("imageUrl", "poster," + (episode ? item.get("show").getAsString() : code) + ".png");
            if (item.has("free")) {
                markers.add(marker("badge", "FREE"));
            }
        }
        // No parent (channel of a programme) in this catalogue: the keys are sent empty.
        display.addProperty("parentName", "");
        display.addProperty("parentIcon", "");
        display.add("markers", markers);
        JsonObject card = new JsonObject();
        card.addProperty("cardType", cardType != null ? cardType : defaultType);
        card.add("display", display);
        card.add("target", target(targetPath(item)));
        return card;
    }

    private static JsonObject marker(String type, String value) {
        JsonObject m = new JsonObject();
        m.addProperty("markerType", type);
        m.addProperty("value", value);
        if (type.equals("badge")) {
            // hex digits without '#': the search card puts the '#' in front
            m.addProperty("bgColor", "C62828");
            m.addProperty("textColor", "FFFFFF");
        }
        return m;
    }

    // ---- search ----

    private List<JsonObject> matches(String query) {
        List<JsonObject> first = new ArrayList<>();
        List<JsonObject> rest = new ArrayList<>();
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        if (!q.isEmpty()) {
            for (JsonObject item : items.values()) {
                String title = item.get("title").getAsString().toLowerCase(Locale.ROOT);
                if (!item.get("type").getAsString().equals("episode") && title.contains(q)) {
                    (title.startsWith(q) ? first : rest).add(item);
                }
            }
        }
        first.addAll(rest);
        return first;
    }

    JsonArray search(String query) {
        JsonArray out = new JsonArray();
        for (JsonObject item : matches(query)) {
            out.add(card(item, null));
        }
        return out;
    }

    JsonArray suggestions(String query) {
        JsonArray out = new JsonArray();
        for (JsonObject item : matches(query)) {
            if (out.size() < 8) {
                out.add(item.get("title").getAsString());
            }
        }
        return out;
    }

    // ---- TV guide ----

    private static final class Programme {
        String title;
        long start;
        long end;
    }

    private TimeZone zone() {
        String id = server.config("primaryTimeZone");
        return TimeZone.getTimeZone(id == null ? "UTC" : id);
    }

    private long dayStart(long time, int plusDays) {
        Calendar c = Calendar.getInstance(zone(), Locale.ENGLISH);
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, plusDays);
        return c.getTimeInMillis();
    }

    /**
     * The channel's programmes overlapping [from, to]. Each day is filled from midnight with slots of
     * 30 to 120 minutes chosen from the channel, the day and the slot number, so the schedule of a
     * day is the same on every call.
     */
    private List<Programme> programmes(JsonObject channel, long from, long to) {
        List<Programme> out = new ArrayList<>();
        JsonArray titles = channel.getAsJsonArray("programmes");
        String code = channel.get("code").getAsString();
        for (long day = dayStart(from, 0); day <= to; day = dayStart(day, 1)) {
            long next = dayStart(day, 1);
            long start = day;
            for (int slot = 0; start < next; slot++) {
                int h = Math.abs((code + day + slot).hashCode());
                Programme p = new Programme();
                p.start = start;
                p.end = Math.min(next, start + SLOT_MINUTES[h % SLOT_MINUTES.length] * 60000L);
                p.title = titles.get((h / SLOT_MINUTES.length) % titles.size()).getAsString();
                if (p.end > from && p.start <= to) {
                    out.add(p);
                }
                start = p.end;
            }
        }
        return out;
    }

    JsonObject guide(Long start, Long end, Map<String, Set<String>> filter, int page, int pageSize, boolean skipTabs) {
        long now = System.currentTimeMillis();
        long from = start != null ? start : dayStart(now, 0);
        long to = end != null ? end : dayStart(from, 1) - 1;
        JsonObject out = new JsonObject();
        out.addProperty("title", "TV Guide");
        if (!skipTabs) {
            SimpleDateFormat dayName = new SimpleDateFormat("EEEE", Locale.ENGLISH);
            SimpleDateFormat date = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
            dayName.setTimeZone(zone());
            date.setTimeZone(zone());
            JsonArray tabs = new JsonArray();
            int back = Integer.parseInt(server.config("catchupTvMaxDays"));
            for (int d = -back; d <= 3; d++) {
                long s = dayStart(now, d);
                JsonObject tab = new JsonObject();
                tab.addProperty("title", d == 0 ? "Today" : d == -1 ? "Yesterday" : d == 1 ? "Tomorrow" : dayName.format(new Date(s)));
                tab.addProperty("subtitle", date.format(new Date(s)));
                tab.addProperty("startTime", s);
                tab.addProperty("endTime", dayStart(now, d + 1) - 1);
                tab.addProperty("isSelected", from >= s && from < dayStart(now, d + 1));
                tabs.add(tab);
            }
            out.add("tabs", tabs);
        }
        List<JsonObject> channels = new ArrayList<>();
        for (JsonObject item : sectionItems("type_channel", filter)) {
            channels.add(item);
        }
        SimpleDateFormat clock = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        clock.setTimeZone(zone());
        JsonArray rows = new JsonArray();
        for (int i = Math.max(0, page) * pageSize; i < Math.min(channels.size(), (Math.max(0, page) + 1) * pageSize); i++) {
            JsonObject channel = channels.get(i);
            String path = targetPath(channel);
            JsonObject channelDisplay = new JsonObject();
            channelDisplay.addProperty("title", channel.get("title").getAsString());
            channelDisplay.addProperty("imageUrl", "channel," + channel.get("code").getAsString() + ".png");
            channelDisplay.add("markers", new JsonArray());
            JsonObject channelJson = new JsonObject();
            channelJson.add("display", channelDisplay);
            channelJson.add("target", target(path));
            JsonArray programs = new JsonArray();
            for (Programme p : programmes(channel, from, to)) {
                JsonObject display = new JsonObject();
                display.addProperty("title", p.title);
                display.addProperty("subtitle1", clock.format(new Date(p.start)) + " - " + clock.format(new Date(p.end)));
                display.addProperty("subtitle2", channel.get("title").getAsString());
                display.addProperty("imageUrl", "channel," + channel.get("code").getAsString() + ".png");
                JsonArray markers = new JsonArray();
                markers.add(marker("startTime", String.valueOf(p.start)));
                markers.add(marker("endTime", String.valueOf(p.end)));
                display.add("markers", markers);
                JsonObject program = new JsonObject();
                program.add("display", display);
                program.add("target", target(path));
                programs.add(program);
            }
            JsonObject row = new JsonObject();
            row.add("channel", channelJson);
            row.add("programs", programs);
            rows.add(row);
        }
        out.add("data", rows);
        return out;
    }

    // ---- stream and packages ----

    /** The stream answer; licenceUrl is null for streams in the clear. */
    JsonObject stream(JsonObject item, String baseUrl, String licenceUrl) {
        String code = item.get("code").getAsString();
        boolean live = item.get("type").getAsString().equals("channel");
        JsonObject keys = new JsonObject();
        JsonObject stream = new JsonObject();
        stream.addProperty("url", baseUrl + "stream/" + (live ? "live/" : "vod/") + code + ".m3u8");
        if (licenceUrl != null) {
            stream.addProperty("streamType", "widevine");
            keys.addProperty("licenseKey", licenceUrl);
        } else {
            stream.addProperty("streamType", "hls");
        }
        stream.add("streamKeys", keys);
        JsonArray streams = new JsonArray();
        streams.add(stream);
        JsonObject analytics = new JsonObject();
        analytics.addProperty("dataKey", code);
        JsonObject out = new JsonObject();
        out.add("streams", streams);
        out.add("analyticsInfo", analytics);
        return out;
    }

    /**
     * The HLS playlist of a stream URL ("live" or "vod", item code), or null. A VOD playlist holds
     * 10-second segments for the item's duration and ends; a live one is a window of three segments
     * that moves with the clock and never ends.
     */
    String playlist(String kind, String code) {
        JsonObject item = items.get(code);
        boolean live = item != null && item.get("type").getAsString().equals("channel");
        if (item == null || live != kind.equals("live")) {
            return null;
        }
        StringBuilder out = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n");
        long first = live ? System.currentTimeMillis() / 10000 : 0;
        long count = 3;
        if (!live) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?:(\\d+)h)?\\s*(?:(\\d+)m)?").matcher(item.get("duration").getAsString());
            m.matches();
            long minutes = (m.group(1) == null ? 0 : 60 * Long.parseLong(m.group(1))) + (m.group(2) == null ? 0 : Long.parseLong(m.group(2)));
            count = Math.max(1, minutes * 6);
        }
        out.append("#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
        for (long i = first; i < first + count; i++) {
            out.append("#EXTINF:10.0,\n").append(code).append('/').append(i).append(".ts\n");
        }
        return live ? out.toString() : out.append("#EXT-X-ENDLIST\n").toString();
    }

    /** Package content grouped by kind, each card marked isAllowedChannel for the user. */
    JsonArray packageContent(JsonArray codes, OttBackendServer.User user) {
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (JsonElement e : codes) {
            JsonObject item = items.get(e.getAsString());
            String kind = item.get("type").getAsString().equals("channel") ? "Channels"
                    : item.get("type").getAsString().equals("show") ? "Shows" : "Movies";
            if (!groups.containsKey(kind)) {
                groups.put(kind, new JsonArray());
            }
            JsonObject card = card(item, null);
            card.getAsJsonObject("display").getAsJsonArray("markers").add(marker("isAllowedChannel",
                    String.valueOf(server.entitled(user, item.get("packageCode").getAsString(), item.has("free")))));
            groups.get(kind).add(card);
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonArray> g : groups.entrySet()) {
            JsonObject content = new JsonObject();
            content.addProperty("dataType", g.getKey());
            content.addProperty("message", g.getValue().size() + " " + g.getKey());
            content.add("data", g.getValue());
            out.add(content);
        }
        return out;
    }
}

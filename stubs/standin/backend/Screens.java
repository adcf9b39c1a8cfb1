// Stand-in for the app's API server: builds each TalsaLia screen (tab bar, appearance, top bar, sections of rows) from the backend's state and handles the screen actions.
package standin.backend;

import static standin.backend.Ui.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import standin.backend.StandInBackend.Pick;
import standin.backend.StandInBackend.Reply;
import standin.backend.StandInBackend.Req;
import standin.backend.StandInBackend.Song;
import standin.backend.StandInBackend.Venue;

/** Screens and screen actions; called with the backend's lock held. */
final class Screens {
    private static final String[][] TIERS = {{"t1", "5", "199"}, {"t2", "12", "399"}, {"t3", "30", "799"}};
    private final StandInBackend b;

    Screens(StandInBackend b) { this.b = b; }

    Reply route(Req r) {
        switch (r.path) {
            case "v4/dj/init": return b.ok(init(r));
            case "v4/dj/venue": return b.ok(screen(venue(r)));
            case "v4/dj/queue": return b.ok(screen(queue(r)));
            case "v4/dj/account": return b.ok(screen(account(r)));
            case "v4/dj/more": return b.ok(screen(more()));
            case "v4/dj/search": return b.ok(screen(search(r)));
            case "v4/dj/artist": return b.ok(screen(artist(r)));
            case "v4/dj/settings": return b.ok(screen(settings(r)));
            case "v4/dj/player_tools": case "v4/remote/init": return b.ok(screen(playerTools()));
            case "v4/dj/menu": return b.ok(screen(menu()));
            case "v4/dj/about": return b.ok(screen(about()));
            case "v4/dj/venue_card": return b.ok(screen(venueCard()));
            case "v4/dj/diagnostics": return b.ok(screen(diagnostics()));
            case "v4/dj/venues_nearby": return b.ok(screen(nearby(r)));
            case "v4/payment/credits": return b.ok(screen(credits(r)));
            case "v4/venue/select": return selectVenue(r.i("venue_id", 0), "venue_selected");
            case "v4/venue/leave": b.venueId = 0; return selectVenue(0, "venue_left");
            case "v4/venue/qr_checkin": {
                int id = r.i("code", -1) > 0 ? r.i("code", -1) : parseInt(r.params.getOrDefault("code", "").replace("venue:", ""));
                if (b.venue(id) == null) return b.error(400, 20, "That code is not a venue code", "code " + r.p("code"));
                return selectVenue(id, "venue_qr_checkin");
            }
            case "v4/beacon/checkin": return checkin(r);
            case "v4/pick/add": return addPick(r);
            case "v4/pick/vote": return vote(r);
            case "v4/account/login": case "v4/account/provider_login": return login(r);
            case "v4/account/logout":
                b.token = null;
                return b.ok(b.logged(set(b.resp(o("should_clear_cache", true), null), "auth_token", "logout"), "logout", Map.of()));
            case "v4/account/settings": return settingsSave(r);
            case "v4/payment/purchase_credits": return purchase(r);
            case "v4/payment/tier": b.storage.put("credits_tier", r.p("tier")); return b.ok(b.resp(o("should_reload", true), null));
            case "v4/payment/clear_saved_card":
                b.savedCardType = null; b.savedCardLastFour = 0;
                return b.ok(b.resp(modal("Card removed", "Your saved card was removed."), null));
            case "v4/credits/promo": return promo(r);
            // ---- endpoints for the error paths and response flags ----
            case "v4/test/flaky":
                return b.ok(screen(page("flaky", "Flaky screen", a(textRow("flaky-ok", "row_t1", "Loaded after " + b.flakyFailures + " failed tries", null)))));
            case "v4/test/heal": b.failures.remove("v4/test/flaky"); return b.ok(b.resp(modal("Healed", "The flaky screen answers again."), null));
            case "v4/test/message_error":
                return b.error(400, 7, "Stand-in error for " + r.method + " /" + r.path + (r.params.isEmpty() ? "" : " " + r.params), "requested error");
            case "v4/test/expire": b.token = null; return b.error(401, 4, null, "session expired");
            case "v4/test/logout_token": b.token = null; return b.ok(set(b.resp(null, null), "auth_token", "logout"));
            case "v4/test/present": {
                String style = r.params.getOrDefault("style", "modal");
                JsonObject t = modal("Presented as " + style, "This answer asked to be shown as a " + style + ".");
                t.addProperty("presentation_style", style);
                return b.ok(b.resp(t, null));
            }
            case "v4/test/dismiss": return b.ok(b.resp(o("should_dismiss", true), null));
            case "v4/test/complete": {   // a screen whose on_completion tells the server it ran
                JsonObject t = page("complete", "Completion", a(textRow("complete-msg", "row_t1", "Completion runs after loading", null)));
                t.add("on_completion", set(post(act("api", "v4/test/echo", "what", "completion")), "hide_loading", true));
                return b.ok(screen(t));
            }
            case "v4/test/clear_cache": return b.ok(b.resp(o("should_clear_cache", true, "should_reload", true), null));
            case "v4/test/reload": {
                b.reloads++;
                JsonObject t = page("reload", "Auto reload", a(textRow("reloads", "row_t1", "Loaded " + b.reloads + " times", "Reloads every 5 seconds")));
                t.add("reload", o("reload_time", 5));
                return b.ok(screen(t));
            }
            case "v4/test/modal": { // an auto-reloading modal that tells the server when it closes
                b.reloads++;
                JsonObject t = page("modal-reload", "Reloading modal", a(textRow("modal-reloads", "row_t1", "Loaded " + b.reloads + " times", null)));
                set(t, "reload", o("reload_time", 5), "on_completion", post(act("api", "v4/test/echo", "closed", "modal-reload")));
                return b.ok(screen(t));
            }
            case "v4/test/echo": {
                JsonArray rows = a();
                for (Map.Entry<String, String> e : r.params.entrySet()) {
                    b.storage.put("echo:" + e.getKey(), e.getValue());
                    rows.add(textRow("echo-" + e.getKey(), "row_t1", e.getKey() + " = " + e.getValue(), null));
                }
                JsonObject t = modal("Server received", r.params.isEmpty() ? "No parameters" : r.params.size() + " parameters");
                t.getAsJsonArray("sections").add(section(rows));
                return b.ok(b.logged(b.resp(t, null), "echo", r.params));
            }
            default: return b.error(404, 404, null, "no endpoint /" + r.path);
        }
    }

    // ---- frame -----------------------------------------------------------------------------

    JsonObject screen(JsonObject talsalia) { return b.resp(talsalia, null); }

    JsonObject page(String breadcrumb, String title, JsonArray... sections) {
        JsonArray secs = new JsonArray();
        for (JsonArray rows : sections) secs.add(section(rows));
        return o("sections", secs, "breadcrumb", breadcrumb, "top_bar", set(row("default", "top-" + breadcrumb, "row_t1"), "txt1", txt(title, "title", "center")));
    }

    /** A small screen for modal answers: title, message and a Done button that closes and refreshes. */
    JsonObject modal(String title, String message) {
        return page("modal", title, a(textRow("modal-msg", "row_t1", message, null), buttonRow("modal-done", "Done", act("refresh", null))));
    }

    boolean inVenue() { return b.venue(b.venueId) != null; }

    int tabIndex(String tab) {
        List<String> tabs = inVenue() ? List.of("venue", "queue", "account", "more") : List.of("venue", "account", "more");
        return tabs.indexOf(tab);
    }

    JsonObject tabBar() {
        JsonArray tabs = a(tab(inVenue() ? "Venue" : "Venues", "icon_home", "v4/dj/venue"));
        if (inVenue()) tabs.add(tab("Queue", "icon_queue", "v4/dj/queue"));
        tabs.add(tab("Account", "icon_profile", "v4/dj/account"));
        tabs.add(tab("More", "icon_more", "v4/dj/more"));
        return o("tabs", tabs, "starting_index", 0);
    }

    private JsonObject tab(String label, String icon, String path) {
        return o("icon", icon(icon), "label", label, "action", act("push", path));
    }

    /** Themes by name; the accent follows the venue. */
    String accent() { return new String[]{"#FF6D00", "#00B0FF", "#00C853", "#D500F9"}[Math.max(0, b.venueId) % 4]; }

    JsonObject appearance() {
        String accent = accent();
        JsonObject main = theme("#121212", "#FFFFFF", accent, "#263445", "#8A8A8A", "#FFFFFF", "#B3B3B3", "#333333", "#1E1E1E");
        return o("main_theme", main, "alt_theme", theme("#1E1E1E", "#FFFFFF", accent, "#263445", "#8A8A8A", "#FFFFFF", "#CCCCCC", "#444444", "#2A2A2A"),
                "highlight_theme", theme(accent, "#000000", "#FFFFFF", "#FFFFFF", "#555555", "#000000", "#222222", "#000000", "#FFFFFF"),
                "nav_theme", theme("#000000", "#FFFFFF", accent, accent, "#8A8A8A", "#FFFFFF", "#B3B3B3", "#333333", "#111111"),
                "tab_theme", theme("#000000", accent, accent, accent, "#8A8A8A", "#FFFFFF", "#B3B3B3", "#333333", "#111111"));
    }

    JsonObject init(Req r) {
        Venue v = b.venue(b.venueId);
        JsonObject t = page("init", "DJ", a(
                textRow("welcome", "row_t1", b.signedIn(r) ? "Welcome back, " + b.firstName : "Welcome",
                        v != null ? "You're at " + v.name : "Pick a venue to start"),
                buttonRow("init-go", v != null ? "Open the queue" : "Find a venue",
                        set(act("push", v != null ? "v4/dj/queue" : "v4/dj/venue"), "tab_index", v != null ? tabIndex("queue") : tabIndex("venue")))));
        set(t, "tab_bar", tabBar(), "appearance", appearance());
        return b.logged(set(screen(t), "venue_id", b.venueId), "app_open", Map.of("tabs", String.valueOf(tabBar().getAsJsonArray("tabs").size())));
    }

    // ---- venue -----------------------------------------------------------------------------

    JsonObject venue(Req r) {
        Venue v = b.venue(b.venueId);
        if (v == null) {
            JsonArray list = a(set(row("map", "venue-map", null), "attributes", o("venues", venuesJson())));
            for (Venue each : b.venues) list.add(venueRow(each, each.city + " · " + b.venueQueue(each.id).size() + " in queue"));
            list.add(buttonRow("scan-venue", "Scan a venue code", vp(post(act("api", "v4/venue/qr_checkin")), "code", "qr_code", false)));
            list.add(buttonRow("nearby", "Venues near me",
                    vp(vp(act("push", "v4/dj/venues_nearby"), "lat", "system_latitude", false), "lon", "system_longitude", false)));
            return page("venues", "Venues", list);
        }
        List<Pick> q = b.venueQueue(v.id);
        JsonArray rows = a(set(row("blurred_header", "venue-header", null), "img1", img(v.imageId, null),
                        "txt1", txt(v.name, "headline", "center"), "txt2", txt(v.city + " · " + q.size() + " in queue"), "attributes", o("show_blur", true)),
                stats("venue-stats", q.size(), "In queue", b.credits, "Credits", myPicks(v.id), "My picks"));
        if (b.nowPlaying != null && b.nowPlaying.venueId == v.id) {
            rows.add(pickRow("now_playing", b.nowPlaying, r));
            int left = Math.max(0, b.nowPlaying.song.seconds - (int) ((System.currentTimeMillis() - b.nowPlayingSince) / 1000));
            rows.add(set(row("progress", "now-progress", null), "attributes",
                    o("duration", b.nowPlaying.song.seconds, "seconds_remaining", left, "track_color", "#8A8A8A", "progress_color", accent())));
        }
        JsonArray deck = a();
        for (Pick p : q.subList(0, Math.min(5, q.size())))
            deck.add(set(row("default", "deck-" + p.id, "card_i1t1t2_on_deck"), "img1", img(300 + p.song.id, null), "txt1", txt(p.song.name),
                    "txt2", txt(p.song.artist), "action", set(act("push", "v4/dj/queue"), "tab_index", tabIndex("queue"))));
        rows.add(set(row("on_deck", "on-deck", null), "attributes", section(deck)));
        rows.add(buttonRow("search", "Pick a song", set(act("push_search", "v4/dj/search", "venue_id", "" + v.id),
                "attributes", o("search_hint", "Song or artist", "title", "Pick a song"))));
        boolean playing = b.playerStatus == 1 && b.playerVenue == v.id;
        rows.add(set(row("player_button", "player-button", null), "txt1", txt(playing ? "Player running here" : "Play music on this device"),
                "attributes", o("id", "player-button", "idVenue", String.valueOf(v.id), "style", playing ? "selected" : "highlighted")));
        rows.add(set(row("volume_control", "venue-volume", null), "attributes", o("loudness", b.playerVolume, "venue_id", v.id),
                "action", set(vp(post(act("api", "v4/player/volume", "venue_id", "" + v.id)), "loudness", "loudness", false), "hide_loading", true)));
        rows.add(set(row("playlist_override", "override", null), "txt1", txt(b.overrideMinutes > 0 ? "House playlist for " + b.overrideMinutes + " min" : "Play the house playlist"),
                "attributes", o("override_action", post(act("api", "v4/player/override", "venue_id", "" + v.id)), "duration_param_name", "minutes")));
        rows.add(buttonRow("leave", "Leave " + v.name, post(act("api", "v4/venue/leave"))));
        return page("venue", v.name, rows);
    }

    JsonObject venueRow(Venue v, String line2) {
        return set(row("default", "venue-" + v.id, "row_i1_t1t2_i2"), "img1", img(v.imageId, "circle"), "txt1", txt(v.name), "txt2", txt(line2),
                "img2", icon("icon_forward"), "action", post(act("api", "v4/venue/select", "venue_id", "" + v.id)));
    }

    JsonArray venuesJson() {
        JsonArray list = a();
        for (Venue v : b.venues) list.add(b.venueJson(v));
        return list;
    }

    JsonObject nearby(Req r) {
        String lat = r.p("lat"), lon = r.p("lon");
        if (lat == null || lon == null || lat.isEmpty() || lon.isEmpty())
            return page("nearby", "Near me", a(textRow("no-location", "row_t1", "Location unavailable", "Showing no distances")));
        double la = Double.parseDouble(lat), lo = Double.parseDouble(lon);
        List<Venue> sorted = new ArrayList<>(b.venues);
        sorted.sort((x, y) -> Double.compare(km(x, la, lo), km(y, la, lo)));
        JsonArray rows = a();
        for (Venue v : sorted) rows.add(venueRow(v, String.format(Locale.ROOT, "%.1f km", km(v, la, lo))));
        return page("nearby", "Near me", rows);
    }

    static double km(Venue v, double lat, double lon) {
        double dLat = Math.toRadians(v.lat - lat), dLon = Math.toRadians(v.lon - lon);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(v.lat)) * Math.pow(Math.sin(dLon / 2), 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }

    Reply selectVenue(int id, String event) {
        if (id != 0 && b.venue(id) == null) return b.error(400, 21, "That venue is not available", "venue " + id);
        b.venueId = id;
        JsonObject t = o("tab_bar", tabBar(), "appearance", appearance(), "should_dismiss", true);
        return b.ok(b.logged(set(b.resp(t, null), "venue_id", id), event, Map.of("venue_id", "" + id)));
    }

    /** POST (the beacon service's probe) answers with a tab bar and leaves the venue; GET (the broadcast action run by the screen) checks in. */
    Reply checkin(Req r) {
        for (String[] beacon : b.beacons) {
            if (beacon[0].equals(r.p("major_id")) && beacon[1].equals(r.p("minor_id"))) {
                int id = Integer.parseInt(beacon[2]);
                if (!"POST".equals(r.method)) return selectVenue(id, "beacon_checkin");
                JsonObject t = page("beacon", "Nearby", a(textRow("beacon-found", "row_t1", "You're near " + b.venue(id).name, null)));
                return b.ok(screen(set(t, "tab_bar", tabBar())));
            }
        }
        return b.error(404, 22, null, "unknown beacon " + r.p("major_id") + "/" + r.p("minor_id"));
    }

    // ---- queue and picks -------------------------------------------------------------------

    JsonObject queue(Req r) {
        Venue v = b.venue(b.venueId);
        if (v == null) return page("queue", "Queue", a(textRow("no-venue", "row_t1", "Choose a venue first", null),
                buttonRow("go-venues", "Venues", set(act("push", "v4/dj/venue"), "tab_index", tabIndex("venue")))));
        List<Pick> q = b.venueQueue(v.id);
        JsonArray rows = a();
        if (b.nowPlaying != null && b.nowPlaying.venueId == v.id) rows.add(pickRow("now_playing", b.nowPlaying, r));
        for (Pick p : q) rows.add(pickRow("pick", p, r));
        if (q.isEmpty()) {
            rows.add(textRow("queue-empty", "row_t1", "The queue is empty", "Pick the next song"));
        } else {
            Pick top = q.get(0);
            rows.add(set(row("interactions", "votes-" + top.id, null), "txt1", txt("Votes on " + top.song.name),
                    "attributes", o("upvotes", voters(top.up, top.myVote == 1), "downvotes", voters(top.down, top.myVote == -1))));
        }
        rows.add(set(row("default", "queue-tools", "row_b1_b2"), "btn1", btn("Refresh", "outline", act("refresh", null)),
                "btn2", btn("Pick a song", "solid", set(act("push_search", "v4/dj/search", "venue_id", "" + v.id), "attributes", o("search_hint", "Song or artist")))));
        JsonObject t = page("queue", "Queue · " + v.name, rows);
        t.add("reload", o("reload_time", 30));
        return t;
    }

    private JsonArray voters(int count, boolean includeMe) {
        JsonArray list = a();
        for (int i = 0; i < count; i++) list.add(o("user", b.userJson(includeMe && i == 0 ? StandInBackend.USER_ID : 20 + i), "type", 1));
        return list;
    }

    JsonObject pickRow(String type, Pick p, Req r) {
        String label = p.type == 1 ? "Priority" : p.type == 3 ? "Shuffle" : "Pick";
        JsonObject attrs = o("pick_id", p.id, "user_id", p.userId, "pick_type", p.type);
        if (type.equals("pick")) set(attrs, "btn3", voteButton(p, 1), "btn4", voteButton(p, -1));
        else set(attrs, "btn3", btn("Skip", "outline", act("player", null, "venue_id", "" + p.venueId)), "btn4", null);
        if (!type.equals("pick")) method(attrs.getAsJsonObject("btn3").getAsJsonObject("action"), "skip");
        return set(row(type, type + "-" + p.id, null), "img1", img(300 + p.song.id, null), "txt1", txt(p.song.name),
                "txt2", txt(p.song.artist + " · ▲" + p.up + " ▼" + p.down), "txt3", txt(type.equals("now_playing") ? "Now playing" : label),
                "attributes", attrs);
    }

    private JsonObject voteButton(Pick p, int dir) {
        String icon = dir > 0 ? "icon_thumbs_up" : "icon_thumbs_down";
        JsonObject vote = set(post(act("api", "v4/pick/vote", "pick_id", "" + p.id, "vote", dir > 0 ? "up" : "down")), "hide_loading", true);
        JsonObject undo = set(post(act("api", "v4/pick/vote", "pick_id", "" + p.id, "vote", "none")), "hide_loading", true);
        return o("img_name", icon, "style", "default", "tint_color", "#B3B3B3", "is_on", p.myVote == dir, "action", vote,
                "accessibility_description", dir > 0 ? "Vote up" : "Vote down",
                "on_state", o("style", "highlighted", "tint_color", accent(), "bg_color", "#1E1E1E", "font", "bold",
                        "text", "", "img_name", icon, "action", undo));
    }

    int myPicks(int venue) {
        int n = 0;
        for (Pick p : b.queue) if (p.venueId == venue && p.userId == StandInBackend.USER_ID) n++;
        return n;
    }

    JsonObject search(Req r) {
        String query = r.params.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
        JsonArray rows = a();
        for (Song s : b.songs) {
            if (!query.isEmpty() && !(s.name + " " + s.artist).toLowerCase(Locale.ROOT).contains(query)) continue;
            boolean queued = false;
            for (Pick p : b.venueQueue(b.venueId)) queued |= p.song.id == s.id;
            rows.add(set(row("default", "song-" + s.id, "row_i1_t1t2_i2"), "img1", img(300 + s.id, null), "txt1", txt(s.name),
                    "txt2", txt(s.artist + (queued ? " · in the queue" : "")), "img2", icon("icon_add_button"),
                    "action", post(act("api", "v4/pick/add", "song_id", "" + s.id, "venue_id", "" + b.venueId))));
        }
        if (rows.size() == 0) rows.add(textRow("no-results", "row_t1", "No songs match \"" + query + "\"", null));
        return page("search", query.isEmpty() ? "All songs" : "Results for " + query, rows);
    }

    Reply addPick(Req r) {
        if (!b.signedIn(r)) return b.error(400, 30, "Sign in to pick songs", "not signed in");
        int venue = r.i("venue_id", b.venueId) > 0 ? r.i("venue_id", b.venueId) : b.venueId;
        Song s = b.song(r.i("song_id", 0));
        if (b.venue(venue) == null) return b.error(400, 31, "Choose a venue first", "no venue");
        if (s == null) return b.error(400, 32, "That song is not available", "song " + r.p("song_id"));
        for (Pick p : b.venueQueue(venue)) if (p.song.id == s.id) return b.error(400, 33, s.name + " is already in the queue", "duplicate");
        if (b.credits < 1) return b.error(400, 34, "You need a credit to pick a song", "no credits");
        b.credits--; b.djScore += 5; b.picksMade++;
        b.queue.add(new Pick(b.nextPickId++, s, venue, StandInBackend.USER_ID, 2));
        JsonObject t = o("should_reload", true, "on_completion", act("pop", null));
        return b.ok(b.logged(b.resp(t, o("credits", b.credits)), "pick_added", Map.of("song", s.name, "credits", "" + b.credits)));
    }

    Reply vote(Req r) {
        if (!b.signedIn(r)) return b.error(400, 40, "Sign in to vote", "not signed in");
        Pick p = b.pick(Long.parseLong(r.params.getOrDefault("pick_id", "0")));
        if (p == null) return b.error(400, 41, "That pick has already played", "pick " + r.p("pick_id"));
        String v = r.params.getOrDefault("vote", "none");
        int dir = v.equals("up") ? 1 : v.equals("down") ? -1 : 0;
        if (p.myVote == 1) p.up--; else if (p.myVote == -1) p.down--;
        if (dir == 1) p.up++; else if (dir == -1) p.down++;
        p.myVote = dir;
        return b.ok(b.logged(b.resp(o("should_reload", true), o("pick_id", p.id, "votes_positive", p.up, "votes_negative", p.down)),
                "vote", Map.of("pick_id", "" + p.id, "vote", v)));
    }

    // ---- account ---------------------------------------------------------------------------

    JsonObject account(Req r) {
        if (!b.signedIn(r)) {
            return page("account", "Sign in", a(
                    textEntry("email", "Email", "email", "email", ""), textEntry("password", "Password", "password", "password", ""),
                    buttonRow("sign-in", "Sign in", vp(vp(post(act("api", "v4/account/login")), "email", "email", false), "password", "password", false)),
                    set(row("facebook_button", "facebook", null), "txt1", txt("Continue with Facebook"), "attributes", o("id", "facebook", "style", "solid")),
                    buttonRow("fb-token", "Sign in with Facebook", vp(post(act("api", "v4/account/provider_login", "provider", "facebook")), "facebook_token", "facebook_token", false)),
                    buttonRow("code-login", "Sign in with a code", vp(post(act("api", "v4/account/provider_login", "provider", "code")), "login_code", "qr_code", false))));
        }
        float level = (b.djScore % 25) / 25f;
        Venue v = b.venue(b.venueId);
        return page("account", b.firstName + " " + b.lastName, a(
                set(row("profile_header", "profile", null), "img1", img(b.imageId, "circle"), "txt1", txt(b.firstName + " " + b.lastName),
                        "txt2", txt(b.email), "attributes", o("percent", level, "progress_color", accent(), "track_color", "#8A8A8A")),
                stats("account-stats", b.credits, "Credits", b.picksMade, "Picks", b.djScore, "DJ score"),
                set(row("progress_image", "level", null), "img1", img(b.imageId, "circle"), "txt1", txt("Level " + (b.djScore / 25 + 1)),
                        "attributes", o("percent", level, "progress_color", accent(), "track_color", "#8A8A8A")),
                set(textRow("photo", "row_i1_t1t2_i2", "Change photo", "Upload a new profile picture"), "img1", icon("icon_camera"), "action", act("image_upload", null)),
                set(textRow("buy", "row_i1_t1t2_i2", "Buy credits", "You have " + b.credits), "img1", icon("icon_credits"),
                        "action", vp(act("push", "v4/payment/credits"), "client_pay", "client_pay", false)),
                set(textRow("invite", "row_i1_t1t2_i2", "Invite friends", null), "img1", icon("icon_social"), "action", set(act("share", null),
                        "attributes", o("text", "Pick the music with me" + (v != null ? " at " + v.name : ""), "url", b.url() + "web/invite?u=" + StandInBackend.USER_ID,
                                "image_url", b.url() + "img/300/0/" + b.imageId + ".png"))),
                set(row("toggle", "notifications", "row_t1"), "txt1", txt("Notifications"), "attributes", o("bSelected", b.notifications,
                        "aActionToggleOn", post(act("api", "v4/account/settings", "notifications", "1")),
                        "aActionToggleOff", post(act("api", "v4/account/settings", "notifications", "0")), "sStyle", "switch")),
                set(textRow("settings", "row_i1_t1t2_i2", "Settings", null), "img1", icon("icon_gear"), "action", act("push", "v4/dj/settings")),
                buttonRow("logout", "Log out", post(act("api", "v4/account/logout")))));
    }

    JsonObject textEntry(String id, String label, String storageKey, String inputType, String text) {
        return set(row("text_entry", id, null), "attributes", o("placeholder", label, "label", label, "input_type", inputType, "text", text,
                "variable_param", o("api_key", storageKey, "storage_key", storageKey, "is_global", false)));
    }

    JsonObject stats(String id, Object s1, String l1, Object s2, String l2, Object s3, String l3) {
        return set(row("stats", id, null), "attributes", o("stat1", "" + s1, "label1", l1, "stat2", "" + s2, "label2", l2,
                "stat3", "" + s3, "label3", l3, "cell_bg_color", "#1E1E1E"));
    }

    Reply login(Req r) {
        boolean password = r.path.endsWith("/login");
        String secret = password ? r.p("password") : firstNonEmpty(r.p("facebook_token"), r.p("login_code"), r.p("token"));
        if (password && (r.p("email") == null || !r.p("email").contains("@") || secret == null || secret.length() < 4))
            return b.error(400, 50, "Check your email and password", "bad credentials");
        if (secret == null || secret.isEmpty()) return b.error(400, 51, "Sign-in was cancelled", "no provider token");
        if (password) b.email = r.p("email");
        b.newSessionToken();
        JsonObject t = o("should_reload", true, "should_dismiss", true, "tab_bar", tabBar());
        return b.ok(b.logged(set(b.resp(t, null), "auth_token", b.token), "login",
                Map.of("method", password ? "password" : r.params.getOrDefault("provider", "provider"))));
    }

    JsonObject settings(Req r) {
        String quality = b.storage.getOrDefault("setting:audio_quality", "standard");
        boolean explicit = "1".equals(b.storage.get("setting:explicit_filter"));
        JsonObject save = vp(vp(post(act("api", "v4/account/settings")), "first_name", "display_name", false), "audio_quality", "audio_quality", true);
        JsonObject name = textEntry("display-name", "Display name", "display_name", "text", b.firstName);
        name.add("action", save);
        return page("settings", "Settings", a(name,
                radio("quality-standard", "Standard audio", "audio_quality", "standard", quality.equals("standard")),
                radio("quality-high", "High audio", "audio_quality", "high", quality.equals("high")),
                set(row("toggle", "explicit", "row_t1"), "txt1", txt("Filter explicit songs"), "attributes", o("bSelected", explicit, "sStyle", "button",
                        "aActionToggleOn", post(act("api", "v4/account/settings", "explicit_filter", "1")),
                        "aActionToggleOff", post(act("api", "v4/account/settings", "explicit_filter", "0")))),
                buttonRow("save", "Save", save),
                buttonRow("back", "Back to More", act("pop", "v4/dj/more"))));
    }

    JsonObject radio(String id, String text, String group, String value, boolean selected) {
        return set(row("radio_group", id, "row_b1"), "btn1", choice(text, null), "attributes",
                o("is_selected", selected, "parameters", a(o("row_value", value, "group_key", group, "is_global", true))));
    }

    /** A radio row's button: outlined, filled with the venue's accent while it is the chosen one. */
    JsonObject choice(String text, JsonObject action) {
        return set(btn(text, "outline", action), "on_state", o("style", "selected", "tint_color", "#FFFFFF", "bg_color", accent(),
                "font", "bold", "text", text, "action", action));
    }

    Reply settingsSave(Req r) {
        if (!b.signedIn(r)) return b.error(401, 4, null, "not signed in");
        for (Map.Entry<String, String> e : r.params.entrySet()) b.storage.put("setting:" + e.getKey(), e.getValue());
        if (r.p("notifications") != null) b.notifications = "1".equals(r.p("notifications"));
        boolean named = r.p("first_name") != null && !r.p("first_name").isEmpty();
        if (named) b.firstName = r.p("first_name");
        JsonObject t = o("should_reload", named, "on_completion", named ? act("pop", null) : null);
        return b.ok(b.logged(b.resp(t, null), "settings_saved", r.params));
    }

    // ---- credits ---------------------------------------------------------------------------

    JsonObject credits(Req r) {
        boolean googlePay = "1".equals(r.p("client_pay"));
        JsonArray rows = a(textRow("balance", "row_t1", "You have " + b.credits + " credits", googlePay ? "Google Pay available" : "Pay by card"));
        String[] chosen = TIERS[1];   // the tier last chosen on this screen (v4/payment/tier), else t2
        for (String[] t : TIERS) if (t[0].equals(b.storage.get("credits_tier"))) chosen = t;
        for (String[] t : TIERS) {
            rows.add(set(row("radio_group", "tier-" + t[0], "row_b1"), "btn1", choice(t[1] + " credits · $" + t[2].charAt(0) + "." + t[2].substring(1),
                            set(post(act("api", "v4/payment/tier", "tier", t[0])), "hide_loading", true)),
                    "attributes", o("is_selected", t == chosen, "parameters", a(o("row_value", t[0], "group_key", "credits_tier", "is_global", false),
                            o("row_value", t[2], "group_key", "cent_cost", "is_global", false), o("row_value", t[1], "group_key", "quantity", "is_global", false)))));
        }
        JsonObject pay = o("tier", chosen[0], "cent_cost", Integer.parseInt(chosen[2]), "quantity", Integer.parseInt(chosen[1]),
                "card_type", b.savedCardType, "last_four", b.savedCardType == null ? null : b.savedCardLastFour);
        if (googlePay) rows.add(set(row("client_pay", "client-pay", null), "attributes", pay));
        rows.add(set(row("purchase", "purchase", null), "attributes", pay));
        if (!googlePay) rows.add(set(row("client_pay", "client-pay", null), "attributes", pay));
        rows.add(textEntry("promo", "Promo code", "promo_code", "text", ""));
        rows.add(buttonRow("redeem", "Redeem code", vp(post(act("api", "v4/credits/promo")), "code", "promo_code", false)));
        JsonArray offers = a();
        for (String[] t : TIERS)
            offers.add(set(row("image", "offer-" + t[0], null), "img1", img(700 + Integer.parseInt(t[1]), null), "txt1", txt(t[1] + " credits"),
                    "attributes", o("aspectRatio", 2.0)));
        rows.add(set(row("indicator_pager", "offers", null), "attributes", o("rows", offers, "on_color", accent(), "off_color", "#8A8A8A")));
        return page("credits", "Credits", rows);
    }

    Reply purchase(Req r) {
        if (!b.signedIn(r)) return b.error(400, 60, "Sign in to buy credits", "not signed in");
        String token = r.p("token");
        if (token == null || token.isEmpty()) return b.error(400, 61, "A payment token is required", "missing token");
        String[] tier = null;
        for (String[] t : TIERS) if (t[0].equals(r.p("tier"))) tier = t;
        if (tier == null) return b.error(400, 62, "That credit pack is not offered", "tier " + r.p("tier"));
        int add = Integer.parseInt(tier[1]);
        b.credits += add;
        if ("true".equals(r.p("should_save"))) {
            String digits = token.replaceAll("\\D", "");
            b.savedCardLastFour = digits.length() >= 4 ? Integer.parseInt(digits.substring(digits.length() - 4)) : 4242;
            b.savedCardType = token.toLowerCase(Locale.ROOT).contains("master") ? "mastercard" : "visa";
        }
        JsonObject t = modal("Thank you", add + " credits added. You now have " + b.credits + ".");
        t.addProperty("should_reload", true);
        Map<String, String> props = new LinkedHashMap<>();
        props.put("tier", tier[0]); props.put("cents", tier[2]); props.put("payment_type", r.params.getOrDefault("payment_type", "card"));
        return b.ok(b.logged(b.resp(t, o("credits", b.credits)), "purchase", props));
    }

    Reply promo(Req r) {
        String code = r.params.getOrDefault("code", "").trim().toUpperCase(Locale.ROOT);
        int add = code.matches("FREE\\d{1,2}") ? Integer.parseInt(code.substring(4)) : 0;
        if (add == 0 || b.storage.containsKey("redeemed:" + code)) return b.error(400, 63, "Code " + code + " is not valid", "promo");
        b.storage.put("redeemed:" + code, "1");
        b.credits += add;
        JsonObject t = modal("Code redeemed", add + " credits added. You now have " + b.credits + ".");
        set(t, "presentation_style", "modal", "should_reload", true);
        return b.ok(b.logged(b.resp(t, o("credits", b.credits)), "promo_redeemed", Map.of("code", code)));
    }

    // ---- more ------------------------------------------------------------------------------

    JsonObject more() {
        String artist = b.songs.get(0).artist;
        Venue v = b.venue(b.venueId);
        return page("more", "More", a(
                nav("artist", "Artist spotlight", artist, "icon_music", act("push", "v4/dj/artist", "artist", artist)),
                nav("settings", "Settings", null, "icon_gear", act("push", "v4/dj/settings")),
                nav("player", "Player & devices", null, "icon_player", act("push", "v4/dj/player_tools")),
                nav("menu", "Quick menu", null, "icon_menu", act("menu", "v4/dj/menu")),
                nav("about", "About", null, "icon_info", set(act("modal", "v4/dj/about"), "talsalia_data", about())),
                nav("venue-card", "Venue card", v != null ? v.name : "No venue", "icon_home",
                        set(act("push", "v4/dj/venue_card"), "talsalia_data", venueCard())),
                nav("app-link", "Open the first tab", "App link", "icon_link", set(act("link", null), "links", a("rqbt://main/tab?id=0"))),
                nav("help", "Help", "Web page", "icon_help", set(act("link", null), "links", a(b.url() + "web/help"))),
                set(row("default", "shortcuts", "row_i1_t1t2_t3_b1"), "img1", set(icon("icon_queue"), "action", set(act("push", "v4/dj/queue"), "tab_index", tabIndex("queue"))),
                        "txt1", set(txt("Shortcuts"), "action", act("push", "v4/dj/artist", "artist", artist)), "txt2", txt("Tap the text for the artist"),
                        "txt3", txt("or the icon for the queue"), "btn1", btn("Search", "outline", act("push_search", "v4/dj/search", "venue_id", "" + b.venueId))),
                nav("diagnostics", "Diagnostics", "Error paths and flags", "icon_error", act("push", "v4/dj/diagnostics"))));
    }

    JsonObject venueCard() {
        Venue v = b.venue(b.venueId);
        return page("venue-card", v != null ? v.name : "No venue",
                a(textRow("card", "row_t1", v != null ? v.city + " · " + b.venueQueue(v.id).size() + " in queue" : "Not checked in", null)));
    }

    JsonObject nav(String id, String title, String subtitle, String icon, JsonObject action) {
        return set(textRow(id, "row_i1_t1t2_i2", title, subtitle), "img1", icon(icon), "img2", icon("icon_forward"), "action", action);
    }

    JsonObject about() {
        return page("about", "About", a(textRow("about-text", "row_t1", "DJ stand-in server", b.venues.size() + " venues · " + b.songs.size() + " songs"),
                buttonRow("about-close", "Close", post(act("api", "v4/test/dismiss")))));
    }

    JsonObject menu() {
        return page("menu", "Quick menu", a(
                buttonRow("menu-refresh", "Refresh this screen", act("refresh", null)),
                buttonRow("menu-queue", "Open the queue", set(act("push", inVenue() ? "v4/dj/queue" : "v4/dj/venue"), "tab_index", inVenue() ? tabIndex("queue") : 0)),
                buttonRow("menu-close", "Close", post(act("api", "v4/test/dismiss")))));
    }

    JsonObject artist(Req r) {
        String name = r.params.getOrDefault("artist", b.songs.get(0).artist);
        List<Song> songs = new ArrayList<>();
        for (Song s : b.songs) if (s.artist.equalsIgnoreCase(name)) songs.add(s);
        if (songs.isEmpty()) return page("artist", name, a(textRow("no-artist", "row_t1", "No songs by " + name, null)));
        boolean following = "1".equals(b.storage.get("setting:follow_" + name));
        JsonObject follow = o("text", "Follow", "style", "outline", "is_on", following,
                "action", post(act("api", "v4/account/settings", "follow_" + name, "1")),
                "on_state", o("style", "selected", "tint_color", accent(), "bg_color", "#1E1E1E", "font", "bold", "text", "Following",
                        "action", post(act("api", "v4/account/settings", "follow_" + name, "0"))));
        JsonArray cards = a(), pages = a();
        for (Song s : songs) {
            cards.add(set(row("default", "card-" + s.id, "card_i1t1t2"), "img1", img(300 + s.id, null), "txt1", txt(s.name), "txt2", txt(s.seconds / 60 + ":" + String.format("%02d", s.seconds % 60)),
                    "action", post(act("api", "v4/pick/add", "song_id", "" + s.id, "venue_id", "" + b.venueId))));
            pages.add(set(row("default", "page-" + s.id, "page_i1t1"), "img1", img(300 + s.id, null), "txt1", txt(s.name)));
        }
        return page("artist", name, a(
                set(row("artist_page", "artist-" + name, null), "img1", img(200 + songs.get(0).id, "circle"), "txt1", txt(name), "txt2", txt(songs.size() + " songs"),
                        "attributes", o("btn3", follow)),
                set(row("image", "artist-image", null), "img1", img(300 + songs.get(0).id, null), "attributes", o("aspectRatio", 1.78)),
                set(row("horizontal", "artist-songs", null), "attributes", section(cards)),
                set(row("view_pager", "artist-pages", null), "attributes", section(pages)),
                buttonRow("artist-back", "Back to More", act("pop", "v4/dj/more"))));
    }

    JsonObject playerTools() {
        String v = "" + (b.venueId > 0 ? b.venueId : b.venues.get(0).id), host = b.brightsignHost;
        String status = b.playerStatus == 1 ? "started" : b.playerStatus == 3 ? "stopped" : "idle";
        return page("player", "Player & devices", a(
                textRow("player-status", "row_t1", "Player " + status + " · volume " + b.playerVolume,
                        (b.nowPlaying != null ? "Now playing " + b.nowPlaying.song.name : "Nothing playing") + " · " + b.healthReports.size() + " health reports · " + b.skips + " skips"),
                set(row("default", "player-controls", "row_b1_b2"), "btn1", btn("Play", "solid", method(act("player", null, "venue_id", v), "play")),
                        "btn2", btn("Stop", "outline", method(act("player", null, "venue_id", v), "stop"))),
                buttonRow("player-skip", "Skip song", method(act("player", null, "venue_id", v), "skip")),
                buttonRow("remote-skip", "Skip remotely", post(act("api", "v4/player/skip", "venue_id", v))),
                set(row("volume_control", "bs-volume", null), "attributes", o("loudness", b.playerVolume, "venue_id", Integer.parseInt(v), "ip_address", host, "device_id", "BS-0001"),
                        "action", set(act("udp", null), "UDP", o("msg", "volume ", "ipAddress", host))),
                set(row("brightsign_config", "bs-config", null), "txt1", txt("BrightSign player"), "txt2", txt(host),
                        "attributes", o("device_id", "BS-0001", "ip_address", host, "venue_id", v, "config_type", 2,
                                "service_uuid", "0000b5e0-0000-1000-8000-00805f9b34fb", "client_uuid", "0000b5e1-0000-1000-8000-00805f9b34fb"),
                        "action", vp(vp(post(act("api", "v4/test/echo", "what", "brightsign")), "bluetooth", "brightsign_bluetooth", false), "ssid", "ssid_data", false)),
                set(row("brightsign_wifi", "bs-wifi", null), "txt1", txt("Player Wi-Fi"),
                        "attributes", o("device_id", "BS-0001", "ip_address", host, "ssid", "Venue-" + v, "security", "wpa2", "config_type", 1)),
                buttonRow("bs-upload", "Send autorun to the player", method(act("brightsign", null, "ip_address", host, "device_id", "BS-0001",
                        "file_url", b.url() + "v4/brightsign/file/autorun.brs", "file_name", "autorun.brs", "should_reboot", "true"), "upload")),
                buttonRow("bs-log", "Fetch the player's debug log", method(act("brightsign", null, "ip_address", host, "device_id", "BS-0001", "venue_id", v), "extract_debug_log")),
                buttonRow("device-id", "Send this device's id", vp(post(act("api", "v4/test/echo", "what", "device")), "device_id", "device_id", false))));
    }

    JsonObject diagnostics() {
        JsonObject logAction = post(act("api", "v4/test/echo", "what", "analytics"));
        logAction.add("log", log("diagnostics_tap", Map.of("row", "analytics")));
        return page("diagnostics", "Diagnostics", a(
                nav("flaky", "Flaky screen", b.failures.containsKey("v4/test/flaky") ? "Fails until healed" : "Healed", "icon_error", act("push", "v4/test/flaky")),
                buttonRow("heal", "Heal the flaky screen", post(act("api", "v4/test/heal"))),
                buttonRow("message-error", "Error with a message", post(act("api", "v4/test/message_error", "from", "diagnostics"))),
                buttonRow("expire", "Expire the session", post(act("api", "v4/test/expire"))),
                buttonRow("logout-token", "Log out by token", post(act("api", "v4/test/logout_token"))),
                buttonRow("present-modal", "Answer as a modal", post(act("api", "v4/test/present", "style", "modal"))),
                buttonRow("present-menu", "Answer as a menu", post(act("api", "v4/test/present", "style", "menu"))),
                buttonRow("clear-cache", "Clear cache and reload", post(act("api", "v4/test/clear_cache"))),
                nav("reload", "Auto-reloading screen", "reload_time 5", "icon_refresh", act("push", "v4/test/reload")),
                nav("completion", "Screen with a completion action", "on_completion", "icon_refresh", act("push", "v4/test/complete")),
                nav("modal-reload", "Auto-reloading modal", "reload_time 5, tells the server when closed", "icon_refresh", act("modal", "v4/test/modal")),
                buttonRow("analytics", "Send an analytics event", logAction),
                buttonRow("location", "Send my location", vp(vp(post(act("api", "v4/test/echo")), "latitude", "system_latitude", false), "longitude", "system_longitude", false)),
                buttonRow("promo", "Send my referral code", vp(post(act("api", "v4/test/echo")), "promo", "promo_code", false)),
                buttonRow("scan", "Scan a code", vp(post(act("api", "v4/test/echo")), "scanned", "qr_code", false)),
                buttonRow("gpay", "Is Google Pay available?", vp(post(act("api", "v4/test/echo", "client_pay", "0")), "client_pay", "client_pay", false))));
    }

    static String firstNonEmpty(String... values) {
        for (String s : values) if (s != null && !s.isEmpty()) return s;
        return null;
    }

    static int parseInt(String s) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return -1; }
    }
}

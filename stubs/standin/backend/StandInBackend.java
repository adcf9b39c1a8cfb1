// Stand-in for the app's API server: a small HTTP server on 127.0.0.1 (JDK HttpServer) that keeps account, venue, queue, credits, beacons and player state and builds each TalsaLia screen from it.
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Start with {@code new StandInBackend().start()} (free port) and point the app's API base URL at
 * {@link #url()}. Every answer is computed from the request and the state below; tests read and
 * change the state through the public accessors.
 */
public class StandInBackend {

    /** One request as received: method, path without leading/trailing slash, merged query/form/multipart text params, lower-case headers. */
    public static final class Req {
        public final String method, path;
        public final Map<String, String> params, headers;
        public final List<Part> parts;
        Req(String method, String path, Map<String, String> params, Map<String, String> headers, List<Part> parts) {
            this.method = method; this.path = path; this.params = params; this.headers = headers; this.parts = parts;
        }
        String p(String k) { return params.get(k); }
        int i(String k, int def) {
            try { return params.containsKey(k) ? (int) Double.parseDouble(params.get(k)) : def; } catch (NumberFormatException e) { return def; }
        }
        @Override public String toString() { return method + " /" + path + " " + params; }
    }

    /** An uploaded multipart part. */
    public static final class Part {
        public final String name, filename, contentType; public final byte[] data;
        Part(String name, String filename, String contentType, byte[] data) {
            this.name = name; this.filename = filename; this.contentType = contentType; this.data = data;
        }
    }

    static final class Reply {
        final int status; final String type; final byte[] body;
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    static final class Venue {
        final int id; final String name, city; final float lat, lon; final int imageId;
        Venue(int id, String name, String city, float lat, float lon) {
            this.id = id; this.name = name; this.city = city; this.lat = lat; this.lon = lon; this.imageId = 1000 + id;
        }
    }

    static final class Song {
        final int id; final String name, artist; final int seconds;
        Song(int id, String name, String artist, int seconds) { this.id = id; this.name = name; this.artist = artist; this.seconds = seconds; }
    }

    static final class Pick {
        final long id; final Song song; final int venueId, userId, type;
        int up, down, myVote; final long added = System.currentTimeMillis();
        Pick(long id, Song song, int venueId, int userId, int type) { this.id = id; this.song = song; this.venueId = venueId; this.userId = userId; this.type = type; }
        int score() { return up - down + (type == 1 ? 100 : 0); }
    }

    // ---- state (guarded by this) ---------------------------------------------------------------
    static final int USER_ID = 7;
    final List<Venue> venues = List.of(new Venue(1, "The Anchor", "Portland", 45.52f, -122.68f),
            new Venue(2, "Blue Room", "Seattle", 47.61f, -122.33f), new Venue(3, "Dockside", "Tacoma", 47.25f, -122.44f));
    final List<Song> songs = List.of(new Song(1, "Harbor Lights", "The Tides", 184), new Song(2, "Night Drive", "Neon Atlas", 201),
            new Song(3, "Paper Moon", "The Tides", 167), new Song(4, "Slow Burn", "Marigold", 224),
            new Song(5, "Static Hearts", "Neon Atlas", 198), new Song(6, "Ferris Wheel", "Marigold", 176),
            new Song(7, "Low Tide", "The Tides", 210), new Song(8, "City Rain", "Juniper", 189));
    final List<Pick> queue = new ArrayList<>();
    final List<String[]> beacons = new ArrayList<>(List.of(new String[]{"100", "1", "1"}, new String[]{"100", "2", "2"}));
    final Map<String, String> storage = new LinkedHashMap<>();   // submitted form values (settings, echo)
    final Map<String, Integer> failures = new LinkedHashMap<>(); // path -> remaining failures (-1 = until told otherwise)
    final Map<String, Integer> garbled = new LinkedHashMap<>();  // path -> remaining answers that are not JSON
    final List<Req> requests = Collections.synchronizedList(new ArrayList<>());
    final List<Part> uploads = new ArrayList<>();
    final List<Map<String, String>> healthReports = new ArrayList<>();
    final ArrayDeque<int[]> remoteActions = new ArrayDeque<>();
    final List<String> analytics = new ArrayList<>();
    String token, email = "sam@example.com", firstName = "Sam", lastName = "Rivera", pushToken, brightsignHost = "127.0.0.1";
    String savedCardType; int savedCardLastFour; boolean notifications = true;
    int venueId, credits = 3, imageId = 500, djScore = 40, picksMade, reloads, flakyFailures;
    long nextPickId = 1;
    int playerStatus, playerVenue, playerVolume = 50, skips, overrideMinutes; String debugLog = "";
    Pick nowPlaying; long nowPlayingSince;
    /** device-id -> session token, for sign-ins whose answer carries no auth_token (the old "a=" calls). */
    final Map<String, String> deviceSessions = new HashMap<>();

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final Screens screens = new Screens(this);
    private HttpServer server;
    private ExecutorService pool;

    public StandInBackend() {
        failures.put("v4/test/flaky", -1);
        Song[] seed = {songs.get(1), songs.get(3), songs.get(6)};
        for (int v = 1; v <= 3; v++) for (int i = 0; i < seed.length; i++) {
            Pick p = new Pick(nextPickId++, seed[(i + v) % seed.length], v, 20 + i, 2);
            p.up = 3 - i; queue.add(p);
        }
    }

    // ---- start / stop / test API ---------------------------------------------------------------

    public StandInBackend start() { return start(0); }

    public synchronized StandInBackend start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stand-in-backend"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    /** Base URL with trailing slash, e.g. http://127.0.0.1:40123/ (what Retrofit needs). */
    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        if (pool != null) pool.shutdownNow();
        server = null;
    }

    /** path (e.g. "v4/dj/queue") answers 500 the next n times; n = -1 until setFailing(path, false). */
    public synchronized void failNext(String path, int n) { failures.put(trim(path), n); }
    /** path answers 200 with a body that is not JSON the next n times (the app's call fails while reading it). */
    public synchronized void garbleNext(String path, int n) { garbled.put(trim(path), n); }
    public synchronized void setFailing(String path, boolean failing) { if (failing) failures.put(trim(path), -1); else failures.remove(trim(path)); }
    public List<Req> requests() { synchronized (requests) { return new ArrayList<>(requests); } }
    public Req lastRequest(String path) {
        synchronized (requests) { for (int i = requests.size() - 1; i >= 0; i--) if (requests.get(i).path.equals(trim(path))) return requests.get(i); }
        return null;
    }
    public Map<String, String> lastHeaders(String path) { Req r = lastRequest(path); return r == null ? null : r.headers; }
    public synchronized int credits() { return credits; }
    public synchronized void setCredits(int c) { credits = c; }
    public synchronized String token() { return token; }
    /** Issues a session token as a sign-in would (for deep-link provider_login tests). */
    public synchronized String newSessionToken() { return token = "tok-" + Long.toHexString(System.nanoTime()); }
    public synchronized int venueId() { return venueId; }
    public synchronized void setVenueId(int id) { venueId = id; }
    /** Queue of the current venue as "pickId:song:up:down", best first. */
    public synchronized List<String> queue() {
        List<String> out = new ArrayList<>();
        for (Pick p : venueQueue(venueId)) out.add(p.id + ":" + p.song.name + ":" + p.up + ":" + p.down);
        return out;
    }
    public synchronized void queueRemoteAction(int actionId, int value) { remoteActions.add(new int[]{actionId, value}); }
    public synchronized List<Map<String, String>> healthReports() { return new ArrayList<>(healthReports); }
    public synchronized Map<String, String> storage() { return new LinkedHashMap<>(storage); }
    public synchronized List<Part> uploads() { return new ArrayList<>(uploads); }
    public synchronized String pushToken() { return pushToken; }
    public synchronized List<String> analytics() { return new ArrayList<>(analytics); }
    public synchronized int playerStatus() { return playerStatus; }
    public synchronized int playerVolume() { return playerVolume; }
    public synchronized String nowPlaying() { return nowPlaying == null ? null : nowPlaying.song.name; }
    /** Host (and port) the brightsign actions name as the player's ip_address, e.g. "127.0.0.1:8088". */
    public synchronized void setBrightsignHost(String host) { brightsignHost = host; }

    public static void main(String[] args) throws InterruptedException {
        StandInBackend b = new StandInBackend().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in backend at " + b.url());
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing ----------------------------------------------------------------------------

    static String trim(String path) {
        String p = path == null ? "" : path.replaceAll("/+", "/");
        if (p.startsWith("/")) p = p.substring(1);
        if (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = parse(ex);
            requests.add(req);
            reply = route(req);
        } catch (RuntimeException e) {
            reply = error(500, 500, null, "stand-in failure: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(reply.body); }
    }

    private Req parse(HttpExchange ex) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(Locale.ROOT), v.isEmpty() ? "" : v.get(v.size() - 1)));   // the last value wins (the newest interceptor's)
        Map<String, String> params = new LinkedHashMap<>();
        decodeForm(ex.getRequestURI().getRawQuery(), params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = headers.getOrDefault("content-type", "");
        List<Part> parts = new ArrayList<>();
        if (type.startsWith("application/x-www-form-urlencoded")) {
            decodeForm(new String(body, StandardCharsets.UTF_8), params);
        } else if (type.startsWith("multipart/")) {
            parts = multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            for (Part p : parts) if (p.filename == null) params.put(p.name, new String(p.data, StandardCharsets.UTF_8));
        }
        return new Req(ex.getRequestMethod(), trim(ex.getRequestURI().getPath()), params, headers, parts);
    }

    static void decodeForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8);
            into.put(k, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart body on its boundary; each part keeps its name, filename, type and bytes. */
    static List<Part> multipart(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        String s = new String(body, StandardCharsets.ISO_8859_1);   // 1:1 bytes <-> chars
        for (String chunk : s.split("--" + Pattern.quote(boundary))) {
            int headEnd = chunk.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = chunk.substring(0, headEnd), data = chunk.substring(headEnd + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            String name = field(head, "name"), filename = field(head, "filename");
            String ctype = head.replaceAll("(?is).*content-type:\\s*([^\r\n]+).*", "$1");
            parts.add(new Part(name, filename, ctype.equals(head) ? null : ctype.trim(), data.getBytes(StandardCharsets.ISO_8859_1)));
        }
        return parts;
    }

    private static String field(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    // ---- replies -------------------------------------------------------------------------------

    Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    Reply ok(JsonElement body) { return json(200, body); }

    /** RBError body as LormedorAPI.parseError reads it: {"error":{"code","user_message","description"}}. */
    Reply error(int status, int code, String userMessage, String description) {
        return json(status, Ui.o("error", Ui.o("code", code, "user_message", userMessage, "description", description)));
    }

    /** TalsaliaResponse: {"talsalia": ..., "data": ..., "venue_id", "auth_token", "log"}. */
    JsonObject resp(JsonObject talsalia, JsonElement data) {
        return Ui.o("talsalia", talsalia, "data", data);
    }

    JsonObject logged(JsonObject response, String event, Map<String, String> props) {
        analytics.add(event);
        response.add("log", Ui.log(event, props));
        return response;
    }

    // ---- state helpers -------------------------------------------------------------------------

    /** Signed in when a session token exists and the request carries it in any header (auth-token/authKey/...). */
    boolean signedIn(Req r) {
        return token != null && (r.headers.containsValue(token) || token.equals(r.p("auth_token")) || token.equals(deviceSessions.get(r.headers.get("device-id"))));
    }

    Venue venue(int id) {
        for (Venue v : venues) if (v.id == id) return v;
        return null;
    }

    Song song(int id) {
        for (Song s : songs) if (s.id == id) return s;
        return null;
    }

    List<Pick> venueQueue(int venue) {
        List<Pick> out = new ArrayList<>();
        for (Pick p : queue) if (p.venueId == venue) out.add(p);
        out.sort((a, b) -> a.score() != b.score() ? b.score() - a.score() : Long.compare(a.id, b.id));
        return out;
    }

    Pick pick(long id) {
        for (Pick p : queue) if (p.id == id) return p;
        return nowPlaying != null && nowPlaying.id == id ? nowPlaying : null;
    }

    JsonObject imageJson(int id) { return Ui.o("url_fix", Ui.o("id", String.valueOf(id), "key", "img")); }

    JsonObject userJson(int userId) {
        boolean me = userId == USER_ID;
        return Ui.o("user_id", userId, "username", me ? "sam" : "guest" + userId, "venue_id", me ? venueId : 0,
                "first_name", me ? firstName : "Guest", "last_name", me ? lastName : String.valueOf(userId),
                "dj_score", me ? djScore : 10, "dj_level", me ? djScore / 25 + 1 : 1, "image", imageJson(me ? imageId : 600 + userId));
    }

    JsonObject venueJson(Venue v) {
        return v == null ? null : Ui.o("venue_id", v.id, "admin_id", 1, "type", 1, "name", v.name, "street", v.id + " Main St",
                "city", v.city, "state", "WA", "zip", "9800" + v.id, "phone", "555-010" + v.id,
                "latitude", v.lat, "longitude", v.lon, "status", 1, "image", imageJson(v.imageId));
    }

    /** go.Pick as the player parses it (song with stream file_url on this server). */
    JsonObject pickJson(Pick p) {
        Song s = p.song;
        return Ui.o("pick_id", p.id, "type", p.type, "priority", p.type == 1, "status", p == nowPlaying ? 2 : 1,
                "votes_positive", p.up, "votes_negative", p.down, "votes_anon", 0, "score", p.score(),
                "song", Ui.o("song_id", s.id, "media_id", 9000 + s.id, "name", s.name,
                        "artist", Ui.o("name", s.artist, "image", imageJson(200 + s.id)), "album", Ui.o("image", imageJson(300 + s.id)),
                        "stream", Ui.o("media_id", 9000 + s.id, "file_url", url() + "media/" + s.id + ".wav"), "cache_policy", 1),
                "venue", venueJson(venue(p.venueId)),
                "playlist", Ui.o("playlist_id", p.venueId, "alt_id", 0, "user_id", 1, "name", "House mix", "description", "Venue playlist",
                        "type", 1, "add_date", "2024-01-01", "image", imageJson(400 + p.venueId)),
                "user", userJson(p.userId), "add_date", String.valueOf(p.added), "play_date", String.valueOf(nowPlayingSince));
    }

    // ---- routing -------------------------------------------------------------------------------

    synchronized Reply route(Req r) {
        Integer garble = garbled.remove(r.path);
        if (garble != null) {
            if (garble > 1) garbled.put(r.path, garble - 1);
            return new Reply(200, "application/json", "<html>not json</html>".getBytes(StandardCharsets.UTF_8));
        }
        Integer fail = failures.get(r.path);
        if (fail != null) {
            if (fail > 0) { if (fail == 1) failures.remove(r.path); else failures.put(r.path, fail - 1); }
            if (r.path.equals("v4/test/flaky")) flakyFailures++;
            return new Reply(500, "text/plain", ("stand-in failure for /" + r.path).getBytes(StandardCharsets.UTF_8));
        }
        if (r.path.startsWith("img/")) return new Reply(200, "image/png", png(r.path.hashCode()));
        if (r.path.startsWith("media/")) return new Reply(200, "audio/wav", wav(r.path.hashCode()));
        if (r.path.startsWith("v4/brightsign/file/")) {
            String name = r.path.substring("v4/brightsign/file/".length());
            return new Reply(200, "application/octet-stream",
                    ("' " + name + " for venue " + venueId + " (" + venues.size() + " venues)\n").getBytes(StandardCharsets.UTF_8));
        }
        if (r.path.startsWith("web/")) return new Reply(200, "text/html", ("<html><body><a href=\"rqbt://main/tab?id=0\">" + r.path + "</a></body></html>").getBytes(StandardCharsets.UTF_8));
        switch (r.path) {
            case "": case "v3/mobile": return legacy(r);
            case "v4/talsalia/url_dict":
                return ok(Ui.o("img", Ui.o("pre", url() + "img/", "suf", ".png", "imageSizes", List.of(100, 300, 600))));
            case "v4/account": return signedIn(r)
                    ? ok(Ui.o("user", userJson(USER_ID), "venue", venueJson(venue(venueId)), "credits", credits, "email", email))
                    : ok(new JsonObject());
            case "v4/account/user": return signedIn(r) ? ok(userJson(USER_ID)) : error(401, 4, null, "not signed in");
            case "v4/account/image/upload": {
                if (!signedIn(r)) return error(401, 4, null, "not signed in");
                uploads.addAll(r.parts);
                int bytes = 0;
                for (Part p : r.parts) bytes += p.data.length;
                if (bytes == 0) return error(400, 10, "The photo was empty", "no file part");
                imageId++;
                return ok(Ui.o("data", Ui.o("image", imageJson(imageId), "bytes", bytes), "aMessage", "Photo updated"));
            }
            case "v4/account/set_fcm_token":
                pushToken = r.p("token");
                storage.put("push_service_type", r.params.getOrDefault("service_type", ""));
                return ok(resp(null, Ui.o("stored", pushToken != null && !pushToken.isEmpty())));
            case "v4/user/add_checkpoints":
                storage.put("checkpoint_ids", r.params.getOrDefault("checkpoint_ids", "[]"));
                return ok(resp(null, gson.fromJson(r.params.getOrDefault("checkpoint_ids", "[]"), JsonArray.class)));
            case "v4/beacon/list": {
                JsonArray list = new JsonArray();
                for (String[] b : beacons) list.add(Ui.o("major_id", b[0], "minor_id", b[1], "venue_id", Integer.parseInt(b[2])));
                return ok(list);
            }
            case "v4/brightsign/debug_log/upload":
                uploads.addAll(r.parts);
                storage.put("brightsign_log_venue", r.params.getOrDefault("venue_id", ""));
                return ok(Ui.o("data", Ui.o("received", r.parts.size()), "aMessage", "Log received"));
            case "v4/player/set_status":
                playerStatus = r.i("status", 0);
                playerVenue = r.i("venue_id", playerVenue);
                if (playerStatus == 3) nowPlaying = null;
                return ok(resp(null, Ui.o("status", playerStatus, "venue_id", playerVenue)));
            case "v4/player/next_pick": return nextPick(r);
            case "v4/player/set_current_pick": {
                Map<String, String> health = new LinkedHashMap<>(r.params);
                health.put("local-player", r.headers.get("local-player"));
                healthReports.add(health);
                Pick p = pick(Long.parseLong(r.params.getOrDefault("pick_id", "0")));
                if (p == null) return error(404, 404, null, "unknown pick " + r.p("pick_id"));
                queue.remove(p);
                nowPlaying = p; nowPlayingSince = System.currentTimeMillis();
                if (r.p("volume") != null) playerVolume = r.i("volume", playerVolume);
                return ok(resp(null, Ui.o("pick_id", p.id, "queue_left", venueQueue(p.venueId).size())));
            }
            case "v4/player/clear_current_pick": nowPlaying = null; return ok(resp(null, Ui.o("cleared", true)));
            case "v4/player/log_skip": skips++; return ok(resp(null, Ui.o("skips", skips)));
            case "v4/player/get_remote_action": {
                int[] a = remoteActions.poll();
                return ok(resp(null, a == null ? null : Ui.o("action_id", a[0], "value", a[1])));
            }
            case "v4/player/skip":
                remoteActions.add(new int[]{1, 0});
                return ok(resp(Ui.o("should_reload", true), Ui.o("pending", remoteActions.size())));
            case "v4/player/set_volume":
                playerVolume = Math.max(0, Math.min(100, r.i("volume", playerVolume)));
                return ok(resp(null, Ui.o("volume", playerVolume)));
            case "v4/player/volume":   // volume_control row action (loudness from storage)
                playerVolume = Math.max(1, Math.min(100, r.i("loudness", playerVolume)));
                return ok(logged(resp(new JsonObject(), Ui.o("volume", playerVolume)), "volume_set", Map.of("volume", "" + playerVolume)));
            case "v4/player/add_debug_log":
                debugLog = ("true".equals(r.p("append")) ? debugLog : "") + r.params.getOrDefault("log", "") + "\n";
                return ok(resp(null, Ui.o("length", debugLog.length())));
            case "v4/player/override":
                overrideMinutes = r.i(r.params.containsKey("minutes") ? "minutes" : "duration", 60);
                return ok(logged(resp(Ui.o("should_reload", true), null), "playlist_override", Map.of("minutes", "" + overrideMinutes)));
            default: return screens.route(r);
        }
    }

    private Reply nextPick(Req r) {
        int v = r.i("venue_id", playerVenue);
        List<Pick> q = venueQueue(v);
        Pick p;
        if (!q.isEmpty()) p = q.get(0);
        else {   // empty queue: the venue playlist shuffles in a song
            p = new Pick(nextPickId++, songs.get((int) (nextPickId % songs.size())), v, 1, 3);
            queue.add(p);
        }
        return ok(resp(null, pickJson(p)));
    }

    /** Old "a=" dispatch (GET / and v3/mobile) answering LormedorResponse fields. */
    private Reply legacy(Req r) {
        String a = r.params.getOrDefault("a", "");
        switch (a) {
            case "credits.redeem": {
                String code = r.params.getOrDefault("c", "").trim().toUpperCase(Locale.ROOT);
                int add = code.matches("FREE\\d{1,2}") ? Integer.parseInt(code.substring(4)) : 0;
                if (add == 0 || storage.containsKey("redeemed:" + code))
                    return ok(Ui.o("aErrors", Ui.a(Ui.o("iLevel", "notice", "sText", "Code " + code + " is not valid", "sType", "credits", "sUrl", ""))));
                storage.put("redeemed:" + code, "1");
                credits += add;
                return ok(Ui.o("aCredits", credits, "aMessage", add + " credits added", "data", Ui.o("credits", credits)));
            }
            case "account.login_facebook": {
                String fb = r.params.getOrDefault("sAccessToken", "");
                if (fb.isEmpty()) return ok(Ui.o("aErrors", Ui.a(Ui.o("iLevel", "warning", "sText", "Sign-in was cancelled", "sType", "account", "sUrl", ""))));
                deviceSessions.put(r.headers.get("device-id"), newSessionToken());
                return ok(Ui.o("aMessage", "Signed in as " + firstName));
            }
            default:
                return ok(Ui.o("aErrors", Ui.a(Ui.o("iLevel", "warning", "sText", "Unknown call '" + a + "'", "sType", "api", "sUrl", ""))));
        }
    }

    // ---- generated media -----------------------------------------------------------------------

    /** A 16x16 solid PNG whose colour comes from the seed. */
    static byte[] png(int seed) {
        byte[] raw = new byte[16 * 49];   // 16 rows: filter byte + 16 RGB pixels
        for (int i = 0; i < raw.length; i++) raw[i] = i % 49 == 0 ? 0 : (byte) (seed >> (8 * ((i % 49 - 1) % 3)) | 0x30);
        Deflater d = new Deflater();
        d.setInput(raw); d.finish();
        byte[] buf = new byte[raw.length + 64], idat = Arrays.copyOf(buf, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        for (Object[] c : new Object[][]{{"IHDR", new byte[]{0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0}}, {"IDAT", idat}, {"IEND", new byte[0]}}) {
            byte[] t = ((String) c[0]).getBytes(StandardCharsets.US_ASCII), data = (byte[]) c[1];
            CRC32 crc = new CRC32(); crc.update(t); crc.update(data);
            out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array()); out.writeBytes(t); out.writeBytes(data);
            out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
        }
        return out.toByteArray();
    }

    /** One second of an 8 kHz 8-bit mono tone (pitch from the seed) as a WAV file. */
    static byte[] wav(int seed) {
        int n = 8000;
        ByteBuffer w = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        w.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        double hz = 220 + Math.floorMod(seed, 440);
        for (int i = 0; i < n; i++) w.put((byte) (128 + 60 * Math.sin(2 * Math.PI * hz * i / 8000)));
        return w.array();
    }
}

// Stand-in for a BrightSign player on the local network: its HTTP interface (uploads.html, delete, action.html, view, index.html)
// behind HTTP digest auth (user "admin", password = the device id) on 127.0.0.1, plus a UDP receiver on the same port number.
package standin.brightsign;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.*;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Start with {@code new BrightsignPlayer("BS-0001").start()}; name {@link #address()} as the player's ip_address. */
public class BrightsignPlayer {
    static final String REALM = "player";
    final String password;
    final Map<String, byte[]> files = new LinkedHashMap<>();   // "sd/autorun.brs" -> bytes
    final Set<String> nonces = new HashSet<>();
    final List<String> calls = new ArrayList<>();               // "GET /delete 200", "POST /uploads.html 401" ...
    final LinkedBlockingQueue<String> udp = new LinkedBlockingQueue<>();
    int reboots, challenges, refused;
    private HttpServer server;
    private DatagramSocket socket;

    public BrightsignPlayer(String deviceId) {
        this.password = deviceId;
        files.put("sd/cache/debug/debug.log", "boot ok\nnetwork up\n".getBytes(StandardCharsets.UTF_8));
    }

    public synchronized BrightsignPlayer start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), server.getAddress().getPort()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
        Thread t = new Thread(this::receive, "brightsign-udp");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void stop() { server.stop(0); socket.close(); }
    /** "127.0.0.1:port": HTTP and UDP listen on the same port number. */
    public String address() { return "127.0.0.1:" + server.getAddress().getPort(); }
    public synchronized byte[] file(String path) { return files.get(path); }
    public synchronized void putFile(String path, String text) { files.put(path, text.getBytes(StandardCharsets.UTF_8)); }
    public synchronized int reboots() { return reboots; }
    /** 401 answers without a valid digest: challenges (no Authorization) and refused (a wrong answer). */
    public synchronized int challenges() { return challenges; }
    public synchronized int refused() { return refused; }
    public synchronized List<String> calls() { return new ArrayList<>(calls); }
    /** Next UDP message received, or null after the timeout. */
    public String nextUdp(long timeoutMs) throws InterruptedException { return udp.poll(timeoutMs, TimeUnit.MILLISECONDS); }

    private void receive() {
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
                udp.add(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        int status; String text;
        synchronized (this) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (!authorized(ex.getRequestMethod(), auth)) {
                if (auth == null) challenges++; else refused++;
                String nonce = Long.toHexString(new Random().nextLong());
                nonces.add(nonce);
                ex.getResponseHeaders().set("WWW-Authenticate", "Digest realm=\"" + REALM + "\", qop=\"auth\", nonce=\"" + nonce + "\", algorithm=MD5");
                status = 401; text = "unauthorized";
            } else {
                status = 200; text = route(ex, body);
                if (text == null) { status = 404; text = "not found"; }
            }
            calls.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + status);
        }
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    /** RFC 2617 digest with qop=auth, checked against a nonce this player issued. */
    boolean authorized(String method, String header) {
        if (header == null || !header.startsWith("Digest ")) return false;
        Map<String, String> f = new HashMap<>();
        Matcher m = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]+))").matcher(header.substring(7));
        while (m.find()) f.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        if (!"admin".equals(f.get("username")) || !nonces.contains(f.get("nonce"))) return false;
        String ha1 = md5("admin:" + REALM + ":" + password), ha2 = md5(method + ":" + f.get("uri"));
        String expected = "auth".equals(f.get("qop"))
                ? md5(ha1 + ":" + f.get("nonce") + ":" + f.get("nc") + ":" + f.get("cnonce") + ":auth:" + ha2)
                : md5(ha1 + ":" + f.get("nonce") + ":" + ha2);
        return expected.equals(f.get("response"));
    }

    private String route(HttpExchange ex, byte[] body) {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        switch (ex.getRequestURI().getPath()) {
            case "/index.html": return "<html><title>BrightSign player</title></html>";
            case "/action.html":
                // A real player restarts on this request and stops answering until it is back up;
                // this stub only counts the reboot and keeps serving at once, with its files and
                // issued nonces kept.
                if ("Reboot".equals(q.get("reboot"))) reboots++;
                return "rebooting";
            case "/delete": return files.remove(q.getOrDefault("filename", "")) != null ? "deleted" : "no such file";
            case "/view": {
                byte[] f = files.get(q.getOrDefault("rp", ""));
                return f == null ? null : new String(f, StandardCharsets.UTF_8);
            }
            case "/uploads.html": {
                String dir = q.getOrDefault("rp", "sd"), type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type == null || !type.contains("boundary=")) return "upload failed: not multipart";
                int n = 0;
                String s = new String(body, StandardCharsets.ISO_8859_1), boundary = type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
                for (String chunk : s.split("--" + Pattern.quote(boundary))) {
                    int head = chunk.indexOf("\r\n\r\n");
                    Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head < 0 ? "" : chunk.substring(0, head));
                    if (!fn.find()) continue;
                    String data = chunk.substring(head + 4);
                    if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
                    files.put(dir + "/" + fn.group(1), data.getBytes(StandardCharsets.ISO_8859_1));
                    n++;
                }
                return n > 0 ? "upload success: " + n + " file(s)" : "upload failed: no file";
            }
            default: return null;
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            out.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

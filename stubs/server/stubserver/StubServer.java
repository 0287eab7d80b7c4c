// Stand-in stub server for tests and the start: plays, on this machine, every outside server the
// app talks to. HTTP on localhost:18080 (content API /ds, images /img, search, weather, web pages)
// and HTTPS on 443 (Twitter OAuth + statuses/update, bit.ly), JDK only. /_stub/* answers the test
// hooks below, so every class loader (Robolectric sandbox) or process sees one server's state.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    public static final int HTTP_PORT = 18080, HTTPS_PORT = 443;
    public static final String BASE = "http://localhost:" + HTTP_PORT;
    static final String PASSWORD = "changeit";

    private static HttpServer http;
    private static boolean external;
    private static HttpsServer https;
    private static Content content;
    private static Map<String, Object> weather;
    private static final Map<String, byte[]> PNGS = new ConcurrentHashMap<>();

    private StubServer() {}

    /** Directory of the stubs (data, hosts, key store): -Dstubserver.dir, default ./stubs. */
    static File dir() {
        return new File(System.getProperty("stubserver.dir", "stubs")).getAbsoluteFile();
    }

    public static String trustStorePath() { return new File(dir(), "keystore.jks").getPath(); }

    /** Creates stubs/keystore.jks with keytool when missing and makes this JVM trust it. */
    public static synchronized void ensureKeyStore() {
        File ks = new File(trustStorePath());
        if (!ks.isFile()) {
            String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
            if (!new File(keytool).canExecute()) keytool = "keytool";
            try {
                // The certificate is self-signed and carries the Twitter and bit.ly host names as
                // subject alternative names, so one key serves every HTTPS host this server plays.
                Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
                    "-ext", "SAN=dns:localhost,dns:api.twitter.com,dns:twitter.com,dns:mobile.twitter.com,"
                        + "dns:api.bit.ly,dns:bit.ly,ip:127.0.0.1",
                    "-storetype", "JKS", "-keystore", ks.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                    .redirectErrorStream(true).start();
                String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                if (p.waitFor() != 0 || !ks.isFile()) throw new IllegalStateException("keytool failed: " + out);
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + ks, e);
            }
        }
        // From here on, the default trust store of this JVM is this file in place of the JDK's own
        // CA list, for default SSL contexts built after this call.
        System.setProperty("javax.net.ssl.trustStore", ks.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "JKS");
    }

    /**
     * Starts both listeners once; later calls do nothing. When another class loader (e.g. another
     * Robolectric sandbox) or process already runs this stub on the ports, that one is used.
     */
    public static synchronized void start() {
        if (http != null || external) return;
        try {
            content = new Content(read("data/news.json"), BASE);
            weather = cast(Json.parse(read("data/weather.json")));
            ensureKeyStore();
            InetAddress lo = InetAddress.getLoopbackAddress();
            HttpServer h;
            try {
                h = HttpServer.create(new InetSocketAddress(lo, HTTP_PORT), 50);
            } catch (java.net.BindException e) {
                // When the port is taken, a ping decides: another copy of this server answers
                // "stubserver" and this loader only forwards test hooks to it; any other holder
                // makes the bind error propagate.
                if (!"stubserver".equals(control("ping", ""))) throw e;
                external = true;
                return;
            }
            h.createContext("/", StubServer::handleHttp);
            h.setExecutor(Executors.newCachedThreadPool(daemon("stub-http")));
            HttpsServer s = HttpsServer.create(new InetSocketAddress(lo, HTTPS_PORT), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            s.createContext("/", ex -> {
                try { Twitter.handle(ex); } catch (Exception e) { fail(ex, e); }
            });
            s.setExecutor(Executors.newCachedThreadPool(daemon("stub-https")));
            h.start();
            s.start();
            http = h;
            https = s;
        } catch (Exception e) {
            throw new IllegalStateException("stub server failed to start", e);
        }
    }

    public static synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        http = null;
        https = null;
        external = false;
    }

    public static void main(String[] args) {
        start();
        System.out.println("stub server: " + BASE + "/ds and https://localhost:" + HTTPS_PORT
            + " (key store " + trustStorePath() + ")");
    }

    // ---- what tests can read (asked of the running server, so any class loader gets the same answer) ----

    /** Statuses posted to statuses/update, oldest first. */
    @SuppressWarnings("unchecked")
    public static List<String> postedStatuses() { return (List<String>) Json.parse(control("statuses", "")); }

    /** The long URL behind a bit.ly short URL made by this server, or null. */
    public static String expand(String shortUrl) {
        String r = control("expand", "url=" + java.net.URLEncoder.encode(shortUrl, StandardCharsets.UTF_8));
        return r.isEmpty() ? null : r;
    }

    /** Registers another OAuth consumer key and secret. */
    public static void registerConsumer(String key, String secret) {
        control("consumer", "key=" + java.net.URLEncoder.encode(key, StandardCharsets.UTF_8)
            + "&secret=" + java.net.URLEncoder.encode(secret, StandardCharsets.UTF_8));
    }

    /** GET /_stub/{what}?{query} on the HTTP listener; "" when nothing answers. */
    private static String control(String what, String query) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + HTTP_PORT + "/_stub/" + what + "?" + query)
                .openConnection(java.net.Proxy.NO_PROXY);
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            if (c.getResponseCode() != 200) return "";
            try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
        } catch (java.io.IOException e) {
            return "";
        }
    }

    private static void control(HttpExchange ex, String what, Map<String, String> q) throws Exception {
        synchronized (Twitter.class) {
            if (what.equals("ping")) send(ex, 200, "text/plain", "stubserver");
            else if (what.equals("statuses")) send(ex, 200, "application/json", Json.write(new ArrayList<>(Twitter.STATUSES)));
            else if (what.equals("expand")) {
                String u = Twitter.SHORT.get(q.getOrDefault("url", "").replaceFirst("^https?://bit\\.ly/", ""));
                send(ex, u == null ? 404 : 200, "text/plain", u == null ? "" : u);
            } else if (what.equals("consumer") && q.containsKey("key") && q.containsKey("secret")) {
                Twitter.CONSUMERS.put(q.get("key"), q.get("secret"));
                send(ex, 200, "text/plain", "ok");
            } else send(ex, 404, "text/plain", "not found");
        }
    }

    // ---- plumbing ----

    private static java.util.concurrent.ThreadFactory daemon(String name) {
        return r -> { Thread t = new Thread(r, name); t.setDaemon(true); return t; };
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Object o) { return (Map<String, Object>) o; }

    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir(), name).toPath()), StandardCharsets.UTF_8);
    }

    private static SSLContext sslContext() throws Exception {
        java.security.KeyStore ks = java.security.KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(trustStorePath())) { ks.load(in, PASSWORD.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String p : raw.split("&")) {
            if (p.isEmpty()) continue;
            int eq = p.indexOf('=');
            String k = eq < 0 ? p : p.substring(0, eq), v = eq < 0 ? "" : p.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    static void send(HttpExchange ex, int code, String type, String body) throws java.io.IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws java.io.IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) { if (!head) os.write(body); }
    }

    private static void fail(HttpExchange ex, Exception e) {
        e.printStackTrace();
        try { send(ex, 500, "text/plain", String.valueOf(e)); } catch (Exception ignored) { ex.close(); }
    }

    private static void handleHttp(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            // Every /video/ id gets 200 with an empty video/mp4 body, so a player gets no frames,
            // and /onsale always gets the same fixed page.
            if (path.startsWith("/_stub/")) control(ex, path.substring(7), q);
            else if (path.startsWith("/ds/")) ds(ex, path.substring(3), q);
            else if (path.startsWith("/img/") || path.startsWith("/weather/icons/")) image(ex, path);
            else if (path.equals("/search/articles") || path.equals("/search/photos")) search(ex, path, q);
            else if (path.startsWith("/weather/")) weather(ex, path);
            else if (path.startsWith("/web/") || path.startsWith("/embed/")) page(ex, path);
            else if (path.startsWith("/video/")) send(ex, 200, "video/mp4", new byte[0]);
            else if (path.equals("/onsale")) send(ex, 200, "text/html; charset=utf-8", "<html><head><title>On sale</title></head><body><h1>On sale</h1><p>This week's offers.</p></body></html>");
            else send(ex, 404, "text/plain", "not found");
        } catch (Exception e) {
            fail(ex, e);
        }
    }

    // ---- content API ----

    private static int intParam(Map<String, String> q, String k, int def) {
        try { return Integer.parseInt(q.get(k).trim()); } catch (Exception e) { return def; }
    }

    private static void json(HttpExchange ex, Object o) throws java.io.IOException {
        send(ex, 200, "application/json; charset=utf-8", Json.write(o));
    }

    private static void ds(HttpExchange ex, String path, Map<String, String> q) throws Exception {
        int page = intParam(q, "page", 0), count = intParam(q, "count", 15);
        boolean minimal = "minimal".equalsIgnoreCase(q.get("include"));
        boolean embed = !"false".equalsIgnoreCase(q.get("embed"));
        String types = q.get("types"), childTypes = q.get("child_types");
        String[] p = path.split("/");          // "", "sections", "12", "content"
        if (path.equals("/profile")) {
            List<Object> meta = new ArrayList<>();
            for (Map.Entry<String, Object> e : content.profile.entrySet())
                meta.add(Json.obj("Key", e.getKey(), "Value", String.valueOf(e.getValue())));
            // The Id echoes the requested profile, 1 by default, but the metadata is the same for
            // every profile and every value is sent as a string.
            json(ex, Json.obj("Id", intParam(q, "profile", 1), "MarketId", content.market, "MetaData", meta));
        } else if (path.equals("/sections")) {
            boolean published = content.profiles.contains((long) intParam(q, "profile", 1));
            json(ex, published ? content.sections : new ArrayList<>());
        } else if (p.length == 4 && p[1].equals("sections") && p[2].matches("\\d{1,9}") && content.sectionName(Integer.parseInt(p[2])) != null) {
            int sec = Integer.parseInt(p[2]);
            if (p[3].equals("content"))
                json(ex, content.collection(Content.filter(content.inSection(sec, false), types), page, count,
                    minimal, embed, childTypes, false));
            else if (p[3].equals("galleries")) {
                // This call's "include" slot carries the structure; galleries come with all photos.
                List<Content.Item> g = new ArrayList<>();
                for (Content.Item it : content.inSection(sec, true))
                    if (it.type.equals("Gallery") && it.source.equals("photogallery")) g.add(it);
                json(ex, content.collection(g, 0, count, minimal, true, null, true));
            } else send(ex, 404, "text/plain", "not found");
        } else if (path.equals("/content") && q.containsKey("ids")) {
            List<Content.Item> l = new ArrayList<>();
            for (String id : q.get("ids").split(",")) {
                Content.Item it = content.byId.get(id.trim());
                if (it != null) l.add(it);
            }
            json(ex, content.collection(l, 0, count, minimal, embed, childTypes, false));
        } else if (p.length == 3 && p[1].equals("content") && content.byId.containsKey(p[2])) {
            Content.Item it = content.byId.get(p[2]);
            List<Content.Item> kids = Content.filter(it.children, childTypes);
            json(ex, content.itemJson(it, 0, minimal, embed ? Content.page(kids, page, count) : null, kids.size(),
                Math.max(0, page) * Math.max(0, count)));
        } else send(ex, 404, "text/plain", "not found");
    }

    private static void search(HttpExchange ex, String path, Map<String, String> q) throws Exception {
        String term = q.getOrDefault("term", "").trim();
        String[] words = term.isEmpty() ? new String[0] : term.split("\\s+");
        // A blank term gives an empty list without searching; only the term parameter is read, so
        // no paging or filter parameter changes the answer.
        List<Object> out = words.length == 0 ? new ArrayList<>()
            : path.endsWith("articles") ? content.searchArticles(words) : content.searchPhotos(words);
        json(ex, out);
    }

    private static void page(HttpExchange ex, String path) throws Exception {
        // An id with no item still gets 200, with the id as title and an empty body, never 404.
        String id = path.replaceAll("^/(web|embed)/", "").replaceAll("\\.html$", "");
        Content.Item it = content.byId.get(id);
        String title = it == null ? id : it.title;
        String body = it == null ? "" : path.startsWith("/embed/") ? "<p>Embedded player for " + it.title + "</p>"
            : "<p><i>" + it.credit + "</i></p>" + it.body;
        send(ex, 200, "text/html; charset=utf-8",
            "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
    }

    // ---- weather ----

    @SuppressWarnings("unchecked")
    private static void weather(HttpExchange ex, String path) throws Exception {
        Map<String, Object> u = cast(weather.get("units"));
        // Only the request time, hours and dates follow the clock; the values are the same on
        // every request, read once from data/weather.json at start.
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        String rt = now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss 'GMT'", Locale.US));
        if (path.equals("/weather/current.xml")) {
            Map<String, Object> c = cast(weather.get("current"));
            x.append("<current_conditions request_time=\"").append(rt).append("\">\n");
            el(x, "temp", c.get("temp"), u.get("temp"));
            el(x, "wx", c.get("wx"), null);
            el(x, "wnd_dir", c.get("wnd_dir"), null);
            el(x, "wnd_spd", c.get("wnd_spd"), u.get("speed"));
            el(x, "sunrise", c.get("sunrise"), null);
            el(x, "sunset", c.get("sunset"), null);
            el(x, "visibility", c.get("visibility"), u.get("distance"));
            el(x, "dewp", c.get("dewp"), u.get("temp"));
            el(x, "press", c.get("press"), u.get("pressure"));
            el(x, "rh", c.get("rh"), null);
            x.append("</current_conditions>\n");
        } else if (path.equals("/weather/hourly.xml")) {
            x.append("<hourly_forecast request_time=\"").append(rt).append("\">\n");
            ZonedDateTime t = now.withMinute(0).withSecond(0).withNano(0).plusHours(1);
            for (Object o : (List<Object>) weather.get("hourly")) {
                List<Object> h = (List<Object>) o;
                x.append("<forecast_period>");
                el(x, "temp", h.get(0), u.get("temp"));
                el(x, "day_valid", t.getDayOfWeek().getDisplayName(java.time.format.TextStyle.FULL, Locale.US), null);
                el(x, "time_valid", t.format(DateTimeFormatter.ofPattern("HH:mm:ss")), null);
                el(x, "wx", h.get(1), null);
                x.append("</forecast_period>\n");
                t = t.plusHours(1);
            }
            x.append("</hourly_forecast>\n");
        } else if (path.equals("/weather/forecast.xml")) {
            x.append("<forecast request_time=\"").append(rt).append("\">\n");
            ZonedDateTime d = now;
            for (Object o : (List<Object>) weather.get("forecast")) {
                List<Object> f = (List<Object>) o;
                x.append("<daily_summary>");
                el(x, "high", f.get(0), u.get("temp"));
                el(x, "low", f.get(1), u.get("temp"));
                el(x, "summary_date", d.format(DateTimeFormatter.ofPattern("MM/dd/yyyy")), null);
                el(x, "wx", f.get(2), null);
                x.append("</daily_summary>\n");
                d = d.plusDays(1);
            }
            x.append("</forecast>\n");
        } else {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        send(ex, 200, "text/xml; charset=utf-8", x.toString());
    }

    private static void el(StringBuilder x, String tag, Object value, Object units) {
        x.append('<').append(tag);
        if (units != null) x.append(" units=\"").append(units).append('"');
        x.append('>').append(String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")).append("</").append(tag).append(">");
    }

    // ---- images: one solid colour, chosen from the name ----

    private static void image(HttpExchange ex, String path) throws Exception {
        int w = 100, h = 100;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("^/img/(\\d+)x(\\d+)/").matcher(path);
        if (m.find()) {
            // Each side is clamped to 1..1200 pixels, so /img/5000x0/a.png is drawn 1200 wide and
            // 1 high.
            w = Math.max(1, Math.min(1200, Integer.parseInt(m.group(1))));
            h = Math.max(1, Math.min(1200, Integer.parseInt(m.group(2))));
        } else if (path.startsWith("/weather/icons/")) {
            // Weather icons are solid squares too, 32 pixels under small/ and 64 otherwise,
            // whatever icon the name asks for.
            w = h = path.startsWith("/weather/icons/small/") ? 32 : 64;
        }
        final int fw = w, fh = h;
        // The colour depends only on the path's hash and is cached per path; masking with 0xbfbfbf
        // and OR-ing 0x404040 keeps each channel between 0x40 and 0xff.
        byte[] png = PNGS.computeIfAbsent(path, k -> png(fw, fh, 0x404040 | (k.hashCode() & 0xbfbfbf)));
        send(ex, 200, "image/png", png);
    }

    /** A w x h PNG of one RGB colour, written by hand (no AWT). */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw, new Deflater(9))) {
                byte[] row = new byte[1 + 3 * w];
                for (int i = 0; i < w; i++) {
                    row[1 + 3 * i] = (byte) (rgb >> 16);
                    row[2 + 3 * i] = (byte) (rgb >> 8);
                    row[3 + 3 * i] = (byte) rgb;
                }
                for (int y = 0; y < h; y++) z.write(row);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10});
            java.nio.ByteBuffer ihdr = java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h);
            ihdr.put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
            chunk(out, "IHDR", ihdr.array());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}

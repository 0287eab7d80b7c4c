// Stand-in stub server for tests and the start: Twitter OAuth 1.0a + statuses/update, and
// bit.ly v3/shorten, served over HTTPS on this machine.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Twitter {
    /**
     * Only this fixed key and secret pair is accepted, so any other consumer key fails
     * verification. The real service instead accepts each registered application's own
     * credentials.
     */
    static final Map<String, String> CONSUMERS = new HashMap<>();
    static { CONSUMERS.put("stubConsumerKey", "stubConsumerSecret"); }

    /** token -> {secret, consumer key, callback, verifier} */
    private static final Map<String, String[]> REQUEST = new HashMap<>();
    /** token -> {secret, consumer key} */
    private static final Map<String, String[]> ACCESS = new HashMap<>();
    static final List<String> STATUSES = Collections.synchronizedList(new ArrayList<>());
    static final Map<String, String> SHORT = new LinkedHashMap<>();   // code -> long URL
    private static final SecureRandom RND = new SecureRandom();
    private static long nextId = 1000000000L;

    static final String USER_ID = "4242", SCREEN_NAME = "stubreader";

    private static String token(String prefix) {
        byte[] b = new byte[12];
        RND.nextBytes(b);
        StringBuilder s = new StringBuilder(prefix);
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static synchronized void handle(HttpExchange ex) throws Exception {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase().replaceAll(":443$", "");
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> q = StubServer.query(ex.getRequestURI().getRawQuery());
        if (path.equals("/v3/shorten")) { shorten(ex, q); return; }
        if (host.equals("bit.ly") && path.length() > 1) {
            String target = SHORT.get(path.substring(1));
            if (target == null) { StubServer.send(ex, 404, "text/plain", "not found"); return; }
            ex.getResponseHeaders().set("Location", target);
            StubServer.send(ex, 301, "text/plain", target);
            return;
        }
        if (path.equals("/oauth/request_token")) { requestToken(ex, host, path, q); return; }
        if (path.equals("/oauth/authorize") || path.equals("/oauth/authenticate")) { authorize(ex, q); return; }
        if (path.equals("/oauth/access_token")) { accessToken(ex, host, path, q); return; }
        if (path.equals("/1.1/statuses/update.json")) { update(ex, host, path, q); return; }
        // Anything else on these hosts (e.g. mobile.twitter.com/<user>): a plain page.
        StubServer.send(ex, 200, "text/html; charset=utf-8",
            "<html><body><h1>" + host + path + "</h1><p>Stand-in page.</p></body></html>");
    }

    // ---- OAuth ----

    /** The signed OAuth parameters (header, query and form body), or null when the signature is wrong. */
    private static Map<String, String> verify(HttpExchange ex, String host, String path, Map<String, String> q,
                                              Map<String, String> form, Map<String, String[]> tokens) throws Exception {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("OAuth ")) return null;
        Map<String, String> oa = new LinkedHashMap<>();
        for (String part : auth.substring(6).split(",")) {
            int eq = part.indexOf('=');
            if (eq < 0) continue;
            String v = part.substring(eq + 1).trim();
            if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) v = v.substring(1, v.length() - 1);
            oa.put(part.substring(0, eq).trim(), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        String sig = oa.remove("oauth_signature");
        oa.remove("realm");
        String consumerSecret = CONSUMERS.get(oa.get("oauth_consumer_key"));
        // oauth_timestamp and oauth_nonce are signed but never checked here, so the same signed
        // request verifies again. The real service rejects stale timestamps and reused nonces.
        if (sig == null || consumerSecret == null || !"HMAC-SHA1".equals(oa.get("oauth_signature_method"))) return null;
        String tokenSecret = "";
        if (tokens != null) {
            String[] t = tokens.get(oa.get("oauth_token"));
            if (t == null || !t[1].equals(oa.get("oauth_consumer_key"))) return null;
            tokenSecret = t[0];
        }
        List<String> pairs = new ArrayList<>();
        Map<String, String> all = new LinkedHashMap<>(q);
        all.putAll(form);
        all.putAll(oa);
        for (Map.Entry<String, String> e : all.entrySet()) pairs.add(enc(e.getKey()) + "=" + enc(e.getValue()));
        Collections.sort(pairs);
        String baseString = ex.getRequestMethod().toUpperCase() + "&" + enc("https://" + host + path) + "&" + enc(String.join("&", pairs));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((enc(consumerSecret) + "&" + enc(tokenSecret)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String expect = Base64.getEncoder().encodeToString(mac.doFinal(baseString.getBytes(StandardCharsets.UTF_8)));
        return MessageDigest.isEqual(expect.getBytes(StandardCharsets.UTF_8), sig.getBytes(StandardCharsets.UTF_8)) ? all : null;
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static Map<String, String> form(HttpExchange ex) throws Exception {
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (ct == null || !ct.toLowerCase().startsWith("application/x-www-form-urlencoded")) return new HashMap<>();
        return StubServer.query(body);
    }

    private static void unauthorized(HttpExchange ex) throws Exception {
        StubServer.send(ex, 401, "application/json",
            "{\"errors\":[{\"code\":32,\"message\":\"Could not authenticate you.\"}]}");
    }

    private static void requestToken(HttpExchange ex, String host, String path, Map<String, String> q) throws Exception {
        Map<String, String> p = verify(ex, host, path, q, form(ex), null);
        if (p == null) { unauthorized(ex); return; }
        String t = token("rt"), s = token("rs");
        String cb = p.getOrDefault("oauth_callback", "oob");
        REQUEST.put(t, new String[] {s, p.get("oauth_consumer_key"), cb, null});
        StubServer.send(ex, 200, "application/x-www-form-urlencoded",
            "oauth_token=" + t + "&oauth_token_secret=" + s + "&oauth_callback_confirmed=true");
    }

    /** The user "approves" at once: back to the callback with the token and a verifier. */
    private static void authorize(HttpExchange ex, Map<String, String> q) throws Exception {
        String t = q.get("oauth_token");
        String[] r = t == null ? null : REQUEST.get(t);
        if (r == null) {
            StubServer.send(ex, 401, "text/html", "<html><body>Invalid or expired token.</body></html>");
            return;
        }
        r[3] = token("v");
        if (r[2].equals("oob")) {
            StubServer.send(ex, 200, "text/html", "<html><body>PIN: <code id=\"oauth_pin\">" + r[3] + "</code></body></html>");
            return;
        }
        String loc = r[2] + (r[2].contains("?") ? "&" : "?") + "oauth_token=" + enc(t) + "&oauth_verifier=" + enc(r[3]);
        ex.getResponseHeaders().set("Location", loc);
        StubServer.send(ex, 302, "text/html", "<html><body><a href=\"" + loc + "\">continue</a></body></html>");
    }

    private static void accessToken(HttpExchange ex, String host, String path, Map<String, String> q) throws Exception {
        Map<String, String> p = verify(ex, host, path, q, form(ex), REQUEST);
        String[] r = p == null ? null : REQUEST.get(p.get("oauth_token"));
        if (r == null || r[3] == null || !r[3].equals(p.get("oauth_verifier"))) { unauthorized(ex); return; }
        REQUEST.remove(p.get("oauth_token"));          // a verifier works once
        // Every access token is issued for the same fixed user, whoever approved it, unlike the
        // real service, which issues it for the approving account.
        String t = USER_ID + "-" + token("at"), s = token("as");
        ACCESS.put(t, new String[] {s, r[1]});
        StubServer.send(ex, 200, "application/x-www-form-urlencoded",
            "oauth_token=" + t + "&oauth_token_secret=" + s + "&user_id=" + USER_ID + "&screen_name=" + SCREEN_NAME);
    }

    private static void update(HttpExchange ex, String host, String path, Map<String, String> q) throws Exception {
        if (!ex.getRequestMethod().equalsIgnoreCase("POST")) { StubServer.send(ex, 405, "text/plain", "POST only"); return; }
        Map<String, String> p = verify(ex, host, path, q, form(ex), ACCESS);
        if (p == null) { unauthorized(ex); return; }
        String status = p.get("status");
        if (status == null || status.isEmpty() || status.codePointCount(0, status.length()) > 140) {
            StubServer.send(ex, 403, "application/json",
                "{\"errors\":[{\"code\":186,\"message\":\"Status is missing or over 140 characters.\"}]}");
            return;
        }
        // A repeat of an earlier status is stored and accepted again, whereas the real service
        // rejects a duplicate of the user's latest status.
        STATUSES.add(status);
        long id = nextId++;
        StubServer.send(ex, 200, "application/json; charset=utf-8", Json.write(Json.obj(
            "id", id, "id_str", String.valueOf(id), "text", status,
            "created_at", java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC)),
            "user", Json.obj("id", Long.parseLong(USER_ID), "id_str", USER_ID, "screen_name", SCREEN_NAME, "name", "Stub Reader"))));
    }

    // ---- bit.ly ----

    private static void shorten(HttpExchange ex, Map<String, String> q) throws Exception {
        String longUrl = q.get("longUrl"), fmt = q.getOrDefault("format", "json");
        // login and apiKey only need to be non-empty, and any values pass, unlike the real API,
        // which validates them.
        String err = q.get("login") == null || q.get("login").isEmpty() ? "MISSING_ARG_LOGIN"
            : q.get("apiKey") == null || q.get("apiKey").isEmpty() ? "MISSING_ARG_APIKEY"
            : longUrl == null || longUrl.isEmpty() ? "MISSING_ARG_URI"
            : !longUrl.matches("(?i)https?://.+") ? "INVALID_URI" : null;
        Object data;
        String url = null;
        if (err == null) {
            String code = null;
            for (Map.Entry<String, String> e : SHORT.entrySet()) if (e.getValue().equals(longUrl)) code = e.getKey();
            boolean isNew = code == null;
            // Codes follow from the map size rather than being random. For example, the first
            // entry is 65536 in base 36, which gives "1ekg".
            if (isNew) { code = Long.toString(0x10000L + SHORT.size() * 7919L, 36); SHORT.put(code, longUrl); }
            url = "http://bit.ly/" + code;
            data = Json.obj("long_url", longUrl, "url", url, "hash", code, "global_hash", code, "new_hash", isNew ? 1 : 0);
        } else data = new ArrayList<>();
        if (fmt.equalsIgnoreCase("txt")) {
            StubServer.send(ex, err == null ? 200 : 500, "text/plain", err == null ? url : err);
            return;
        }
        StubServer.send(ex, 200, "application/json; charset=utf-8", Json.write(Json.obj(
            "status_code", err == null ? 200 : 500, "status_txt", err == null ? "OK" : err, "data", data)));
    }
}

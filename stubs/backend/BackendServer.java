// Stand-in for the SDK's own game server (accounts, orders, policy, agreements, reports): one small
// in-memory HTTP server on 127.0.0.1. start() makes it the JVM's http proxy, so every plain-http host
// the code names lands here; endpoint classes register handlers by path and answer from the request.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class BackendServer {
    /** What an endpoint gets. */
    public static final class Request {
        public final String method, path, body;
        public final Map<String, String> query;
        public final Map<String, List<String>> headers;
        /** The status of a String or byte[] answer; an endpoint may set another, e.g. 206. */
        int status = 200;

        Request(String method, String path, Map<String, String> query, Map<String, List<String>> headers, String body) {
            this.method = method; this.path = path; this.query = query; this.headers = headers; this.body = body;
        }

        /** A query parameter, else a form field of the body. */
        public String param(String name) {
            String v = query.get(name);
            return v != null ? v : parse(body).get(name);
        }

        @Override
        public String toString() {
            return method + " " + path + (query.isEmpty() ? "" : " " + query) + (body.isEmpty() ? "" : " " + body);
        }
    }

    /** An endpoint: answers a String (JSON, else text/html) or byte[]; null gives 404, an Integer that HTTP status. */
    public interface Handler {
        Object handle(Request r) throws Exception;
    }

    /** Matches the config's publicKey (msldConfig.json); signs order-state answers. */
    private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAMvlucQgdvvtWYluCUzRbakm54UVKYp+VhhI6bI/RWHblNk1AdAfbGJFIwTyVTR6R6wPg7Havn2Fa30ueAoBcfI5E7qvy5MjejkV0NXFaIYi4Oy8HjFHIuSEmLdk4N4hzSdvflJ4baFtYT9qFkf3ier0NpyyhqgvY3dad0FEe8Z9AgMBAAECgYBDKgUrSdZn3iNkVc7ScxpAYgRZnkL0z/DkRwBUKutb9MzvT7qtJ+y34jZK5tiSVMVPND0ZVQjyqARkU+5OvXMe1ErUjeH3Aqgj7gy8wYgPc+j6r/mZNV08QUXRSBZo6LDXJZ1n7Ag575ebOnC/THduuaB/RZSMdjEVM+kp9GfgAQJBAPLCfbOOL8oempfO5t6HIZnC40HDji+D1sD0f8hZzUjvNjvTsD+faa6rd92MEG4soJQyPBFe1f4B1Fv9zp7BBH0CQQDXBJ9m43Ft9EcX3+/3SGg8XUhpRkYiaD+ighUCd2aeN9TCh8yQLUBtcBDbeFBUfaZiTZrCOBEOvIbmxuKSi2oBAkEAzE2YoqtwVscozcgoDnFletVEkw00NZLcAqoCfKfvF4mSeAkxFGph88mE6GQ/U6mlPvOEEA5jRBFgGkdhQ8QntQJAD7SbvBUy7Ngh9UF7MrHMQ1SA/IeQieTZeRJNXI/CJB5p4QewTnuvsA62fIFuRK2k4JtQiY002cG1jNfMJu4eAQJAHp9DdB8YkoC5b+Nf9fV0jPGfJkvZ+n0a3kEzAjSOIyMgLAcbmFTSBikXVz3KFE9xrMQya5m6NPaQ4LPGA0Q1gw==";
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    /** Every request received, in order. */
    public static final List<Request> requests = new CopyOnWriteArrayList<>();
    private static BackendServer instance;

    private final Map<String, Handler> exact = new ConcurrentHashMap<>(), prefixes = new ConcurrentHashMap<>();
    public final int port;

    /** The endpoint classes, each adding its paths. */
    private void registerAll() {
        ChannelBackend.register(this);
        PayBackend.register(this);
        PolicyBackend.register(this);
        ProtocolBackend.register(this);
        ReportBackend.register(this);
    }

    private BackendServer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        Thread starter = new Thread(server::start); // a daemon starter makes a daemon dispatcher
        starter.setDaemon(true);
        starter.start();
        starter.join();
        port = server.getAddress().getPort();
        registerAll();
    }

    public static synchronized BackendServer start() {
        try {
            if (instance == null) instance = new BackendServer();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(instance.port));
        return instance;
    }

    public void on(String path, Handler h) {
        exact.put(path, h);
    }

    public void onPrefix(String prefix, Handler h) {
        prefixes.put(prefix, h);
    }

    public static String ok(Object data) {
        return envelope(0, "", data);
    }

    public static String fail(int code, String msg) {
        return envelope(code, msg, null);
    }

    private static String envelope(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", GSON.toJsonTree(data));
        return GSON.toJson(o);
    }

    /** RSA/ECB/PKCS1Padding with the private key, 117-byte blocks, Base64. */
    public static String encryptWithPrivateKey(String text) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(javax.crypto.Cipher.ENCRYPT_MODE, key);
            byte[] in = text.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < in.length; i += 117) out.write(c.doFinal(in, i, Math.min(117, in.length - i)));
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> parse(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty() || s.startsWith("{") || s.startsWith("[")) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private void serve(HttpExchange ex) throws java.io.IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getPath();
        Request r = new Request(ex.getRequestMethod(), path, parse(uri.getRawQuery()), ex.getRequestHeaders(),
                new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        requests.add(r);
        Handler h = exact.get(path);
        if (h == null) {
            String best = null;
            for (String p : prefixes.keySet()) if (path.startsWith(p) && (best == null || p.length() > best.length())) best = p;
            if (best != null) h = prefixes.get(best);
        }
        Object answer;
        int status = 200;
        try {
            answer = h == null ? null : h.handle(r);
            status = r.status;
        } catch (Exception e) {
            e.printStackTrace();
            answer = e.toString();
            status = 500;
        }
        if (answer == null) {
            answer = "no endpoint " + path;
            status = 404;
        }
        if (answer instanceof Integer) {
            status = (Integer) answer;
            answer = "HTTP " + status;
        }
        byte[] bytes = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
        String type = answer instanceof byte[] ? "application/octet-stream"
                : answer.toString().startsWith("{") ? "application/json; charset=utf-8" : "text/html; charset=utf-8";
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}

// Local stand-in for the sign-in server (auth.example /ios/signin, /ios/register) and the
// update server (updates.example /redirect/links/app_ver.json), for tests only. It is not those servers.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ServerStandIn {
    static final String OK = "0", MISSING = "1002", NONCE_REUSED = "1003", EMAIL_TAKEN = "2000", BAD_LOGIN = "3000";
    private static final String[] REQUIRED = {"user", "password", "timestamp", "nonce", "signature"};

    private final HttpServer server;
    private final Map<String, String> users = new ConcurrentHashMap<>();
    private final Set<String> nonces = ConcurrentHashMap.newKeySet();
    private volatile String updateBody;

    private ServerStandIn() throws IOException {
        updateBody = readResource("app_ver.json");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ios/register", ex -> auth(ex, true));
        server.createContext("/ios/signin", ex -> auth(ex, false));
        server.createContext("/redirect/links/app_ver.json",
                ex -> reply(ex, 200, "application/json; charset=utf-8", updateBody));
    }

    /** Starts a stand-in on 127.0.0.1 with an ephemeral port. */
    public static ServerStandIn start() throws IOException {
        ServerStandIn s = new ServerStandIn();
        s.server.start();
        return s;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    /** Replaces the body served for /redirect/links/app_ver.json. */
    public void setUpdateBody(String body) { updateBody = body; }

    private void auth(HttpExchange ex, boolean register) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        try (InputStream in = ex.getRequestBody()) {
            parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
        }
        String answer;
        if (missing(p)) answer = MISSING;
        else if (!nonces.add(p.get("nonce"))) answer = NONCE_REUSED;
        else if (register) answer = users.putIfAbsent(p.get("user"), p.get("password")) == null ? OK : EMAIL_TAKEN;
        else answer = p.get("password").equals(users.get(p.get("user"))) ? OK : BAD_LOGIN;
        reply(ex, 200, "text/plain; charset=utf-8", answer);
    }

    private static boolean missing(Map<String, String> p) {
        for (String k : REQUIRED) {
            String v = p.get(k);
            if (v == null || v.isEmpty()) return true;
        }
        return false;
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.putIfAbsent(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) { // keep a stray '%' as is
            return s;
        }
    }

    private static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    private static String readResource(String name) throws IOException {
        try (InputStream in = ServerStandIn.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException("resource standin/" + name + " not on the classpath");
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
    }

    /** Start command: prints the port and serves until killed. */
    public static void main(String[] args) throws Exception {
        ServerStandIn s = start();
        System.out.println("ServerStandIn listening on 127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }
}

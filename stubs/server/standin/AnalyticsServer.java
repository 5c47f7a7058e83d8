// Stand-in for the ElteNix analytics servers (out of reach here), on 127.0.0.1: the main server
// (/web, f=get_worker_server_url_v3: checks the app key and the signature, answers the worker
// settings with itself as the worker) and the worker (/core: checks the signature, parses each
// batch and keeps it in memory for a run to read). Point the SDK at it with the system property
// eltenix.main.server, e.g. System.setProperty("eltenix.main.server", server.url()).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AnalyticsServer {
    /** A batch that reached /core. */
    public static class Batch {
        public final Map<String, String> params;
        public final JSONObject data;

        Batch(Map<String, String> params, JSONObject data) {
            this.params = params;
            this.data = data;
        }
    }

    private final String appKey;
    private final String secretKey;

    // The settings /web answers; the config version follows them.
    public volatile int timeForRequest = 60;
    public volatile int countForRequest = 10;
    public volatile int sessionDelay = 20;
    /** Exclusion rules as JSON ({"code": [values]}, or "all"), or null. */
    public volatile String exclude;
    /** The worker /web names; null means this server. "" plays a main server with no worker. */
    public volatile String worker;

    public final AtomicInteger webRequests = new AtomicInteger();
    public final List<Batch> batches = new CopyOnWriteArrayList<>();

    private HttpServer server;
    private String url;

    public AnalyticsServer(String appKey, String secretKey) {
        this.appKey = appKey;
        this.secretKey = secretKey;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/web", this::web);
        server.createContext("/core", this::core);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return url;
    }

    /** Every entry of the metric code that arrived, in order. */
    public List<JSONObject> entries(String code) {
        List<JSONObject> result = new ArrayList<>();
        for (Batch batch : batches) {
            for (Iterator<String> levels = batch.data.keys(); levels.hasNext(); ) {
                JSONObject group = batch.data.optJSONObject(levels.next()).optJSONObject(code);
                JSONArray entries = group == null ? null : group.optJSONArray("entries");
                for (int i = 0; entries != null && i < entries.length(); i++) {
                    result.add(entries.optJSONObject(i));
                }
            }
        }
        return result;
    }

    private String configVersion() {
        return Integer.toHexString(Objects.hash(exclude, sessionDelay));
    }

    private void web(HttpExchange ex) throws IOException {
        webRequests.incrementAndGet();
        byte[] body = readBody(ex);
        Map<String, String> params = params(ex);
        if (!"get_worker_server_url_v3".equals(params.get("f")) || !appKey.equals(params.get("id")) || !signed(ex, body)) {
            send(ex, 403, "{\"result\":-1}");
            return;
        }
        try {
            JSONObject common = new JSONObject(new String(body, StandardCharsets.UTF_8));
            JSONObject answer = new JSONObject();
            String version = configVersion();
            // 0: keep the stored settings, 1: take these
            boolean same = version.equals(common.optString("configVersion"));
            answer.put("result", same ? 0 : 1);
            answer.put("worker", worker == null ? url : worker);
            answer.put("timeForRequest", timeForRequest);
            answer.put("countForRequest", countForRequest);
            answer.put("eventParamsCount", 10);
            if (!same) {
                answer.put("sessionDelay", sessionDelay);
                answer.put("configVersion", version);
                answer.put("serverTime", System.currentTimeMillis() / 1000);
                if (exclude != null) answer.put("exclude", new JSONTokener(exclude).nextValue());
            }
            send(ex, 200, answer.toString());
        } catch (JSONException e) {
            send(ex, 400, "{\"result\":-1}");
        }
    }

    private void core(HttpExchange ex) throws IOException {
        byte[] body = readBody(ex);
        Map<String, String> params = params(ex);
        if (!appKey.equals(params.get("id")) || params.get("uid") == null || !signed(ex, body)) {
            send(ex, 403, "");
            return;
        }
        try {
            batches.add(new Batch(params, new JSONObject(new String(body, StandardCharsets.UTF_8))));
            send(ex, 200, "");
        } catch (JSONException e) {
            send(ex, 400, "");
        }
    }

    /** "s" is the SHA-256 hex of the query before it, the body and the secret key. */
    private boolean signed(HttpExchange ex, byte[] body) {
        String query = ex.getRequestURI().getRawQuery();
        if (query == null) return false;
        int at = query.startsWith("s=") ? 0 : query.lastIndexOf("&s=") + 1;
        if (at == 0 && !query.startsWith("s=")) return false;
        String signedPart = at == 0 ? "" : query.substring(0, at - 1);
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(signedPart.getBytes(StandardCharsets.UTF_8));
            digest.update(body);
            digest.update(secretKey.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) hex.append(String.format("%02x", b));
            return hex.toString().equals(query.substring(at + 2));
        } catch (Exception e) {
            return false;
        }
    }

    private static Map<String, String> params(HttpExchange ex) {
        Map<String, String> params = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                // The SDK leaves '+' as is, so it is not a space here.
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}

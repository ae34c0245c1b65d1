package replacementserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the servers the app talks to, which can't be had here: its market server
 * (market.example), the event collector (events.example), the store page (play.google.com), the
 * download demo's host (dldir1.qq.com), the GIF service (api.riffsy.com) and the sticker service
 * (api-tcl.feeligo.com). It listens on 127.0.0.1 ports 80 and 443; the build's hosts file and
 * trust store point the JVM at it. Everything it answers comes from its data folder.
 */
public class ReplacementServer {
    private static final String DIR = System.getProperty("replacementserver.dir", "stubs/server");
    private static final String OUT = System.getProperty("replacementserver.out", "target/server");
    private static final long BIND_WAIT_MS = 60000;

    private static HttpServer sHttp;
    private static HttpsServer sHttps;
    private static ExecutorService sExecutor;
    private static Packages sPackages;

    private static final Set<String> sTokens = Collections.synchronizedSet(new HashSet<String>());
    private static final List<JSONObject> sEvents = Collections.synchronizedList(new ArrayList<JSONObject>());
    private static final List<Map<String, String>> sFeedback = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private static final Set<String> sEmpty = Collections.synchronizedSet(new HashSet<String>());
    private static volatile String sVersionName;
    private static volatile int sVersionCode;
    private static volatile int sForcedBelow;
    private static volatile long sFileDelayMs;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Replacement server on 127.0.0.1:80 and :443, serving " + sPackages.files.size() + " files");
    }

    /** Builds the packages (once per JVM), clears what earlier runs recorded and starts listening. */
    public static synchronized void start() throws IOException {
        if (sHttp != null) {
            throw new IllegalStateException("already started");
        }
        try {
            if (sPackages == null) {
                Packages packages = new Packages(new File(DIR, "data"), new File(OUT, "files"));
                packages.build();
                sPackages = packages;
            }
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keyManagers(), null, null);
            sExecutor = Executors.newCachedThreadPool();
            long deadline = System.currentTimeMillis() + BIND_WAIT_MS;
            while (sHttps == null) {
                try {
                    sHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
                    sHttps = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                } catch (BindException e) {
                    // another test run on this machine holds the ports: wait for it
                    if (sHttp != null) {
                        // only a started server releases its port on stop
                        sHttp.start();
                        sHttp.stop(0);
                        sHttp = null;
                    }
                    if (System.currentTimeMillis() > deadline) {
                        throw e;
                    }
                    Thread.sleep(200);
                }
            }
            sHttps.setHttpsConfigurator(new HttpsConfigurator(ssl));
            for (HttpServer server : new HttpServer[]{sHttp, sHttps}) {
                server.createContext("/", ReplacementServer::handle);
                server.setExecutor(sExecutor);
                server.start();
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        sTokens.clear();
        sEvents.clear();
        sFeedback.clear();
        sEmpty.clear();
        sVersionName = sPackages.update.getProperty("versionName");
        sVersionCode = Integer.parseInt(sPackages.update.getProperty("versionCode"));
        sForcedBelow = 0;
        sFileDelayMs = 0;
    }

    public static synchronized void ensureStarted() throws IOException {
        if (sHttp == null) {
            start();
        }
    }

    public static synchronized void stop() {
        if (sHttp != null) {
            sHttp.stop(0);
            sHttps.stop(0);
            sExecutor.shutdownNow();
            sHttp = null;
            sHttps = null;
        }
    }

    /** Publishes a version; forced makes every older version get status 2 from the update check. */
    public static void publish(String versionName, int versionCode, boolean forced) {
        sVersionName = versionName;
        sVersionCode = versionCode;
        sForcedBelow = forced ? versionCode : 0;
    }

    /** Holds each file's body this long after its headers, so that a download can be stopped midway. */
    public static void delayFiles(long millis) {
        sFileDelayMs = millis;
    }

    /** Answers the list of tp (theme, emoji, sound, sticker, dictionary) with no items until the next start. */
    public static void emptyList(String tp) {
        sEmpty.add(tp);
    }

    /** The events stored since start, as received. */
    public static List<JSONObject> events() {
        return new ArrayList<>(sEvents);
    }

    /** The feedback stored since start: o, pn, tk, e, r. */
    public static List<Map<String, String>> feedback() {
        return new ArrayList<>(sFeedback);
    }

    /** For tests: waits up to 10 s for condition (work on the app's worker threads), then fails. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met in 10 s");
        }
    }

    private static javax.net.ssl.KeyManager[] keyManagers() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", OUT + "/keystore.p12"))) {
            store.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(store, password);
        return factory.getKeyManagers();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            File file = sPackages.files.get(host + path);
            if (file != null) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
                exchange.sendResponseHeaders(200, body.length);
                Thread.sleep(sFileDelayMs);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else if (host.equals("market.example")) {
                market(exchange, path, form(exchange));
            } else if (host.equals("events.example") && path.equals("/partners/v1/batches")) {
                events(exchange);
            } else if (host.equals("play.google.com") && path.equals("/store/apps/details")) {
                store(exchange, form(exchange).get("id"));
            } else if (host.equals("api.riffsy.com")) {
                riffsy(exchange, path, form(exchange));
            } else if (host.equals("api-tcl.feeligo.com")) {
                feeligo(exchange, path, form(exchange));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            exchange.close();
        }
    }

    private static void market(HttpExchange exchange, String path, Map<String, String> form) throws IOException, JSONException {
        JSONObject reply = new JSONObject().put("result", 0).put("message", "");
        String refused = null;
        if (path.equals("/api/token")) {
            if (empty(form.get("pn"))) {
                refused = "missing package name";
            } else {
                String token = UUID.randomUUID().toString().replace("-", "");
                sTokens.add(token);
                reply.put("data", new JSONObject().put("tk", token));
            }
        } else if (path.equals("/api/update")) {
            int code = Integer.parseInt(form.containsKey("vc") ? form.get("vc") : "0");
            int status = code < sForcedBelow ? 2 : code < sVersionCode ? 1 : 0;
            reply.put("data", new JSONObject().put("status", status).put("version", sVersionName));
        } else if (!sTokens.contains(form.get("tk"))) {
            refused = "invalid token";
        } else if (path.equals("/api/feedback")) {
            if (empty(form.get("o"))) {
                refused = "empty feedback";
            } else {
                sFeedback.add(form);
            }
        } else if (path.equals("/api/list") && sPackages.lists.containsKey(form.get("tp"))) {
            List<JSONObject> items = sEmpty.contains(form.get("tp")) ? new ArrayList<JSONObject>() : sPackages.lists.get(form.get("tp"));
            int page = number(form.get("p"), 1);
            int size = number(form.get("s"), 20);
            JSONArray data = new JSONArray();
            for (int i = (page - 1) * size; i >= 0 && i < items.size() && i < page * size; i++) {
                data.put(items.get(i));
            }
            reply.put("data", data);
        } else {
            refused = "unknown request";
        }
        if (refused != null) {
            reply.put("result", 1).put("message", refused);
        }
        sendJson(exchange, reply);
    }

    private static void events(HttpExchange exchange) throws IOException, JSONException {
        int status = 200;
        try {
            InputStream in = exchange.getRequestBody();
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            JSONArray events = new JSONObject(new String(Packages.readAll(in), StandardCharsets.UTF_8)).getJSONArray("events");
            List<JSONObject> received = new ArrayList<>();
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                for (String key : new String[]{"id", "collection", "created_at"}) {
                    if (empty(event.optString(key))) {
                        throw new JSONException("event without " + key);
                    }
                }
                event.getJSONObject("data");
                received.add(event);
            }
            sEvents.addAll(received);
        } catch (JSONException | IOException e) {
            status = 400;
        }
        sendJson(exchange, new JSONObject().put("status", status));
    }

    /**
     * Answers only a bare page holding the id and a softwareVersion div, far less than Google
     * Play's real app page; any id other than the packageName in update.properties gets 404.
     */
    private static void store(HttpExchange exchange, String id) throws IOException {
        if (!String.valueOf(id).equals(sPackages.update.getProperty("packageName"))) {
            send(exchange, 404, "text/html", "<html><body>Item not found.</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String page = "<html><body><h1>" + id + "</h1><div>Current Version</div><div itemprop=\"softwareVersion\"> "
                + sVersionName + " </div></body></html>";
        send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void riffsy(HttpExchange exchange, String path, Map<String, String> form) throws IOException, JSONException {
        JSONObject reply = new JSONObject();
        if (path.equals("/v1/tags")) {
            JSONArray tags = new JSONArray();
            for (String name : sPackages.gifs.keySet()) {
                tags.put(new JSONObject().put("name", name).put("image", sPackages.icons.get(name))
                        .put("path", Packages.RIFFSY + "/v1/search?tag=" + java.net.URLEncoder.encode(name, "UTF-8")));
            }
            reply.put("tags", tags);
        } else if (path.equals("/v1/search") && sPackages.gifs.containsKey(form.get("tag"))) {
            JSONArray results = new JSONArray();
            for (String url : sPackages.gifs.get(form.get("tag"))) {
                JSONObject media = new JSONObject().put("tinygif", new JSONObject().put("url", url))
                        .put("tinymp4", new JSONObject().put("url", url.replaceFirst("\\.gif$", ".mp4")));
                results.put(new JSONObject().put("media", new JSONArray().put(media)));
            }
            reply.put("results", results);
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        sendJson(exchange, reply);
    }

    private static void feeligo(HttpExchange exchange, String path, Map<String, String> form) throws IOException, JSONException {
        JSONArray tags = new JSONArray();
        if (path.equals("/api/prod.tcl.com/tags")) {
            for (String name : sPackages.stickers.keySet()) {
                String language = form.get("languagecode");
                if (language == null || language.equals(sPackages.languages.get(name))) {
                    tags.put(new JSONObject().put("name", name).put("image", sPackages.icons.get(name)));
                }
            }
        } else if (path.equals("/api/prod.tcl.com/tagcontent") && sPackages.stickers.containsKey(form.get("tag"))) {
            JSONArray media = new JSONArray();
            List<String> urls = sPackages.stickers.get(form.get("tag"));
            for (int i = 0; i < urls.size(); i++) {
                media.put(new JSONObject().put("url", urls.get(i)).put("id", form.get("tag") + "-" + (i + 1)));
            }
            tags.put(new JSONObject().put("name", form.get("tag")).put("media", media));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        sendJson(exchange, new JSONObject().put("tags", tags));
    }

    /** The query string and, for a form post, the body. */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(Packages.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            if (!part.isEmpty()) {
                String[] pair = part.split("=", 2);
                form.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
            }
        }
        return form;
    }

    private static void sendJson(HttpExchange exchange, JSONObject reply) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1);
        switch (ext) {
            case "png":
            case "gif":
                return "image/" + ext;
            case "mp4":
                return "video/mp4";
            case "apk":
                return "application/vnd.android.package-archive";
            case "zip":
                return "application/zip";
            default:
                return "application/octet-stream";
        }
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static int number(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}

package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

/**
 * Stand-in for the app's content server (not the real one, which can't be had here): a small HTTP
 * server on a free loopback port that serves the files of a data folder by their path; a JSON
 * answer is path + ".json", with ${host} replaced by the server's own address.
 * <p>
 * A JSON file with "error" is answered with status 500 and that message. A JSON file with "rows"
 * is a list component: it is answered with a page (?page=, 20 rows) of the rows whose item has
 * every other query value (key=value), after its "header" rows on the first page unless listOnly
 * is asked.
 * <p>
 * A JSON file with "privateKey" is the video-address service: it answers ?url= with the parts of
 * the addresses its "videos" give for that page ({"download": [[part, ...], ...]}), each part
 * encrypted with that key (RSA, Base64); a page it doesn't know gets an empty answer.
 */
public class ContentServer {
    public static final File DATA = new File(System.getProperty("stub.data", "stubs/server/data"));

    private final HttpServer server;
    private final File dataDir;
    private final Map<String, AtomicInteger> requests = new ConcurrentHashMap<String, AtomicInteger>();

    public ContentServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                count(path);
                try {
                    answer(exchange, path);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    /** The server's address, ending with "/". */
    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    /** How many requests asked for path. */
    public int requests(String path) {
        AtomicInteger n = requests.get(path);
        return n == null ? 0 : n.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void count(String path) {
        AtomicInteger n = requests.get(path);
        if (n == null) {
            requests.putIfAbsent(path, new AtomicInteger());
            n = requests.get(path);
        }
        n.incrementAndGet();
    }

    private void answer(HttpExchange exchange, String path) throws IOException {
        File json = new File(dataDir, path + ".json");
        if (!path.contains("..") && json.isFile()) {
            String text = new String(Files.readAllBytes(json.toPath()), "UTF-8").replace("${host}", baseUrl());
            JsonObject answer = JsonParser.parseString(text).getAsJsonObject();
            if (answer.has("error")) {
                send(exchange, 500, answer.get("error").getAsString().getBytes("UTF-8"), "text/plain; charset=UTF-8");
                return;
            }
            if (answer.has("privateKey")) {
                send(exchange, 200, videoParts(answer, query(exchange.getRequestURI().getRawQuery()).get("url")), "application/json");
                return;
            }
            if (answer.has("rows")) {
                answer = page(answer, query(exchange.getRequestURI().getRawQuery()));
            }
            send(exchange, 200, answer.toString().getBytes("UTF-8"), "application/json");
            return;
        }
        File file = new File(dataDir, path);
        if (path.contains("..") || !file.isFile()) {
            send(exchange, 404, "not found".getBytes("UTF-8"), "text/plain");
            return;
        }
        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".gif") ? "image/gif" : "application/octet-stream";
        send(exchange, 200, Files.readAllBytes(file.toPath()), type);
    }

    private static final int PAGE_SIZE = 20;

    private static JsonObject page(JsonObject list, Map<String, String> query) {
        int page = query.containsKey("page") ? Integer.parseInt(query.remove("page")) : 1;
        boolean listOnly = query.remove("listOnly") != null;
        JsonArray rows = new JsonArray();
        if (page == 1 && !listOnly && list.has("header")) {
            rows.addAll(list.getAsJsonArray("header"));
        }
        int index = 0;
        for (JsonElement row : list.getAsJsonArray("rows")) {
            if (matches(row.getAsJsonObject().getAsJsonObject("item"), query)
                    && index++ / PAGE_SIZE == page - 1) {
                rows.add(row);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("cmpItems", rows);
        return answer;
    }

    private static byte[] videoParts(JsonObject service, String url) throws IOException {
        JsonElement videos = service.getAsJsonObject("videos").get(url);
        if (videos == null) {
            return new byte[0];
        }
        JsonArray download = new JsonArray();
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getDecoder().decode(service.get("privateKey").getAsString()))));
            for (JsonElement video : videos.getAsJsonArray()) {
                JsonArray parts = new JsonArray();
                for (JsonElement part : video.getAsJsonArray()) {
                    parts.add(Base64.getEncoder().encodeToString(cipher.doFinal(part.getAsString().getBytes("UTF-8"))));
                }
                download.add(parts);
            }
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        JsonObject answer = new JsonObject();
        answer.add("download", download);
        return answer.toString().getBytes("UTF-8");
    }

    private static boolean matches(JsonObject item, Map<String, String> query) {
        for (Map.Entry<String, String> condition : query.entrySet()) {
            JsonElement value = item.get(condition.getKey());
            if (value == null || !value.getAsString().equals(condition.getValue())) {
                return false;
            }
        }
        return true;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}

package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's content server (not the real one, which can't be had here): a small HTTP
 * server on a free loopback port that serves the files of a data folder by their path; a JSON
 * answer is path + ".json", with ${host} replaced by the server's own address.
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
            send(exchange, 200, text.getBytes("UTF-8"), "application/json");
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

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}

/*
 * A throwaway HTTP server on this machine's port 80. A test puts bodies into answers, keyed by the
 * exact path plus query, before the app asks, and afterwards reads asked to see every request in
 * order. Both collections are concurrent because the server's thread appends to asked and reads
 * answers while the test thread also uses them.
 */
package np.com.cmd.bpl;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The feed for one test, on port 80 of this machine (stubs/feed/hosts points the feed's host
 * names here): answers each path and query the test gives, 404 otherwise, and records what was
 * asked.
 */
class LocalFeed implements AutoCloseable {

    final Map<String, String> answers = new ConcurrentHashMap<>();
    final List<String> asked = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    LocalFeed() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", exchange -> {
            String uri = exchange.getRequestURI().toString();
            asked.add(uri);
            String body = answers.get(uri);
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 means no body, so an unknown URI (404) and an empty answer (200) both
            // send none.
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}

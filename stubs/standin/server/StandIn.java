// Stand-in servers: shared start-up on 127.0.0.1 and the hosts.override setting.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in servers: shared start-up for the small replacement servers in stubs/standin/server.
 * serve(host, handler) starts an HTTP server on 127.0.0.1 (a free port) and adds "host=http://127.0.0.1:port"
 * to the app's "hosts.override" setting (HostSettings), so the app's requests for that host come here.
 * serve(host, path, handler) lets a stand-in answer only the requests under path on a host another one serves.
 */
public final class StandIn {
    private static final Map<String, HttpServer> SERVERS = new LinkedHashMap<>();
    private static final Map<String, HttpHandler> ROOTS = new LinkedHashMap<>();
    private static final Set<String> PATHS = new HashSet<>();

    private StandIn() {
    }

    public static synchronized String serve(String host, HttpHandler handler) {
        ROOTS.putIfAbsent(host, handler);
        return server(host);
    }

    public static synchronized String serve(String host, String path, HttpHandler handler) {
        String base = server(host);
        if (PATHS.add(host + path)) {
            SERVERS.get(host).createContext(path, handler);
        }
        return base;
    }

    private static String server(String host) {
        try {
            HttpServer server = SERVERS.get(host);
            if (server == null) {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/", exchange -> {
                    HttpHandler root = ROOTS.get(host);
                    if (root == null) {
                        reply(exchange, 404, "text/plain", new byte[0]);
                    } else {
                        root.handle(exchange);
                    }
                });
                server.start();
                SERVERS.put(host, server);
                String base = "http://127.0.0.1:" + server.getAddress().getPort();
                // A host served again (e.g. from another test sandbox's class loader) is pointed at the newest server.
                StringBuilder setting = new StringBuilder(host + "=" + base);
                for (String entry : System.getProperty("hosts.override", "").split(",")) {
                    if (!entry.isEmpty() && !entry.startsWith(host + "=")) {
                        setting.append(',').append(entry);
                    }
                }
                System.setProperty("hosts.override", setting.toString());
            }
            return "http://127.0.0.1:" + server.getAddress().getPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void reply(HttpExchange exchange, int code, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}

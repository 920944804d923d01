// Stand-in for Aliyun OSS (the bucket the app uploads face images to, see common.oss.OssStorage): it keeps each object
// PUT as /<key>, /<bucket>/<key> or /<key> with a "<bucket>." Host in memory, answers it back on GET, tells HEAD whether it
// is there, and gives the object's ETag (the MD5 of its bytes) as OSS does. Face stand-ins read the objects from here.
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class OssServer {
    public static final String HOST = "oss-cn-hangzhou.aliyuncs.com";
    private static final Map<String, byte[]> OBJECTS = new ConcurrentHashMap<>();
    private static String base;

    private OssServer() {
    }

    public static synchronized String start() {
        base = StandIn.serve(HOST, OssServer::handle);
        return base;
    }

    /** The bytes stored under key (any bucket), or null. */
    public static byte[] object(String key) {
        for (Map.Entry<String, byte[]> entry : OBJECTS.entrySet()) {
            if (entry.getKey().equals(key) || entry.getKey().endsWith("/" + key)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /** Where the object stored under key can be fetched, or null. */
    public static String url(String key) {
        for (String path : OBJECTS.keySet()) {
            if (path.equals(key) || path.endsWith("/" + key)) {
                return base + "/" + path;
            }
        }
        return null;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host != null && host.endsWith("." + HOST)) {
            path = host.substring(0, host.length() - HOST.length() - 1) + "/" + path;
        }
        switch (exchange.getRequestMethod()) {
            case "PUT": {
                byte[] data = StandIn.body(exchange);
                OBJECTS.put(path, data);
                exchange.getResponseHeaders().set("ETag", "\"" + md5(data) + "\"");
                exchange.getResponseHeaders().set("x-oss-request-id", Long.toHexString(System.nanoTime()));
                StandIn.reply(exchange, 200, "text/plain", new byte[0]);
                break;
            }
            case "GET":
            case "HEAD": {
                byte[] data = OBJECTS.get(path);
                exchange.getResponseHeaders().set("x-oss-request-id", Long.toHexString(System.nanoTime()));
                if (data == null) {
                    noSuchKey(exchange);
                } else if ("HEAD".equals(exchange.getRequestMethod())) {
                    exchange.getResponseHeaders().set("ETag", "\"" + md5(data) + "\"");
                    exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
                    exchange.sendResponseHeaders(200, -1);
                    exchange.close();
                } else {
                    StandIn.reply(exchange, 200, "image/jpeg", data);
                }
                break;
            }
            default:
                StandIn.reply(exchange, 405, "text/plain", new byte[0]);
        }
    }

    private static void noSuchKey(HttpExchange exchange) throws IOException {
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        StandIn.reply(exchange, 404, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey"
                + "</Code><Message>The specified key does not exist.</Message></Error>").getBytes("UTF-8"));
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

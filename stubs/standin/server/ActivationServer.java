// Stand-in for the ad-union activation callback server (https://is.snssdk.com/api/ad/union/activate_event/,
// used by SnsActivateUploader). It checks the request's sign (sha1 hex of secret + timestamp + nonce), answers
// {"code":20000} when it holds and {"code":40001} when not, and keeps the bodies of the accepted requests.
package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public final class ActivationServer {
    public static final String HOST = "is.snssdk.com";
    private static final String PATH = "/api/ad/union/activate_event/";
    /** The key both sides share (the app's placeholder). */
    private static final String SECRET = "YOUR_SECRET_KEY";

    private static final List<String> ACCEPTED = new ArrayList<>();

    private ActivationServer() {
    }

    public static String start() {
        return StandIn.serve(HOST, ActivationServer::handle);
    }

    /** The request bodies accepted so far. */
    public static synchronized List<String> accepted() {
        return new ArrayList<>(ACCEPTED);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod()) || !PATH.equals(exchange.getRequestURI().getPath())) {
            StandIn.reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String body = new String(StandIn.body(exchange), StandardCharsets.UTF_8);
        boolean signed;
        try {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            String expected = sha1Hex(SECRET + json.get("timestamp").getAsLong() + json.get("nonce").getAsInt());
            signed = expected.equals(json.get("sign").getAsString());
        } catch (RuntimeException e) {
            signed = false;
        }
        if (signed) {
            synchronized (ActivationServer.class) {
                ACCEPTED.add(body);
            }
        }
        String answer = signed ? "{\"code\":20000,\"message\":\"success\"}" : "{\"code\":40001,\"message\":\"sign error\"}";
        StandIn.reply(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    private static String sha1Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

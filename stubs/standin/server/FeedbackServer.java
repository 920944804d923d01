// Stand-in for the feedback server (feedback-server.example), on 127.0.0.1.
package standin.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the feedback server: takes the app's form post, keeps each form it got, and answers "1" when
 * the form has a product id, a version code and a detail text, "0" otherwise.
 */
public final class FeedbackServer {
    public static final String HOST = "feedback-server.example";
    public static final List<Map<String, String>> RECEIVED = new ArrayList<>();

    private FeedbackServer() {
    }

    public static String start() {
        return StandIn.serve(HOST, exchange -> {
            Map<String, String> form = new LinkedHashMap<>();
            for (String pair : new String(StandIn.body(exchange), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            synchronized (RECEIVED) {
                RECEIVED.add(form);
            }
            boolean valid = form.containsKey("pid") && form.containsKey("versioncode") && form.get("detail") != null
                    && !form.get("detail").trim().isEmpty();
            StandIn.reply(exchange, 200, "text/plain", (valid ? "1" : "0").getBytes(StandardCharsets.UTF_8));
        });
    }
}

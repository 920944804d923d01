// Stand-in for the ad SDK's AB-test server (abtest.example), on 127.0.0.1.
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AB-test server of the com.cs.bd ad SDK (host abtest.example). It answers a config request for a
 * service id (form field "sid") with that sid's test group from the data folder: stubs/data/ab/<sid>.json holds the
 * "infos" object (abtest_id, filter_id, cfgs). An unknown sid gets an empty "infos" (the app then keeps its defaults).
 * The folder can be changed with the system property "standin.ab.data".
 */
public final class AbServer {
    private AbServer() {
    }

    public static String start() {
        return StandIn.serve("abtest.example", AbServer::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(StandIn.body(exchange), StandardCharsets.UTF_8));
        String sid = form.get("sid");
        if (sid == null || !sid.matches("\\d+")) {
            StandIn.reply(exchange, 400, "text/plain", "sid required".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Path file = Paths.get(System.getProperty("standin.ab.data", "stubs/data/ab"), sid + ".json");
        try {
            JSONObject infos = Files.exists(file)
                    ? new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)) : new JSONObject();
            JSONObject answer = new JSONObject()
                    .put("status", 200)
                    .put("datas", new JSONObject().put("infos", infos));
            StandIn.reply(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            StandIn.reply(exchange, 500, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}

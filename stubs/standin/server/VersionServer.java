// Stand-in for the update SDK's version server, on 127.0.0.1.
package standin.server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the version server the private update SDK asks: takes the app's request (country, channel,
 * version_number, lang, aid) and answers the latest version from a data file (system property "version.data",
 * default stubs/data/version/version.json). A request without version_number is refused with 400.
 */
public final class VersionServer {
    public static final String HOST = "version-server.example";

    private VersionServer() {
    }

    public static String start() {
        return StandIn.serve(HOST, exchange -> {
            JSONObject request;
            try {
                request = new JSONObject(new String(StandIn.body(exchange), StandardCharsets.UTF_8));
            } catch (org.json.JSONException e) {
                request = new JSONObject();
            }
            if (!request.has("version_number")) {
                StandIn.reply(exchange, 400, "text/plain", "version_number missing".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] latest = Files.readAllBytes(Paths.get(System.getProperty("version.data", "stubs/data/version/version.json")));
            StandIn.reply(exchange, 200, "application/json", latest);
        });
    }
}

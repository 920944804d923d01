// Stand-in for the remote model-config service (NetConfig.lztHost, GET /api/v1/config/models?keys=a,b,...,
// used by BaseModelRegistry). It answers with the entries of stubs/data/config/models.json named in "keys"
// and counts the requests it gets.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class ModelConfigServer {
    public static final String HOST = "service.example";
    private static final String PATH = "/api/v1/config/models";
    private static final String DATA = "stubs/data/config/models.json";

    private static int requests;

    private ModelConfigServer() {
    }

    public static String start() {
        return StandIn.serve(HOST, ModelConfigServer::handle);
    }

    public static synchronized int requestCount() {
        return requests;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (!"GET".equals(exchange.getRequestMethod()) || !PATH.equals(exchange.getRequestURI().getPath())
                || query == null || !query.startsWith("keys=")) {
            StandIn.reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        synchronized (ModelConfigServer.class) {
            requests++;
        }
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8))
                .getAsJsonObject();
        JsonObject answer = new JsonObject();
        for (String key : URLDecoder.decode(query.substring("keys=".length()), "UTF-8").split(",")) {
            JsonElement part = data.get(key);
            if (part != null) {
                answer.add(key, part);
            }
        }
        StandIn.reply(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }
}

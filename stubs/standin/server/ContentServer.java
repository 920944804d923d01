// Stand-in for the content (module) server on NetConfig's default host: GET /api/v1/module/data?moduleId=&page=&phead=
// (protocol 1, as ModuleRemoteModel sends it). It checks the phead (EncodeUtils) and the X-Signature (SignatureUtils)
// the way the app makes them, and answers {"data":{"<moduleId>": module}} with one page of the module read from
// stubs/data/content/<moduleId>.json, or a child module from the file that holds it (lists paged by PAGE_SIZE, a
// module's child modules on their first page); an unknown module gets 404. It also serves the images that data
// names (/img/*.png).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.torvetec.module.common.base.model.remote.net.security.EncodeUtils;
import com.torvetec.module.common.base.model.remote.net.security.SignatureUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ContentServer {
    public static final String HOST = "primary.example";
    private static final String PATH = "/api/v1/module/data";
    private static final String DATA = "stubs/data/content/";
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";
    private static final int PAGE_SIZE = 4;

    private ContentServer() {
    }

    public static String start() {
        StandIn.serve(HOST, "/img/", ContentServer::handle);
        return StandIn.serve(HOST, PATH, ContentServer::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/img/")) {
            Path image = Paths.get(DATA + path.substring(1));
            if (path.indexOf("..") < 0 && Files.isRegularFile(image)) {
                StandIn.reply(exchange, 200, "image/png", Files.readAllBytes(image));
            } else {
                error(exchange, 404, "image_not_found");
            }
            return;
        }
        if (!PATH.equals(path) || !"GET".equals(exchange.getRequestMethod())) {
            error(exchange, 404, "not_found");
            return;
        }
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = new HashMap<>();
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        if (!SignatureUtils.signGet(1, SIGN_KEY, PATH, query).equals(exchange.getRequestHeaders().getFirst("X-Signature"))) {
            error(exchange, 403, "bad_signature");
            return;
        }
        int moduleId;
        int page;
        try {
            JsonObject head = JsonParser.parseString(new String(EncodeUtils.decode(params.get("phead")), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            if (!head.has("pname")) {
                throw new IllegalArgumentException("phead without pname");
            }
            moduleId = Integer.parseInt(params.get("moduleId"));
            page = Math.max(1, Integer.parseInt(params.get("page")));
        } catch (RuntimeException e) {
            error(exchange, 400, "bad_request");
            return;
        }
        JsonObject module = find(moduleId);
        if (module == null) {
            error(exchange, 404, "module_not_found");
            return;
        }
        page(module, page);
        JsonObject data = new JsonObject();
        data.add(String.valueOf(moduleId), module);
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        StandIn.reply(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A module from its own data file, or else a child module from the data file that holds it. */
    private static JsonObject find(int moduleId) throws IOException {
        Path own = Paths.get(DATA + moduleId + ".json");
        try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get(DATA), "*.json")) {
            for (Path file : Files.isRegularFile(own) ? Collections.singletonList(own) : files) {
                JsonObject found = find(JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8))
                        .getAsJsonObject(), moduleId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static JsonObject find(JsonObject module, int moduleId) {
        if (module.get("moduleId").getAsInt() == moduleId) {
            return module;
        }
        JsonArray children = module.has("childmodules") ? module.getAsJsonArray("childmodules") : new JsonArray();
        for (int i = 0; i < children.size(); i++) {
            JsonObject found = find(children.get(i).getAsJsonObject(), moduleId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Keeps one page of the module's list (its contents, or else its child modules, each on its first page). */
    private static void page(JsonObject module, int page) {
        String listName = module.has("contents") ? "contents" : "childmodules";
        JsonArray all = module.has(listName) ? module.getAsJsonArray(listName) : new JsonArray();
        JsonArray part = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(page * PAGE_SIZE, all.size()); i++) {
            part.add(all.get(i));
            if (listName.equals("childmodules")) {
                page(all.get(i).getAsJsonObject(), 1);
            }
        }
        module.add(listName, part);
        module.addProperty("currentPage", page);
        module.addProperty("lastPage", Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE));
    }

    private static void error(HttpExchange exchange, int code, String message) throws IOException {
        StandIn.reply(exchange, code, "application/json",
                ("{\"errorCode\":" + code + ",\"errorMsg\":\"" + message + "\"}").getBytes(StandardCharsets.UTF_8));
    }
}

// Stand-in for the face services on NetConfig's default host (protocol 2: encrypted JSON body and answer, signed):
// POST /api/v1/face/detect, /api/v1/old/bigdata/report/generate (age) and /api/v1/cartoon/report/generate (sketch).
// They look at the image the request names by its OSS key (stored by OssServer): face detection answers one face whose
// box is the middle of the image (half its width and height); the age and sketch reports answer with the image itself.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.torvetec.module.common.base.model.remote.net.security.CipherUtils;
import com.torvetec.module.common.base.model.remote.net.security.SignatureUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

public final class FaceServer {
    private static final String HOST = "primary.example";
    private static final String CIPHER_KEY = "YOUR_CIPHER_KEY";
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";

    private FaceServer() {
    }

    public static synchronized String start() {
        StandIn.serve(HOST, "/api/v1/face/detect", FaceServer::handle);
        StandIn.serve(HOST, "/api/v1/old/bigdata/report/generate", FaceServer::handle);
        return StandIn.serve(HOST, "/api/v1/cartoon/report/generate", FaceServer::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject request;
        try {
            String body = CipherUtils.decrypt(new String(StandIn.body(exchange), StandardCharsets.UTF_8), CIPHER_KEY);
            if (!SignatureUtils.signPost(2, SIGN_KEY, path, "", body).equals(exchange.getRequestHeaders().getFirst("X-Signature"))) {
                StandIn.reply(exchange, 403, "application/json", "{\"errorCode\":403,\"errorMsg\":\"bad_signature\"}".getBytes());
                return;
            }
            request = JsonParser.parseString(body).getAsJsonObject();
        } catch (Exception e) {
            StandIn.reply(exchange, 400, "application/json", "{\"errorCode\":400,\"errorMsg\":\"bad_request\"}".getBytes());
            return;
        }
        String key = request.getAsJsonObject("image").get("key").getAsString();
        byte[] image = OssServer.object(key);
        if (image == null) {
            StandIn.reply(exchange, 404, "application/json", "{\"errorCode\":404,\"errorMsg\":\"image_not_found\"}".getBytes());
            return;
        }
        JsonObject answer = new JsonObject();
        if (path.startsWith("/api/v1/face/")) {
            BufferedImage picture = ImageIO.read(new ByteArrayInputStream(image));
            JsonObject face = new JsonObject();
            face.addProperty("top", picture.getHeight() / 4);
            face.addProperty("left", picture.getWidth() / 4);
            face.addProperty("width", picture.getWidth() / 2);
            face.addProperty("height", picture.getHeight() / 2);
            // Gender, age and ethnicity are fixed values here, the same for every image, whereas a
            // face-analysis service estimates them from the face it finds.
            face.addProperty("gender", "female");
            face.addProperty("age", 30);
            face.addProperty("ethnicity", "asian");
            JsonArray faces = new JsonArray();
            faces.add(face);
            answer.add("face_info", faces);
        } else if (path.startsWith("/api/v1/old/")) {
            JsonObject report = new JsonObject();
            report.addProperty("old_image_url", OssServer.url(key));
            answer.add("old_report", report);
        } else {
            JsonObject report = new JsonObject();
            report.addProperty("cartoon_image_url", OssServer.url(key));
            answer.add("cartoon_report", report);
        }
        try {
            StandIn.reply(exchange, 200, "application/json",
                    CipherUtils.encrypt(answer.toString(), CIPHER_KEY).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}

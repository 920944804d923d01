package com.torvetec.module.common.base.model.remote.net.security;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signature (X-Signature): HMAC-SHA256 with the sign key over method, protocol version, path,
 * query string and body text, one per line, as lower-case hex.
 */
public class SignatureUtils {

    public static String signGet(int protocolVersion, String key, String path, String query) {
        return sign(key, "GET", protocolVersion, path, query, "");
    }

    public static String signPost(int protocolVersion, String key, String path, String query, String body) {
        return sign(key, "POST", protocolVersion, path, query, body);
    }

    public static String signPut(int protocolVersion, String key, String path, String query, String body) {
        return sign(key, "PUT", protocolVersion, path, query, body);
    }

    public static String signDelete(int protocolVersion, String key, String path, String query, String body) {
        return sign(key, "DELETE", protocolVersion, path, query, body);
    }

    private static String sign(String key, String method, int protocolVersion, String path, String query, String body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String text = method + "\n" + protocolVersion + "\n" + path + "\n" + query + "\n" + body;
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

// Stand-in for the private update SDK (com.base.update): the version request, to the version server stand-in.
package com.base.update.version;

import android.content.Context;

import com.base.microservicesbase.ResponseCallback;
import com.torvetec.module.framework.base.model.remote.net.HostSettings;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Stand-in for the private update SDK's version service: posts the request map as JSON to the version server
 * (the host goes through the app's HostSettings) on a background thread and answers the callback there.
 */
public class VersionService {
    static final String URL = "https://version-server.example/api/v1/version/check";

    public static void request(Context context, Map<String, Object> params, ResponseCallback<VersionResponse> callback) {
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(HostSettings.resolve(URL)).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(new JSONObject(params).toString().getBytes("UTF-8"));
                }
                if (connection.getResponseCode() != 200) {
                    throw new java.io.IOException("HTTP " + connection.getResponseCode());
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        body.write(buf, 0, n);
                    }
                }
                callback.onSuccess(new VersionResponse(new JSONObject(body.toString("UTF-8"))));
            } catch (Exception e) {
                callback.onError(e);
            }
        }, "version-request").start();
    }
}

// Stand-in for the closed com.cs.bd ad SDK: asks the AB-test server for the configs of one service id (sid), off the
// main thread. The host stays as written; HostSettings points it at the stand-in server (standin.server.AbServer).
package com.cs.bd.ad.abtest;

import android.content.Context;
import android.net.Uri;

import com.cs.bd.ad.AdSdkApi;
import com.torvetec.module.framework.base.model.remote.net.HostSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AbTestHttpHandler {
    private static final String URL = "https://abtest.example/api/v1/abtest/config";
    private static final String TEST_URL = "https://abtest-test.example/api/v1/abtest/config";

    public interface IABTestHttpListener {
        void onFinish(String filePath, AbBean bean);

        /** action: the HTTP status, or -1 when the server could not be reached. */
        void onException(String message, int action);
    }

    protected final Context context;
    private final String sid;
    private final IABTestHttpListener listener;

    public AbTestHttpHandler(Context context, String sid, IABTestHttpListener listener) {
        this.context = context;
        this.sid = sid;
        this.listener = listener;
    }

    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("sid", sid);
        params.put("pkgname", context.getPackageName());
        return params;
    }

    public void startRequest() {
        Map<String, String> params = getParams();
        String url = HostSettings.resolve(AdSdkApi.isTestServer() ? TEST_URL : URL);
        new Thread(() -> request(url, params), "AbTestHttpHandler").start();
    }

    private void request(String url, Map<String, String> params) {
        Uri.Builder form = new Uri.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            form.appendQueryParameter(e.getKey(), e.getValue());
        }
        byte[] body = form.build().getEncodedQuery().getBytes(StandardCharsets.UTF_8);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                listener.onException("HTTP " + code, code);
                return;
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    data.write(buf, 0, n);
                }
            }
            listener.onFinish(null, new AbBean(new String(data.toByteArray(), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            listener.onException(String.valueOf(e.getMessage()), -1);
        }
    }
}

// Stand-in for the private net library (com.cs.utils.net): an HTTP request that really runs.
package com.cs.utils.net.request;

import com.cs.utils.net.IConnectListener;
import com.torvetec.module.framework.base.model.remote.net.HostSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the private net library's HTTP request (com.cs.utils.net): protocol 1 posts the parameters as a
 * form, 0 gets the URL. execute() runs it on the calling thread and answers the listener: onFinish with the
 * body bytes, onException with ERROR_CONNECT (11) when the server can't be reached or ERROR_STATUS (12) when
 * it answers with an error status. The URL's host goes through the app's HostSettings.
 */
public class THttpRequest {
    public static final int ERROR_CONNECT = 11;
    public static final int ERROR_STATUS = 12;

    private final String url;
    private final IConnectListener listener;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private HashMap<String, String> paramMap = new HashMap<>();
    private int protocol;

    public THttpRequest(String url, IConnectListener listener) {
        this.url = url;
        this.listener = listener;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public void setParamMap(HashMap<String, String> paramMap) {
        this.paramMap = paramMap;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void execute() {
        listener.onStart(this);
        HttpURLConnection connection;
        int status;
        byte[] body;
        try {
            connection = (HttpURLConnection) new URL(HostSettings.resolve(url)).openConnection();
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (protocol == 1) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(formBody().getBytes("UTF-8"));
                }
            }
            status = connection.getResponseCode();
            if (status >= 400) {
                listener.onException(this, ERROR_STATUS);
                return;
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    data.write(buf, 0, n);
                }
            }
            body = data.toByteArray();
        } catch (IOException e) {
            listener.onException(this, ERROR_CONNECT);
            return;
        }
        listener.onFinish(this, () -> body);
    }

    private String formBody() throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : paramMap.entrySet()) {
            if (param.getValue() == null) {
                continue;
            }
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return form.toString();
    }
}

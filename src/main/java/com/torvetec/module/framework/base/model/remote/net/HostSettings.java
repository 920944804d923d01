package com.torvetec.module.framework.base.model.remote.net;

import android.net.Uri;

/**
 * The one setting that points the hosts named in the code at other servers (here: the stand-ins on this machine).
 * System property "hosts.override": "host=http://127.0.0.1:port,other.host=http://127.0.0.1:port2".
 * A URL whose host is not listed is returned unchanged.
 */
public final class HostSettings {
    public static final String PROPERTY = "hosts.override";

    private HostSettings() {
    }

    public static String resolve(String url) {
        String setting = System.getProperty(PROPERTY);
        if (url == null || setting == null || setting.isEmpty()) {
            return url;
        }
        Uri uri = Uri.parse(url);
        for (String entry : setting.split(",")) {
            int eq = entry.indexOf('=');
            if (eq > 0 && entry.substring(0, eq).trim().equalsIgnoreCase(uri.getHost())) {
                String base = entry.substring(eq + 1).trim();
                String rest = url.substring(url.indexOf(uri.getHost()) + uri.getHost().length());
                if (uri.getPort() != -1) {
                    rest = rest.substring((":" + uri.getPort()).length());
                }
                return base + rest;
            }
        }
        return url;
    }
}

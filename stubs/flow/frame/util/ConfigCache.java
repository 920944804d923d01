// Stand-in for the closed flow.frame ad framework: a named key/value store for configs (SharedPreferences).
package flow.frame.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigCache {
    private final SharedPreferences prefs;

    public ConfigCache(Context context, String name, int mode) {
        prefs = context.getSharedPreferences(name, mode);
    }

    public String get(String key, String def) {
        return prefs.getString(key, def);
    }

    public long get(String key, long def) {
        return prefs.getLong(key, def);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void put(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}

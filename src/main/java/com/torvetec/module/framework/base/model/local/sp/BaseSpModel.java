/*
 * Wraps one SharedPreferences file, opened in the constructor. Reads return the stored value or
 * the given default. Each single put opens its own editor and applies it, and the get and put
 * overloads for long and boolean only forward to the typed methods. putValues groups several
 * writes into one apply.
 */
package com.torvetec.module.framework.base.model.local.sp;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

/**
 * A named SharedPreferences file. The world-readable and world-writeable mode bits are dropped,
 * since Android 7 and later refuse them.
 */
public class BaseSpModel implements BaseSpSource {

    private final SharedPreferences preferences;

    public BaseSpModel(Context context, String name, int mode) {
        // The mask keeps every other mode bit; for example, MODE_WORLD_READABLE (1) alone becomes
        // MODE_PRIVATE (0).
        preferences = context.getSharedPreferences(name,
                mode & ~(Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE));
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public long get(String key, long defValue) {
        return getLong(key, defValue);
    }

    public boolean get(String key, boolean defValue) {
        return getBoolean(key, defValue);
    }

    public void putLong(String key, long value) {
        // apply updates the in-memory values at once and writes to disk in the background, without
        // reporting failures.
        preferences.edit().putLong(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void put(String key, long value) {
        putLong(key, value);
    }

    public void put(String key, boolean value) {
        putBoolean(key, value);
    }

    /**
     * Writes all values in one edit.
     */
    public void putValues(List<SpValueBean> values) {
        SharedPreferences.Editor editor = preferences.edit();
        for (SpValueBean bean : values) {
            Object value = bean.getValue();
            // BOOLEAN needs a Boolean value, while the number types take any Number and narrow it,
            // so 3.9 stored as INTEGER becomes 3. A null value in any of these four branches
            // throws.
            switch (bean.getType()) {
                case BOOLEAN:
                    editor.putBoolean(bean.getKey(), (Boolean) value);
                    break;
                case INTEGER:
                    editor.putInt(bean.getKey(), ((Number) value).intValue());
                    break;
                case LONG:
                    editor.putLong(bean.getKey(), ((Number) value).longValue());
                    break;
                case FLOAT:
                    editor.putFloat(bean.getKey(), ((Number) value).floatValue());
                    break;
                default:
                    // STRING stores the value's toString(); a null value removes the key, because
                    // SharedPreferences treats a null string that way.
                    editor.putString(bean.getKey(), value == null ? null : value.toString());
                    break;
            }
        }
        // If a cast fails earlier, the method throws before reaching apply, so nothing from the
        // batch is written.
        editor.apply();
    }

    protected void clear() {
        // Removes every key in this file, not only the keys written through this object.
        preferences.edit().clear().apply();
    }
}

/*
 * Stores a remote config as raw JSON text in one shared preferences file under getKey(), and
 * parses it again on each read.
 */
package com.torvetec.module.common.base.model.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.torvetec.module.framework.base.BaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远程配置的一个模型：BaseModelRegistry 按 getKey() 把它那一份配置交给它，保存到下次更新为止
 */
public abstract class BaseConfigModel {

    public abstract String getKey();

    public void setConfig(String config) {
        // apply changes the in-memory value at once and writes it to disk later.
        prefs().edit().putString(getKey(), config).apply();
    }

    /**
     * 尚未拿到配置时为空对象
     */
    protected JSONObject getConfig() {
        try {
            return new JSONObject(prefs().getString(getKey(), "{}"));
        } catch (JSONException e) {
            // Malformed stored text also yields an empty object.
            return new JSONObject();
        }
    }

    private static SharedPreferences prefs() {
        // All models share this file, so their keys must differ.
        return BaseApplication.getApplication().getSharedPreferences("config_models", Context.MODE_PRIVATE);
    }
}

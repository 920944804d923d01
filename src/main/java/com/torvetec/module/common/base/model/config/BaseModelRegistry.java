package com.torvetec.module.common.base.model.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.torvetec.module.common.base.model.remote.net.NetConfig;
import com.torvetec.module.framework.base.model.remote.net.HostSettings;
import com.torvetec.module.framework.task.TaskExecutor;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 模型注册表：向配置服务请求所有已注册模型的配置，并按 key 分发给各模型
 */
public abstract class BaseModelRegistry {
    private static final String CONFIG_PATH = "/api/v1/config/models";

    protected Context context;
    private final Map<String, BaseConfigModel> models = new LinkedHashMap<>();

    public BaseModelRegistry(Context context) {
        this.context = context.getApplicationContext();
        addModels(this.context, models);
    }

    protected abstract void addModels(Context appContext, Map<String, BaseConfigModel> map);

    /**
     * 在后台线程请求，成功后调用 fillConfig；失败时不做处理，下次检查会再请求
     */
    public void requestConfig() {
        TaskExecutor.getInstance().execute(() -> {
            try {
                fillConfig(fetchConfig());
            } catch (Exception e) {
                Log.w("ModelRegistry", "request config failed: " + e);
            }
        }, "model-config");
    }

    private Map<String, String> fetchConfig() throws Exception {
        String url = HostSettings.resolve(NetConfig.lztHost + CONFIG_PATH) + "?keys="
                + TextUtils.join(",", models.keySet());
        Request request = new Request.Builder().url(url).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("http " + response.code());
            }
            JSONObject json = new JSONObject(response.body().string());
            Map<String, String> map = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.get(key).toString());
            }
            return map;
        }
    }

    protected void fillConfig(Map<String, String> map) {
        for (Map.Entry<String, BaseConfigModel> entry : models.entrySet()) {
            String config = map.get(entry.getKey());
            if (config != null) {
                entry.getValue().setConfig(config);
            }
        }
    }
}

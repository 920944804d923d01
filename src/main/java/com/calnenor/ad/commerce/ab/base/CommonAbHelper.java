/*
 * Base for a holder of an AB-test-driven config. It keeps the current config in memory, stores it
 * in a ConfigCache and refreshes it from the server every eight hours. The constructor restores
 * the cached config_bean through the subclass's parseConfig, falls back to a default built from an
 * empty JSON object, and then schedules the refresh. load sends a request through AbTestRequester,
 * with parseConfigOrNull as the per-item parser and onResponse as the listener; onResponse stores
 * the new config, calls onConfigChanged and writes the cache. Subclasses supply parseConfig, which
 * must accept an empty object, and may override the hooks and serialize.
 */
package com.calnenor.ad.commerce.ab.base;

import android.content.Context;

import com.calnenor.ad.commerce.CommerceEnv;
import com.cs.bd.commerce.util.CustomAlarmManager;
import com.cs.bd.commerce.util.LogUtils;

import flow.frame.util.ConfigCache;
import flow.frame.util.ConfigJsonParser;
import flow.frame.util.ConfigSerializer;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CommonAbHelper<T extends AbBaseConfig> {

    /**
     * Eight hours, which is 28,800,000 ms. It serves both as the repeat period and as the
     * threshold for loading at once.
     */
    private static final long REFRESH_INTERVAL_MS = TimeUnit.HOURS.toMillis(8);

    protected final int sid;
    protected final boolean withUseFrom;
    protected final ConfigCache cache;
    protected final Context context;

    /**
     * The whole reference is replaced on each response. It is volatile so that readers on other
     * threads see the newest reference.
     */
    protected volatile T config;

    public String tag = "CommonAbHelper";
    private final String configName;
    private final int alarmRequestCode;

    private boolean alarmInitialized;

    /**
     * parseConfig, and possibly load, run inside this constructor before any subclass fields are
     * initialised, so a subclass's parseConfig must not depend on its own instance fields.
     */
    protected CommonAbHelper(String configName, int sid, boolean withUseFrom, int alarmRequestCode) {
        this.context = CommerceEnv.instance.getContext();
        this.configName = configName;
        this.cache = new ConfigCache(context, configName, 0);
        this.sid = sid;
        this.withUseFrom = withUseFrom;
        this.alarmRequestCode = alarmRequestCode;
        // For example, sid 901 gives the tag "CommonAbHelper_901".
        this.tag = this.tag + "_" + sid;

        // The cached string is whatever serialize wrote, which by default is the config's
        // toString. A null parse leaves config unset, so the default below applies.
        JSONObject configJson = ConfigJsonParser.parse(cache.get("config_bean", null));
        if (configJson != null) {
            try {
                config = parseConfig(configJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Covers both a first run with no cache and a cached string that failed to parse.
        if (config == null) {
            config = createDefaultConfig();
        }
        scheduleConfigRefresh();
    }


    public abstract T parseConfig(JSONObject responseJson) throws JSONException;

    public void onConfigChanged(boolean success, T data) {

    }

    public void onRequestFailed() {

    }

    public void load() {
        LogUtils.d(tag, "launch: 发起请求");
        // The parser lambda runs once per cfgs element, and the listener lambda runs once per
        // request outcome.
        AbTestRequester.request(context, sid, withUseFrom,
                (response, code) -> CommonAbHelper.this.onResponse(response, code),
                (abTestResponse) -> CommonAbHelper.this.parseConfigOrNull(abTestResponse));
    }

    private void onResponse(AbResponse response, int code) {
        if (code == 200) {
            // Turns the list of parsed configs into a single T. When that result is null, the
            // config is reset to the default instead of keeping the previous one.
            T t = (T) ConfigSerializer.deserialize(response != null
                    ? response.getConfigs() : null);
            boolean success = t != null;
            if (success) {
                LogUtils.d(tag, "launch: 成功获取并保存 cfg = " + t);
                this.config = t;
            } else {
                LogUtils.d(tag, "launch: ab 请求成功但是获取到的 cfg 为空，重置所有 ab 配置");
                this.config = createDefaultConfig();
            }
            // After a reset the hook receives success false together with the freshly built
            // default.
            onConfigChanged(success, config);
            String configBean = serialize(config);
            cache.put("config_bean", configBean);
            // The timestamp is written on every code-200 reply, including a reset. A code-400
            // failure leaves both cache keys untouched, so the next scheduling still counts from
            // the last reply.
            cache.put("last_success_timestamp", System.currentTimeMillis());
        } else {
            LogUtils.d(tag, "launch: 获取到 ab 返回但是 resultCode 失败");
            onRequestFailed();
        }
    }

    private AbBaseConfig parseConfigOrNull(JSONObject responseJson) {
        LogUtils.d(tag, "launch: 触发parse:" + responseJson);
        if (responseJson != null) {
            try {
                return parseConfig(responseJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String serialize(T t) {
        return t.toString();
    }

    /**
     * parseConfig must accept {}. If it throws there, the JSONException becomes an
     * IllegalStateException and construction fails.
     */
    private T createDefaultConfig() {
        try {
            return parseConfig(new JSONObject());
        } catch (JSONException e) {
            throw new IllegalStateException("无法从空的 json 中创建配置实例");
        }
    }

    private void scheduleConfigRefresh() {
        LogUtils.d(tag, "initConfigAlarm: ");

        // 获取上次成功请求的时间
        long lastRequestTime = cache.get("last_success_timestamp", -1L);
        long firstTrigger = REFRESH_INTERVAL_MS;
        long currentTimeMillis = System.currentTimeMillis();
        // For example, a last success three hours ago gives an interval of 3h, which is at most
        // 8h, so there is no immediate load and the first alarm fires in 5h. With no stored
        // timestamp, lastRequestTime is -1, the interval is roughly the current epoch time in ms
        // and far above 8h, so load runs now and the first alarm stays at 8h.
        long intervalMillis = currentTimeMillis - lastRequestTime;
        if (intervalMillis <= firstTrigger) {
            firstTrigger = firstTrigger - intervalMillis;
        } else {
            // 如果间隔时间足够，则直接发出请求
            load();
        }

        LogUtils.i(tag, "请求时机：上次："+lastRequestTime +",当前："+currentTimeMillis+"，间隔："+intervalMillis);


        // The flag means repeated calls on the same instance register the repeating alarm only
        // once.
        if (!alarmInitialized) {
            LogUtils.i(tag, "闹钟初始化操作");
            CustomAlarmManager
                    .getInstance(context).getAlarm(configName)
                    .alarmRepeat(alarmRequestCode, firstTrigger, REFRESH_INTERVAL_MS, true,
                            (requestCode) -> CommonAbHelper.this.onAlarm(requestCode));
            alarmInitialized = true;
        }
    }

    private void onAlarm(int requestCode) {
        // Alarm callbacks for other request codes are ignored; only this helper's code triggers a
        // reload.
        if (requestCode == alarmRequestCode) {
            LogUtils.i(tag, "闹钟时间到，重新发起AB请求");
            load();
        }
    }
}

/*
 * Singleton AB config holder for sid 901. It requests with user_from and refreshes on alarm code
 * 1002. Each config is parsed into an AbConfig that holds three integer flags read from string
 * fields, and the accessors expose them as booleans that are true only when a flag equals 0. Each
 * successful config change increments a LiveData counter and uploads an ab_req_suc statistic
 * event. The base constructor reads the cache and may start a request, so the first getInstance
 * call triggers that work.
 */
package com.calnenor.ad.commerce.ab.manager;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.calnenor.ad.commerce.CommerceEnv;
import com.calnenor.ad.commerce.ab.base.AbBaseConfig;
import com.calnenor.ad.commerce.ab.base.CommonAbHelper;
import com.cs.bd.commerce.util.LogUtils;
import com.torvetec.module.framework.statistic.BaseStatistic;
import com.torvetec.module.framework.statistic.event.EventBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class AbManager extends CommonAbHelper {
    private static volatile AbManager instance;
    /**
     * Exposed read-only through getSuccessCount. It is updated with postValue, which can be called
     * from a background thread.
     */
    private MutableLiveData<Integer> successCount = new MediatorLiveData<>();

    @Override
    public AbBaseConfig parseConfig(JSONObject responseJson) throws JSONException {
        return parseBody(responseJson);
    }

    @Override
    public void onConfigChanged(boolean success, AbBaseConfig data) {
        onRequestSuccess(success, (AbConfig) data);
    }

    private AbManager() {
        super("AbManager", 901, true, 1002);
    }


    /**
     * Double-checked locking; the volatile field ensures other threads see a fully constructed
     * instance.
     */
    public static AbManager getInstance() {
        if (null == instance) {
            synchronized (AbManager.class){
                if (null == instance) {
                    instance = new AbManager();
                }
            }
        }
        return instance;
    }

    public LiveData<Integer> getSuccessCount() {
        return successCount;
    }

    public void onRequestSuccess(boolean success, AbConfig config) {
        if (success) {
            // The counter starts at 1 when no value is set yet and then goes 2, 3, and so on.
            int i = successCount.getValue() == null ? 1 : successCount.getValue()+1;
            successCount.postValue(i);
            Context context = CommerceEnv.instance.getContext();
            if (context != null) {
                LogUtils.i("AbManager", "upload 103OperationStatistics ab_req_suc");
                BaseStatistic.upload((new EventBuilder(context, "ab_req_suc")).build());
            }
        }
    }

    public AbConfig parseBody(JSONObject responseJson) throws JSONException {
        // Defaults apply when a key is missing: auto_enter_next_page "0", open_inner_ad "-1",
        // show_wallpaper "1". optString also turns a numeric JSON value such as 1 into "1".
        String autoEnter = responseJson.optString("auto_enter_next_page", String.valueOf(0));
        String openInnerAd = responseJson.optString("open_inner_ad", String.valueOf(-1));
        String showWallpaper = responseJson.optString("show_wallpaper", String.valueOf(1));
        AbConfig config = new AbConfig(responseJson);
        // The fields are parsed in order: inner ad, then auto enter, then wallpaper. A non-numeric
        // value stops the rest, which keep AbConfig's field defaults (-1, 0, 1); these match the
        // string defaults. For example, open_inner_ad "x" leaves all three flags at their
        // defaults, even when the other keys are present.
        try {
            config.innerAdFlag = Integer.parseInt(openInnerAd);
            config.autoEnterFlag = Integer.parseInt(autoEnter);
            config.wallpaperFlag = Integer.parseInt(showWallpaper);
        }catch (Exception e) {
            // just ignore
        }

        LogUtils.i("AbManager","parse : " + config.toString());
        return config;
    }


    /**
     * 是否开启自动跳转
     */
    public boolean isAutoEnter() {
        // With the default autoEnterFlag of 0, auto enter is on.
        boolean isAuto = ((AbConfig) config).autoEnterFlag == 0;
        LogUtils.i("AbManager", "isAutoEnter : " + isAuto);
        return isAuto;
    }

    /**
     * 是否开启内部广告位
     */
    public boolean isInnerAdEnable() {
        // With the default innerAdFlag of -1, the inner ad slot is off.
        boolean innerAdEnable = ((AbConfig) config).innerAdFlag == 0;
        LogUtils.i("AbManager", "isInnerADEnable : " + innerAdEnable);
        return innerAdEnable;
    }

    public boolean isWallpaperEnabled() {
        // Enabled only for 0, so the default wallpaperFlag of 1 means off.
        boolean wallpaper = ((AbConfig) config).wallpaperFlag == 0;
        LogUtils.i("AbManager", "isEnableWallpaper : " + wallpaper);
        return wallpaper;
    }

    public void initConfigAlarm() {
    }

    /**
     * Keeps the source JSON so that toString returns it. The base serialize uses toString, so the
     * cache stores the raw fields and a restore reparses them through parseBody.
     */
    public static class AbConfig extends AbBaseConfig{
        int innerAdFlag = -1;
        int autoEnterFlag = 0;
        int wallpaperFlag = 1;

        AbConfig(JSONObject json) {
            this.json = json;
        }

        private final JSONObject json;

        @Override
        public String toString() {
            return json != null ? json.toString() : "null";
        }
    }
}

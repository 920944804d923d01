/*
 * Stores one boolean, home_status, in the private preferences file home_sp. Reads and writes are
 * wrapped in Singles that do their work only when subscribed.
 */
package com.hd.wallpaper.backgrounds.home.model.local;

import android.content.Context;

import com.torvetec.module.framework.base.model.local.sp.BaseSpModel;

import io.reactivex.Single;

/**
 * The home's status flag, kept in preferences.
 */
public class HomeSpModel extends BaseSpModel {

    private static final String KEY_STATUS = "home_status";

    public HomeSpModel(Context context) {
        super(context, "home_sp", Context.MODE_PRIVATE);
    }

    public Single<Boolean> saveStatus(boolean enabled) {
        return Single.fromCallable(() -> {
            putBoolean(KEY_STATUS, enabled);
            // Emits the value just written, so callers can chain on it.
            return enabled;
        });
    }

    public Single<Boolean> loadStatus() {
        // An absent key reads as false.
        return Single.fromCallable(() -> getBoolean(KEY_STATUS, false));
    }
}

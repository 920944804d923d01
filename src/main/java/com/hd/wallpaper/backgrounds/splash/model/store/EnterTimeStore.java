package com.hd.wallpaper.backgrounds.splash.model.store;

import android.content.Context;

import com.torvetec.module.framework.base.model.local.sp.BaseSpModel;

public class EnterTimeStore extends BaseSpModel implements EnterTimeSource {

    public EnterTimeStore(Context context) {
        super(context, "torvetec_splash", Context.MODE_PRIVATE);
    }

    @Override
    public long getLastEnterSubsTime() {
        // Returns 0 when this time has never been stored in the "torvetec_splash" file.
        return getLong("last_enter_subs_page_time", 0L);
    }
}

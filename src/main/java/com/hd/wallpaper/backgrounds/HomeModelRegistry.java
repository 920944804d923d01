/*
 * Lists the config models this app adds to the shared model registry: the dialog-ad model, three
 * reward-dialog models and the unlock model, each stored under its own getKey. It also records in
 * shared preferences when config was last filled. refreshIfExpired compares against that record
 * and requests config again only when more than eight hours have passed.
 */
package com.hd.wallpaper.backgrounds;

import android.content.Context;

import com.hd.wallpaper.backgrounds.home.data.model.unlock.UnlockModel;
import com.torvetec.module.common.base.model.config.BaseConfigModel;
import com.torvetec.module.common.base.model.config.BaseModelRegistry;
import com.torvetec.module.common.dialog.ad.DialogAdModel;
import com.torvetec.module.common.dialog.reward.RewardDialogModel;
import com.torvetec.module.common.dialog.reward.RewardModelType;
import com.torvetec.module.framework.base.model.local.sp.BaseSpModel;

import java.util.Map;

/**
 * 壁纸商店的Model的注册表
 */

public class HomeModelRegistry extends BaseModelRegistry {

    public HomeModelRegistry(Context applicationContext) {
        super(applicationContext);
    }

    @Override
    protected void addModels(Context appContext, Map<String, BaseConfigModel> map) {
        map.put(DialogAdModel.getInstance(appContext).getKey(), DialogAdModel.getInstance(appContext));

        RewardDialogModel dialogExitAdModel = RewardModelType.FIRST_EXIT.getModel();
        RewardDialogModel dialogFirstLaunchAdModel = RewardModelType.FIRST_LAUNCH.getModel();
        RewardDialogModel dialogUnlockAdModel = RewardModelType.UNLOCK_PAY.getModel();

        // Map puts replace entries with the same key, so if two models report the same key, only
        // the later one stays.
        map.put(dialogExitAdModel.getKey(), dialogExitAdModel);
        map.put(dialogFirstLaunchAdModel.getKey(), dialogFirstLaunchAdModel);
        map.put(dialogUnlockAdModel.getKey(), dialogUnlockAdModel);

        // This uses the inherited context field rather than the appContext argument.
        UnlockModel unlockModel = new UnlockModel(context);

        map.put(unlockModel.getKey(), unlockModel);

    }

    public void refreshIfExpired() {
        ConfigTimeStore store = new ConfigTimeStore(context);
        // A new store object is built on each call; it reads the same preferences file each time.
        if (store.isConfigExpired()) {
            requestConfig();
        }
    }

    @Override
    protected void fillConfig(Map<String, String> map) {
        // The time is saved only after the base class has filled the config, so the stored time
        // advances only after a fill has run.
        super.fillConfig(map);

        ConfigTimeStore store = new ConfigTimeStore(context);
        store.saveConfigTime();
    }

    private static class ConfigTimeStore extends BaseSpModel {

        ConfigTimeStore(Context context) {
            // Private preferences file that holds only the last config time.
            super(context, "config_get_model23", Context.MODE_PRIVATE);
        }

        void saveConfigTime() {
            putLong("KEY_GET_CONFIG_TIME", System.currentTimeMillis());
        }

        boolean isConfigExpired() {
            // 1000 * 60 * 60 * 8 = 28,800,000 ms, which fits in an int before being widened to
            // long.
            final long _8HOURS = 1000 * 60 * 60 * 8; //默认八小时
            long lastTime = getLong("KEY_GET_CONFIG_TIME", 0);
            // With no saved time, the default of 0 makes the config count as expired. A time saved
            // at T expires once now passes T + 28,800,000.
            return lastTime + _8HOURS < System.currentTimeMillis();
        }

    }
}

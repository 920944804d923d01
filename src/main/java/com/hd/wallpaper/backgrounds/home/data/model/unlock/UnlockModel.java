/*
 * Remote config model for the unlock choice, found under the key unlock.
 */
package com.hd.wallpaper.backgrounds.home.data.model.unlock;

import android.content.Context;

import com.torvetec.module.common.base.model.config.BaseConfigModel;

/**
 * 解锁方式（付费或看视频）的远程配置
 */
public class UnlockModel extends BaseConfigModel {

    /**
     * The context is not kept.
     */
    public UnlockModel(Context context) {
    }

    @Override
    public String getKey() {
        return "unlock";
    }
}

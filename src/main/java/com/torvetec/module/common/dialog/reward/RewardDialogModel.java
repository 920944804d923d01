/*
 * The reward-dialog switch for one placement, read from the remote config stored under the key it
 * was built with.
 */
package com.torvetec.module.common.dialog.reward;

import com.torvetec.module.common.base.model.config.BaseConfigModel;

/**
 * 奖励弹窗配置：{"enable": true} 时开启，没有配置时关闭
 */
public class RewardDialogModel extends BaseConfigModel {
    private final String key;

    RewardDialogModel(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

    public boolean isEnabled() {
        return getConfig().optBoolean("enable", false);
    }
}

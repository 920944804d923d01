/*
 * Each constant builds its own RewardDialogModel once, when the enum loads, so getModel returns
 * the same instance on every call.
 */
package com.torvetec.module.common.dialog.reward;

/**
 * 奖励弹窗的位置，每个位置有自己的远程配置
 */
public enum RewardModelType {
    FIRST_EXIT("reward_first_exit"),
    FIRST_LAUNCH("reward_first_launch"),
    UNLOCK_PAY("reward_unlock_pay");

    private final RewardDialogModel model;

    RewardModelType(String key) {
        model = new RewardDialogModel(key);
    }

    public RewardDialogModel getModel() {
        return model;
    }
}

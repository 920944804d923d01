package com.torvetec.module.common.dialog.ad;

import android.content.Context;

import com.torvetec.module.common.base.model.config.BaseConfigModel;

/**
 * Remote config of the ads shown in dialogs, kept under its key until the next update.
 */
public class DialogAdModel extends BaseConfigModel {
    private static DialogAdModel instance;

    private DialogAdModel() {
    }

    public static synchronized DialogAdModel getInstance(Context context) {
        if (instance == null) {
            instance = new DialogAdModel();
        }
        return instance;
    }

    @Override
    public String getKey() {
        return "dialog_ad";
    }
}

/*
 * Stores, in the preference file "19_log", the time of the last statistics upload and whether the
 * one-time delayed upload was done. Missing keys read as 0 and false, which makes the first launch
 * upload at once.
 */
package com.torvetec.module.common.sdk.buychannel;

import android.content.Context;

import com.torvetec.module.framework.base.model.local.sp.BaseSpModel;

class Upload19Prefs extends BaseSpModel {

    Upload19Prefs(Context context) {
        super(context, "19_log", 0);
    }

    public long getLastUploadTime() {
        return get("last_upload_time", 0L);
    }

    public void setLastUploadTime(long time) {
        put("last_upload_time", time);
    }

    public void markUploadedAbKey() {
        put("uploaded_ab_key", true);
    }

    public boolean isUploadedAbKey() {
        return get("uploaded_ab_key", false);
    }
}

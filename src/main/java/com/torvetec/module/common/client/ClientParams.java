package com.torvetec.module.common.client;

import android.content.Context;

import com.torvetec.module.framework.base.model.local.sp.BaseSpModel;

/**
 * The client's buy channel and user type, kept in the "client_params" preferences.
 */
public class ClientParams {

    public static void update(Context context, String channel, int userType) {
        BaseSpModel store = new BaseSpModel(context, "client_params", Context.MODE_PRIVATE);
        store.putString("buy_channel", channel);
        store.putInt("user_type", userType);
    }
}

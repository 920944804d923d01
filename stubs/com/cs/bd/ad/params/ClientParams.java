// Stand-in for the closed com.cs.bd ad SDK: the client's buy channel, install time, paid flag and user-from value.
package com.cs.bd.ad.params;

import android.content.Context;
import android.content.SharedPreferences;

public class ClientParams {
    private static final String PREFS = "cs_ad_client_params";

    private final String buyChannel;
    private final long installTimestamp;
    private final boolean paidUser;
    private String useFrom;

    public ClientParams(String buyChannel, long installTimestamp, boolean paidUser) {
        this.buyChannel = buyChannel;
        this.installTimestamp = installTimestamp;
        this.paidUser = paidUser;
    }

    public void setUseFrom(String useFrom) {
        this.useFrom = useFrom;
    }

    public String getUseFrom() {
        return useFrom;
    }

    /** What setClientParams stored last (empty values before that). */
    public static ClientParams getFromLocal(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        ClientParams params = new ClientParams(sp.getString("buy_channel", null), sp.getLong("install_ts", 0),
                sp.getBoolean("paid", false));
        params.setUseFrom(sp.getString("use_from", null));
        return params;
    }

    public void save(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("buy_channel", buyChannel)
                .putLong("install_ts", installTimestamp)
                .putBoolean("paid", paidUser)
                .putString("use_from", useFrom)
                .apply();
    }
}

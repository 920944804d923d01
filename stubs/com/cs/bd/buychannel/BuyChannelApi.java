// Stand-in for the closed buy-channel (install attribution) SDK (com.cs.bd.buychannel).
// The real SDK learns from its server which ad network brought the install. Here the install referrer is read
// from the System property "install.referrer" (e.g. "utm_source=bytedance&utm_campaign=spring"): utm_source is the
// buy channel and utm_campaign the second-level channel of a bought user; without it the user is organic.
// The first answer is kept for the install (SharedPreferences "buychannel_sdk").
package com.cs.bd.buychannel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cs.bd.buychannel.a.a.a_2;

public class BuyChannelApi {
    public static final String ORGANIC = "organic";
    public static final int USER_TYPE_ORGANIC = 0;
    public static final int USER_TYPE_BOUGHT = 1;

    public interface IBuyChannelUpdateListener {
        void onBuyChannelUpdate(String buyChannel);
    }

    public static void init(Application app, BuySdkInitParams params) {
        SharedPreferences sp = prefs(app);
        if (!sp.contains("channel")) {
            Uri referrer = Uri.parse("?" + System.getProperty("install.referrer", ""));
            String source = referrer.getQueryParameter("utm_source");
            boolean bought = !TextUtils.isEmpty(source);
            sp.edit().putString("channel", bought ? source : ORGANIC)
                    .putInt("type", bought ? USER_TYPE_BOUGHT : USER_TYPE_ORGANIC)
                    .putString("extra", referrer.getQueryParameter("utm_campaign"))
                    .commit();
        }
        params.protocol19Handler.uploadProtocol19();
    }

    /**
     * The channel is decided once at init and never changes here, so the listener hears it once, on the main
     * thread, after registration.
     */
    public static void registerBuyChannelListener(Context context, IBuyChannelUpdateListener listener) {
        a_2 bean = getBuyChannelBean(context);
        if (bean != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onBuyChannelUpdate(bean.c()));
        }
    }

    public static a_2 getBuyChannelBean(Context context) {
        SharedPreferences sp = prefs(context);
        if (!sp.contains("channel")) {
            return null;
        }
        int type = sp.getInt("type", USER_TYPE_ORGANIC);
        return new a_2(sp.getString("channel", null), type == USER_TYPE_BOUGHT, type, sp.getString("extra", null));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("buychannel_sdk", Context.MODE_PRIVATE);
    }
}

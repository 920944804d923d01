package com.torvetec.module.common.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.calnenor.ad.commerce.AdTestSupport;
import com.calnenor.ad.commerce.CommerceEnv;
import com.cs.statistic.StatisticsManager;
import com.hd.wallpaper.backgrounds.splash.SplashActivity;
import com.torvetec.module.common.sdk.buychannel.BuyChannelManager;

import org.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import standin.server.ActivationServer;

/**
 * Job 14 from the app's start: events reach the statistics SDK, the buy channel is handed on, the activation callback.
 * The install referrer (read by the buy-channel SDK stand-in) makes this install a bought "bytedance" one.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobTest {

    @BeforeClass
    public static void setUpClass() {
        System.setProperty("install.referrer", "utm_source=bytedance&utm_campaign=spring");
        ActivationServer.start();
    }

    @AfterClass
    public static void tearDownClass() {
        System.clearProperty("install.referrer");
    }

    /** Home key on the launcher screen: reported once through ActivityTracker; a repeat within 500 ms is dropped. */
    @Test
    public void homeKeyIsReportedOnce() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.buildActivity(SplashActivity.class).setup();
        int before = count("103||main_home_a000||");
        Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
        app.sendBroadcast(home);
        app.sendBroadcast(home);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, count("103||main_home_a000||"));
    }

    /** The SDK's channel reaches the ad params and CommerceEnv, and the protocol-19 upload runs. */
    @Test
    public void buyChannelIsHandedOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(AdTestSupport.await(() -> "bytedance".equals(app.getSharedPreferences("client_params", 0).getString("buy_channel", null)), 10000));
        assertEquals("bytedance", CommerceEnv.instance.getClientBuychannel());
        assertEquals("bytedance", app.getSharedPreferences("cs_ad_client_params", 0).getString("buy_channel", null));
        assertTrue(AdTestSupport.await(() -> app.getSharedPreferences("19_log", 0).getLong("last_upload_time", 0) > 0, 10000));
        assertTrue(count("19||578||") > 0);
    }

    /** On the install day one signed request is accepted; a later start sends none. */
    @Test
    public void activationIsUploadedOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the start's own attempt (not the install day by Robolectric's install time 0) ends first
        assertTrue(AdTestSupport.await(() -> ShadowLog.getLogsForTag("SnsSdkApi").stream().anyMatch(l -> l.msg.contains("无需上传")), 10000));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis();
        int before = ActivationServer.accepted().size();
        SnsActivateUploader.INSTANCE.upload(app, BuyChannelManager.getBuyChannel(app), BuyChannelManager.getChannelExtra(app));
        assertTrue(AdTestSupport.await(() -> app.getSharedPreferences("SnsSdkApi", 0).getBoolean("uploaded", false), 10000));
        List<String> accepted = ActivationServer.accepted();
        assertEquals(before + 1, accepted.size());
        JSONObject body = new JSONObject(accepted.get(before));
        assertEquals(4, body.getInt("channel"));
        assertEquals(SnsActivateUploader.hashToChannelId("spring"), body.getInt("sub_channel"));

        SnsActivateUploader.INSTANCE.upload(app, BuyChannelManager.getBuyChannel(app), BuyChannelManager.getChannelExtra(app));
        Thread.sleep(300);
        assertEquals(before + 1, ActivationServer.accepted().size());
    }

    private static int count(String prefix) {
        int n = 0;
        for (String line : StatisticsManager.getInstance(RuntimeEnvironment.getApplication()).getUploadedData()) {
            if (line.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }

}

package com.hd.wallpaper.backgrounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.calnenor.ad.commerce.AdTestSupport;
import com.torvetec.module.common.dialog.reward.RewardModelType;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.server.ModelConfigServer;

/**
 * The remote model config: fetched by the app's start, each model gets its part by key, at most once in eight hours.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeModelRegistryTest {

    @BeforeClass
    public static void setUpClass() {
        ModelConfigServer.start();
    }

    @Test
    public void configIsFetchedOnceInEightHours() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Counting from the current value keeps the test valid when earlier tests in the run have
        // already hit the server.
        int before = ModelConfigServer.requestCount();
        assertFalse(RewardModelType.UNLOCK_PAY.getModel().isEnabled());

        // Advancing the main looper 1.1 s of fake time lets any fetch scheduled there at start-up
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // A non-zero stored fetch time marks the fetch as finished; waits up to 10 s for it.
        assertTrue(AdTestSupport.await(() -> app.getSharedPreferences("config_get_model23", 0).getLong("KEY_GET_CONFIG_TIME", 0) > 0, 10000));
        assertEquals(before + 1, ModelConfigServer.requestCount());
        assertTrue(RewardModelType.UNLOCK_PAY.getModel().isEnabled());
        assertFalse(RewardModelType.FIRST_EXIT.getModel().isEnabled());

        // The stored time is fresh, so this refresh must not reach the server; the 300 ms sleep
        // gives a request that was wrongly started time to be counted.
        new HomeModelRegistry(app).refreshIfExpired();
        Thread.sleep(300);
        assertEquals(before + 1, ModelConfigServer.requestCount());

        // 9 × 3,600,000 ms puts the last fetch nine hours back, past the eight-hour limit, so the
        // next refresh fetches and the count reaches before + 2.
        app.getSharedPreferences("config_get_model23", 0).edit()
                .putLong("KEY_GET_CONFIG_TIME", System.currentTimeMillis() - 9 * 3600_000L).commit();
        new HomeModelRegistry(app).refreshIfExpired();
        assertTrue(AdTestSupport.await(() -> ModelConfigServer.requestCount() == before + 2, 10000));
    }
}

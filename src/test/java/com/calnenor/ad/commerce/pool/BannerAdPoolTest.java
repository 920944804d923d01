package com.calnenor.ad.commerce.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.calnenor.ad.commerce.AdTestSupport;
import com.calnenor.ad.commerce.FigureBannerAd;
import com.calnenor.ad.commerce.SplashAdManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.server.AbServer;

/**
 * The template detail's bottom banner: it fills the page once loaded, the pool keeps the next one ready, and a
 * ready banner is replaced only when it is more than an hour old.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerAdPoolTest {

    @BeforeClass
    public static void servers() {
        AbServer.start();
    }

    @Test
    public void bannerFillsThePageAndIsReloadedOnlyAfterAnHour() throws Exception {
        // Waits for the answer to the AB request the app made at start; -1 lets any first answer
        // count.
        assertTrue(AdTestSupport.awaitAbAnswer(-1));
        ActivityController<FragmentActivity> page = Robolectric.buildActivity(FragmentActivity.class).setup();
        FrameLayout container = new FrameLayout(page.get());
        page.get().setContentView(container);

        FigureBannerAd.getInstance().loadBanner(FigureBannerAd.AdEntrance.BottomBanner, page.get(), container);
        AdTestSupport.idle(1000);
        assertEquals(1, container.getChildCount());

        BannerAdPool pool = BannerAdPool.getInstance(SplashAdManager.getDummyActivity(), 8979);
        assertTrue(pool.pool.hasAd());
        FigureBannerAd.getInstance().showBanner(FigureBannerAd.AdEntrance.BottomBanner);
        assertFalse(pool.pool.isLoading());

        // Moves only the main looper's clock, not real time. 61 minutes is just past the hour, so
        // the next show finds the banner too old and starts a load.
        AdTestSupport.idle(Duration.ofMinutes(61).toMillis());
        FigureBannerAd.getInstance().showBanner(FigureBannerAd.AdEntrance.BottomBanner);
        assertTrue(pool.pool.isLoading());
        page.destroy();
    }
}

package com.calnenor.ad.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;

import com.calnenor.ad.commerce.ab.manager.AbManager;
import com.calnenor.ad.commerce.pool.InterstitialAdPool;
import com.torvetec.module.common.router.Router;
import com.torvetec.module.common.router.vip.IVipService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import flow.frame.ad.requester.AdLoadError;
import flow.frame.ad.requester.AdRequester;
import standin.server.AbServer;

/**
 * Interstitials and the reward unlock through the app's ad classes, with the AB stand-in answering
 * open_inner_ad "0": each ad loads, shows a screen, closes, and the caller's step after the ad runs.
 */
@RunWith(RobolectricTestRunner.class)
public class AdFlowTest {

    @BeforeClass
    public static void servers() {
        AbServer.start();
    }

    private static AdRequester.AdRequestCallback recorder(List<String> events) {
        return new AdRequester.AdRequestCallback() {
            @Override
            public void onAdFailed(AdRequester requester, AdLoadError error) {
                events.add("failed");
            }

            @Override
            public void onAdClosed(AdRequester requester) {
                events.add("closed");
            }

            @Override
            public void onAdFinished(AdRequester requester) {
                events.add("finished");
            }
        };
    }

    @Test
    public void exitAdLoadsWhileAskingThenShowsAndClosesBeforeTheExit() throws Exception {
        assertTrue(AdTestSupport.awaitAbAnswer(-1));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // as the home screen's exit dialog: load when it opens, show on OK
        InterstitialAdPool pool = InterstitialAd.getInstance().getAdPosition(BaseInterstitialAd.AdEntrance.ExitApp);
        pool.load();
        AdTestSupport.idle(1000);
        assertTrue(pool.isReady());

        List<String> events = new ArrayList<>();
        assertTrue(InterstitialAd.getInstance().tryShowWithListener(activity, BaseInterstitialAd.AdEntrance.ExitApp,
                recorder(events)));
        Dialog screen = ShadowDialog.getLatestDialog();
        assertTrue(screen.isShowing());
        assertTrue(events.isEmpty());

        AdTestSupport.idle(6000);
        assertFalse(screen.isShowing());
        assertEquals(List.of("closed", "finished"), events);
        // a shown ad is used up: the next exit needs a new load
        assertFalse(pool.isReady());
    }

    @Test
    public void galleryAdRunsTheStepAtOnceWhenNothingIsLoadedAndKeepsLoading() throws Exception {
        assertTrue(AdTestSupport.awaitAbAnswer(-1));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> steps = new ArrayList<>();
        InterstitialAd.getInstance().showOrRun(activity, BaseInterstitialAd.AdEntrance.GalleryAdFromHomeBtn,
                () -> steps.add("pick"));
        assertEquals(List.of("pick"), steps);

        // the load started by that call goes on, so the next pick shows the ad first
        AdTestSupport.idle(1000);
        InterstitialAd.getInstance().showOrRun(activity, BaseInterstitialAd.AdEntrance.GalleryAdFromHomeFilter,
                () -> steps.add("pick"));
        assertEquals(1, steps.size());
        AdTestSupport.idle(6000);
        assertEquals(List.of("pick", "pick"), steps);
    }

    @Test
    public void rewardUnlockWaitsForTheLoadThenUnlocksWhenTheVideoEnds() throws Exception {
        assertTrue(AdTestSupport.awaitAbAnswer(-1));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UnlockVIPFilterAd.AdEntrance entrance = UnlockVIPFilterAd.AdEntrance.UnlockFigureMould;
        List<String> events = new ArrayList<>();
        // not loaded yet: the caller asks the user to wait, the callback hears how the load ends
        assertFalse(UnlockVIPFilterAd.tryShow(activity, entrance, recorder(events)));
        AdTestSupport.idle(1000);
        assertTrue(events.isEmpty());
        assertTrue(UnlockVIPFilterAd.getAdPosition(entrance).isLoaded());

        assertTrue(UnlockVIPFilterAd.tryShow(activity, entrance, recorder(events)));
        AdTestSupport.idle(6000);
        assertEquals(List.of("closed", "finished"), events);
    }

    /** With open_inner_ad "1" the user is VIP and a requested ad is refused without asking the network. */
    @Test
    public void openInnerAdOneMakesNoAdRequest() throws Exception {
        assertTrue(AdTestSupport.awaitAbAnswer(-1));
        try {
            assertTrue(AdTestSupport.serveAbConfig("{\"open_inner_ad\":\"1\"}"));
            assertFalse(AbManager.getInstance().isInnerAdEnable());
            assertTrue(Router.getService(IVipService.class).isVip());

            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            List<String> events = new ArrayList<>();
            UnlockVIPFilterAd.AdEntrance entrance = UnlockVIPFilterAd.AdEntrance.UnlockVipPicture;
            assertFalse(UnlockVIPFilterAd.tryShow(activity, entrance, recorder(events)));
            AdTestSupport.idle(1000);
            assertEquals(List.of("failed"), events);
            assertFalse(UnlockVIPFilterAd.getAdPosition(entrance).isLoaded());
        } finally {
            AdTestSupport.restoreAbConfig();
        }
    }
}

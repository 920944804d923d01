/*
 * Drives the first-use click guide on the home screen for a bought user whose install-referrer
 * campaign selects the old-face card. Each test builds a NewHomeActivity, waits for the dialog
 * tagged "ClickGuildDialog" and taps its overlay at a computed point. Before each tap it takes the
 * counts of the uploaded action and cancel statistics, so the asserts check only the change. The
 * referrer is a system property that stays set for the whole class and is cleared after it.
 */
package com.hd.wallpaper.backgrounds.home.presenter.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calnenor.ad.commerce.AdTestSupport;
import com.hd.wallpaper.backgrounds.home.view.home.NewHomeActivity;
import com.hd.wallpaper.backgrounds.home.widget.ClickGuildView;
import com.magicwallpaper.camera.R;
import com.torvetec.module.common.event.EventManager;

import org.greenrobot.eventbus.EventBus;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.server.AbServer;

/**
 * Job 2, first-use click guide: the buy channel's campaign ("..._old_...") picks the old-face card; the guide
 * spotlights it once; a tap inside the spotlight starts that card's flow, a tap beside it only closes the guide. Both
 * are reported as the guide's action or cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeGuildPresenterTest {

    @BeforeClass
    public static void boughtUser() {
        AbServer.start();
        // The campaign value carries the "_old_" marker that the class comment names as choosing
        // the old-face card.
        System.setProperty("install.referrer", "utm_source=bytedance&utm_campaign=cpc_old_face");
    }

    @AfterClass
    public static void organicAgain() {
        System.clearProperty("install.referrer");
    }

    /**
     * Sends a down event, then an up 50 ms later at the same point, which the view handles as one
     * tap; x and y are in the view's own coordinates.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Idles a second so the guide can appear, then requires it to be showing; a missing guide
     * fails here.
     */
    private static DialogFragment guide(NewHomeActivity home) {
        AdTestSupport.idle(1000);
        DialogFragment guide = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("ClickGuildDialog");
        assertTrue(guide.getDialog().isShowing());
        return guide;
    }

    @Test
    public void guideSpotlightsTheChannelsCardOnceAndATapInsideStartsItsFlow() throws Exception {
        assertTrue(AdTestSupport.awaitAbAnswer(-1));
        ActivityController<NewHomeActivity> first = Robolectric.buildActivity(NewHomeActivity.class).setup();
        NewHomeActivity home = first.get();
        DialogFragment guide = guide(home);
        // Baselines for the two statistics; the asserts compare against these rather than absolute
        // counts.
        int actions = AdTestSupport.uploaded("main_funcclickguide_a000");
        int cancels = AdTestSupport.uploaded("main_funcclickguide_cancel");

        // the old-face card is the first one; tap the middle of it on the guide's overlay
        View card = ((RecyclerView) home.findViewById(R.id.rv_main_entrance)).getChildAt(0);
        View overlay = guide.getView();
        int[] cardAt = new int[2];
        int[] overlayAt = new int[2];
        card.getLocationOnScreen(cardAt);
        overlay.getLocationOnScreen(overlayAt);
        // Converts the card's centre from screen to overlay coordinates. For example, a 100×120
        // card at (16, 200) over an overlay at (0, 24) gives (16 + 50, 176 + 60) = (66, 236).
        tap(overlay, cardAt[0] - overlayAt[0] + card.getWidth() / 2f, cardAt[1] - overlayAt[1] + card.getHeight() / 2f);
        AdTestSupport.idle(100);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("ClickGuildDialog"));
        // Polls until the action statistic rises by exactly one, while the cancel count must not
        // move.
        AdTestSupport.waitUntil(() -> AdTestSupport.uploaded("main_funcclickguide_a000") == actions + 1);
        assertEquals(cancels, AdTestSupport.uploaded("main_funcclickguide_cancel"));

        // The tap inside the spotlight opened the old-face card's unlock dialog, recognised by its
        // title.
        DialogFragment unlock = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("TopUpDialog");
        assertEquals(home.getString(R.string.title_old),
                ((TextView) unlock.getView().findViewById(R.id.dialog_title)).getText().toString());
        // The first home is destroyed before the second is built, so only one home is live.
        first.pause().stop().destroy();

        // the next start does not show the guide of that type again
        NewHomeActivity again = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        AdTestSupport.idle(1500);
        // 1.5 s of idling is longer than the 1 s the first guide needed, so a repeat guide would
        // have appeared by now.
        assertNull(again.getSupportFragmentManager().findFragmentByTag("ClickGuildDialog"));
    }

    @Test
    public void aTapBesideTheSpotlightClosesTheGuideAsACancel() throws Exception {
        assertTrue(AdTestSupport.awaitAbAnswer(-1));
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        DialogFragment guide = guide(home);
        int actions = AdTestSupport.uploaded("main_funcclickguide_a000");
        int cancels = AdTestSupport.uploaded("main_funcclickguide_cancel");
        // (1, 1) is at the overlay's corner, outside the card's spotlight.
        tap(guide.getView(), 1, 1);
        AdTestSupport.idle(100);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("ClickGuildDialog"));
        AdTestSupport.waitUntil(() -> AdTestSupport.uploaded("main_funcclickguide_cancel") == cancels + 1);
        assertEquals(actions, AdTestSupport.uploaded("main_funcclickguide_a000"));
        // A cancel must not start the card's flow, so no unlock dialog may exist.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("TopUpDialog"));
    }

    @Test
    public void aRevealShorterThanAFrameEndsAtOnceAndShowsTheFinger() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClickGuildView view = new ClickGuildView(activity);
        // A 10 ms reveal is shorter than one frame, so the first draw should already pass its end.
        view.setCircularRevealAnimDuration(10);
        view.setMaskView(10, 10, 50, 50, 5);
        activity.setContentView(view);
        AdTestSupport.idle(0);
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        // The first draw runs the reveal to its end and the second draws the finished state; after
        // that the view must hold exactly one child.
        view.draw(canvas);
        view.draw(canvas);
        assertEquals(1, view.getChildCount());
    }

    @Test
    public void aPresenterWithNoGuideLeftLetsGoOfTheBusBeforeTheHomeCloses() throws Exception {
        assertTrue(AdTestSupport.awaitAbAnswer(-1));
        ActivityController<NewHomeActivity> controller = Robolectric.buildActivity(NewHomeActivity.class).setup();
        NewHomeActivity home = controller.get();
        // the channel's guide has been shown, so a presenter started now has none left to show
        guide(home);
        // A second presenter, separate from the one the home made, which registers on the event
        // bus when started.
        HomeGuildPresenter presenter = new HomeGuildPresenter(home);
        presenter.start();
        // a function is used (the gallery opens), so the presenter's next guide check is not held back
        EventManager.getInstance().post(new HomeToPhotoMaskPresenter.IntBundle(2));
        AdTestSupport.idle(1000);
        // Destroying the home must make this presenter unregister from the default EventBus, which
        // the assert checks.
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(presenter));
    }
}

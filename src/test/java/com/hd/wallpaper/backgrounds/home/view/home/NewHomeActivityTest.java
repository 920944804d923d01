package com.hd.wallpaper.backgrounds.home.view.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.calnenor.ad.commerce.AdTestSupport;
import com.calnenor.ad.commerce.ab.manager.AbManager;
import com.hd.wallpaper.backgrounds.AppRunner;
import com.hd.wallpaper.backgrounds.home.view.ContainerActivity;
import com.hd.wallpaper.backgrounds.home.view.more.MoreFragment;
import com.magicwallpaper.camera.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import standin.server.AbServer;

/**
 * Job 2: the home screen with its entrance cards, settings button, cut-out template list and exit dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewHomeActivityTest {

    @BeforeClass
    public static void servers() {
        AbServer.start();
    }

    /**
     * The fragment's view is itself the RecyclerView, so it is cast directly.
     */
    static RecyclerView templateList(Activity home) {
        return (RecyclerView) ((android.support.v4.app.FragmentActivity) home).getSupportFragmentManager()
                .findFragmentByTag("FigureListFragment").getView();
    }

    @Test
    public void launcherReachesHomeWithCardsSettingsAndTemplateTabs() throws Exception {
        List<Activity> screens = AppRunner.launch(16000, 2);
        // The second launched screen must be the home.
        Activity home = screens.get(1);
        assertEquals(NewHomeActivity.class, home.getClass());
        AppRunner.screenshot(home, new File("target/home.png"));

        // show_wallpaper is "1" on the AB stand-in: old face, cut-out and filter in a horizontal list
        RecyclerView cards = home.findViewById(R.id.rv_main_entrance);
        // Three cards in a horizontal linear list; the label of the second card is the cut-out
        // function.
        assertEquals(3, cards.getAdapter().getItemCount());
        assertFalse(cards.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) cards.getLayoutManager()).getOrientation());
        assertEquals(home.getString(R.string.function_figure),
                ((TextView) cards.getChildAt(1).findViewById(R.id.tv_label)).getText().toString());

        // the cards head the template list; the first tab ("hot") holds 30 templates
        RecyclerView list = templateList(home);
        // 31 entries are the hot tab's 30 templates plus the card row that heads the list.
        assertEquals(31, list.getAdapter().getItemCount());
        TabLayout tabs = list.getRootView().findViewById(R.id.tab_splitter_container);
        // Selecting the tab at index 3 and idling changes the list to 5 entries.
        tabs.getTabAt(3).select();
        AdTestSupport.idle(100);
        assertEquals(5, list.getAdapter().getItemCount());

        home.findViewById(R.id.v_setting).performClick();
        // The settings button starts ContainerActivity with MoreFragment as its FragmentClass.
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(MoreFragment.class.getName(), settings.getStringExtra("FragmentClass"));
    }

    @Test
    public void wallpaperCardJoinsWhenTheAbConfigTurnsItOn() throws Exception {
        assertTrue(AdTestSupport.awaitAbAnswer(-1));
        ActivityController<NewHomeActivity> controller = Robolectric.buildActivity(NewHomeActivity.class).setup();
        RecyclerView cards = controller.get().findViewById(R.id.rv_main_entrance);
        assertEquals(3, cards.getAdapter().getItemCount());

        Path dir = Files.createTempDirectory("ab");
        Files.write(dir.resolve("901.json"),
                "{\"abtest_id\":2,\"filter_id\":1,\"cfgs\":[{\"open_inner_ad\":\"0\",\"show_wallpaper\":\"0\"}]}".getBytes());
        System.setProperty("standin.ab.data", dir.toString());
        try {
            // The count read before load makes the wait end only on an answer newer than this one.
            int count = AbManager.getInstance().getSuccessCount().getValue();
            AbManager.getInstance().load();
            assertTrue(AdTestSupport.awaitAbAnswer(count));
            // The live list gains a fourth card without the activity being rebuilt, and it changes
            // to a grid layout.
            assertEquals(4, cards.getAdapter().getItemCount());
            assertTrue(cards.getLayoutManager() instanceof GridLayoutManager);
            // the grid's spacing replaces the list's, it is not added to it
            assertEquals(1, cards.getItemDecorationCount());
        } finally {
            // Clears the property and reloads, waiting the same way, so later tests get the
            // default config; the home is destroyed last.
            System.clearProperty("standin.ab.data");
            int count = AbManager.getInstance().getSuccessCount().getValue();
            AbManager.getInstance().load();
            AdTestSupport.awaitAbAnswer(count);
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void backAsksFirstThenLeavesAfterTheExitAd() throws Exception {
        assertTrue(AdTestSupport.awaitAbAnswer(-1));
        ActivityController<NewHomeActivity> controller = Robolectric.buildActivity(NewHomeActivity.class).setup();
        NewHomeActivity home = controller.get();

        // The first back press only shows the exit dialog, tagged "NewHomeActivity".
        home.onBackPressed();
        AdTestSupport.idle(100);
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("NewHomeActivity");
        assertTrue(dialog.getDialog().isShowing());
        // The negative button closes the dialog and keeps the home open.
        dialog.getView().findViewById(R.id.dialog_negative).performClick();
        AdTestSupport.idle(100);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("NewHomeActivity"));
        assertFalse(home.isFinishing());

        // the exit ad loads while the dialog is open; OK shows it and the home ends when it closes
        home.onBackPressed();
        // Idles 1 s so the exit ad can load while the dialog is open.
        AdTestSupport.idle(1000);
        dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("NewHomeActivity");
        assertNotNull(dialog);
        dialog.getView().findViewById(R.id.dialog_positive).performClick();
        AdTestSupport.idle(100);
        // OK does not finish the home at once; it is still open 100 ms later, and it finishes once
        // 6 s of idling let the ad close.
        assertFalse(home.isFinishing());
        AdTestSupport.idle(6000);
        assertTrue(home.isFinishing());
    }
}

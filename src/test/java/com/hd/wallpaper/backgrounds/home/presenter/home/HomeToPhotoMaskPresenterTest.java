/*
 * Exercises the photo-picking flow behind the home cards. A card tap opens the unlock dialog;
 * either button, or a VIP config, leads to the system image picker, and the picked PHOTO goes to
 * that card's editor. Helpers build the home after the AB answer arrives, tap a card, find the
 * dialog by tag and answer the picker through the activity's shadow. editorStarted scans the
 * application's started activities for the editor, and the tests read its intent extras to see
 * what each path passes on.
 */
package com.hd.wallpaper.backgrounds.home.presenter.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.calnenor.ad.commerce.AdTestSupport;
import com.calnenor.ad.commerce.CommerceEnv;
import com.hd.wallpaper.backgrounds.home.view.home.NewHomeActivity;
import com.magicwallpaper.camera.R;
import com.torvetec.module.common.dialog.TopUpDialog;
import com.torvetec.module.figureedit.ui.figure.FigureActivity;
import com.torvetec.module.photoedit.main.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.AbServer;

/**
 * Job 3: a home card picks a photo (unlock dialog, reward ad, gallery ad, system picker) and opens its editor.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeToPhotoMaskPresenterTest {

    /**
     * Fixed content URI returned from the picker; each editor must receive it unchanged as
     * "key_input_image".
     */
    private static final Uri PHOTO = Uri.parse("content://media/external/images/media/7");

    @BeforeClass
    public static void servers() {
        AbServer.start();
    }

    /**
     * Waits for the AB answer first, since the set of home cards depends on the AB config, then
     * idles 1 s so start-up work can settle.
     */
    private static NewHomeActivity home() throws Exception {
        assertTrue(AdTestSupport.awaitAbAnswer(-1));
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        AdTestSupport.idle(1000);
        return home;
    }

    /**
     * Position 0 is the old-face card and position 1 the cut-out card, as the tests assert from
     * the dialog titles.
     */
    private static void tapCard(NewHomeActivity home, int position) {
        RecyclerView cards = home.findViewById(R.id.rv_main_entrance);
        cards.getChildAt(position).performClick();
        AdTestSupport.idle(100);
    }

    /**
     * Returns null when no unlock dialog is open, which the VIP test relies on.
     */
    private static DialogFragment unlockDialog(NewHomeActivity home) {
        return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("TopUpDialog");
    }

    /** Waits through any ad until the system picker is asked for, then answers it with PHOTO. */
    private static void pickPhoto(NewHomeActivity home) {
        ShadowActivity shadow = shadowOf(home);
        // Polls up to 20 times with one second of idling each, so an ad shown before the picker
        // has up to 20 s to finish.
        for (int i = 0; i < 20 && shadow.peekNextStartedActivityForResult() == null; i++) {
            AdTestSupport.idle(1000);
        }
        // Taking the request removes it from the queue; the asserts require it to be an image
        // pick.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        // Answers the pick with RESULT_OK and PHOTO as its data, as the system picker would.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PHOTO));
    }

    private static Intent editorStarted(Class<?> editor) {
        Intent intent;
        // Skips started activities that are not the given editor, such as ad screens, until it
        // finds one or the queue is empty; a null result fails the assert.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && !editor.getName().equals(intent.getComponent().getClassName()));
        assertNotNull(intent);
        return intent;
    }

    @Test
    public void oldFaceCardGoesOnWithoutVideoThroughGalleryToPhotoEdit() throws Exception {
        NewHomeActivity home = home();
        tapCard(home, 0);
        DialogFragment dialog = unlockDialog(home);
        assertEquals(home.getString(R.string.title_old),
                ((TextView) dialog.getView().findViewById(R.id.dialog_title)).getText().toString());
        // The negative button goes on without a video.
        dialog.getView().findViewById(R.id.dialog_negative).performClick();
        pickPhoto(home);

        Intent edit = editorStarted(MainActivity.class);
        assertEquals(PHOTO, edit.getParcelableExtra("key_input_image"));
        assertEquals(4, edit.getIntExtra("go_old_face_filter", -1));
        assertTrue(edit.getBooleanExtra("go_filter_page", false));
        // pre_unlock is false on this path because no video was watched.
        assertFalse(edit.getBooleanExtra("pre_unlock", true));
        assertEquals(11, edit.getIntExtra("key_from", -1));
    }

    @Test
    public void cutOutCardUnlockedByVideoOpensFigureEditorWithThePhoto() throws Exception {
        NewHomeActivity home = home();
        tapCard(home, 1);
        DialogFragment dialog = unlockDialog(home);
        assertEquals(home.getString(R.string.title_figure),
                ((TextView) dialog.getView().findViewById(R.id.dialog_title)).getText().toString());
        // Idles so any loading the dialog started can progress before the positive button is
        // tapped.
        AdTestSupport.idle(1000);
        dialog.getView().findViewById(R.id.dialog_positive).performClick();
        pickPhoto(home);

        Intent edit = editorStarted(FigureActivity.class);
        assertEquals(PHOTO, edit.getParcelableExtra("key_input_image"));
        assertTrue(edit.getBooleanExtra("to_edit_page", false));
        // pre_unlock is true here, after the video path.
        assertTrue(edit.getBooleanExtra("pre_unlock", false));
    }

    /** No video can be had: the ad SDK refuses every request from now on (its cached mode). */
    private static void adRequestsRefused() {
        CommerceEnv env = CommerceEnv.instance;
        // Re-initialises CommerceEnv from the current instance's own values, changing only one
        // argument to true, which the method comment calls the cached mode.
        CommerceEnv.init(env.getContext(), env.isTestServer(), env.getCID(), env.get105StatisticsProductId(),
                env.getClientBuychannel(), env.getUserFrom(), env.getChannel(), env.getDataChannel(),
                env.getInstallTimestamp(), env.isUpgradeUser(), true, env.getDummyEnabled());
    }

    @Test
    public void videoThatFailsToLoadWhileWaitedForStillLeadsToThePicker() throws Exception {
        NewHomeActivity home = home();
        // Must come before the tap, so the video request made by the positive button is refused.
        adRequestsRefused();
        tapCard(home, 0);
        unlockDialog(home).getView().findViewById(R.id.dialog_positive).performClick();
        pickPhoto(home);
        // After the failed video the flow shows the download-failed toast and still reaches the
        // picker and the editor, with pre_unlock false.
        assertEquals(home.getString(R.string.pre_unlock_video_download_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(editorStarted(MainActivity.class).getBooleanExtra("pre_unlock", true));
    }

    @Test
    public void vipGoesStraightToThePicker() throws Exception {
        assertTrue(AdTestSupport.awaitAbAnswer(-1));
        try {
            // Serves an AB config with open_inner_ad set to "1", the case the test name calls VIP;
            // the finally block restores the usual config for later tests.
            assertTrue(AdTestSupport.serveAbConfig("{\"open_inner_ad\":\"1\"}"));
            NewHomeActivity home = home();
            tapCard(home, 0);
            // No unlock dialog opens, so the picker request is the first activity started for a
            // result.
            assertNull(unlockDialog(home));
            assertEquals(Intent.ACTION_PICK, shadowOf(home).getNextStartedActivityForResult().intent.getAction());
        } finally {
            AdTestSupport.restoreAbConfig();
        }
    }

    /** The unlock dialog tells its listener which button was tapped. */
    @Test
    public void unlockDialogTellsItsListenerTheTappedButton() throws Exception {
        NewHomeActivity home = home();
        List<Integer> tapped = new ArrayList<>();
        // Builds the dialog directly, outside any card flow; the listener records each which value
        // in tap order.
        TopUpDialog dialog = new TopUpDialog.Builder().setListener((d, view, which) -> tapped.add(which)).show(home);
        AdTestSupport.idle(100);
        dialog.getView().findViewById(R.id.dialog_positive).performClick();
        dialog.getView().findViewById(R.id.dialog_negative).performClick();
        // Both ids arrive in tap order, so the first tap does not stop the second from being
        // reported.
        assertEquals(Arrays.asList(R.id.dialog_positive, R.id.dialog_negative), tapped);
    }
}

/*
 * Drives the template flow end to end under Robolectric with native graphics: the template list
 * starts the detail for a result, the detail starts the gallery pick and then the editor, and the
 * editor writes a composed picture and starts the save page. Robolectric only records started
 * activities, so each test takes the recorded intent, starts the next activity from it by hand,
 * and feeds results back with receiveResult to check request and result codes along the chain. The
 * tests share the MouldManager instance and the AB configuration served by AbServer, and the VIP
 * give-up test restores both in its finally block.
 */
package com.torvetec.module.figureedit;

import static com.calnenor.ad.commerce.AdTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnenor.ad.commerce.AdTestSupport;
import com.torvetec.module.common.router.Router;
import com.torvetec.module.common.router.vip.IVipService;
import com.torvetec.module.figureedit.manager.MouldManager;
import com.torvetec.module.figureedit.ojb.FigureModel;
import com.torvetec.module.figureedit.ui.detail.DetailActivity;
import com.torvetec.module.figureedit.ui.edit.EditActivity;
import com.torvetec.module.figureedit.ui.figure.FigureActivity;
import com.torvetec.module.figureedit.ui.other.SaveActivity;
import com.torvetec.module.figureedit.view.FigureLayout;
import com.torvetec.module.photoedit.PhotoEditSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.AbServer;

/**
 * Job 4: template list -> detail -> editor with the portrait cut-out -> compose -> save page, and the rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FigureEditTest {

    @BeforeClass
    public static void servers() {
        // Started once for the whole class, before any test, because the tests that call
        // awaitAbAnswer need the AB answer to arrive.
        AbServer.start();
    }

    /** A JPEG photo of a dark "person" on a light background; blank: one colour, so no person can be found. */
    private static Uri photo(boolean blank) throws Exception {
        // Builds a 120x160 picture on white. In the non-blank case a brown rectangle covers x 40
        // to 80 and y 30 down to the bottom edge at 160, so pixel (5,5) lies outside it and
        // (60,100) inside it, which the cut-out checks rely on.
        Bitmap bitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        if (!blank) {
            Paint paint = new Paint();
            paint.setColor(Color.rgb(60, 40, 30));
            canvas.drawRect(40, 30, 80, 160, paint);
        }
        // The flag goes into the file name, giving "phototrue" and "photofalse", so the blank and
        // non-blank photos never overwrite each other in the cache.
        return PhotoEditSupport.jpeg(bitmap, "photo" + blank);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Runs the activity through its lifecycle and attaches its window, so RecyclerViews lay
        // out item views that clickItem can find.
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /** The template list as the app opens it, then the detail of the template at the position of its first tab. */
    private static DetailActivity openDetail(int position) throws InterruptedException {
        // Opening the list the same way the app does lets the click below use the real adapter
        // order of the first tab.
        FigureActivity list = start(FigureActivity.class, new Intent());
        clickItem(list.findViewById(R.id.rv_container), position);
        // The list only records its start request, so the detail is built from the recorded
        // intent.
        return start(DetailActivity.class, shadowOf(list).getNextStartedActivityForResult().intent);
    }

    private static ShadowActivity.IntentForResult awaitStarted(Activity from) throws InterruptedException {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // A lambda can only capture effectively final locals, so a one-element array holds the
        // result. Each call takes the next recorded start off the queue, so the value that ended
        // the wait has to be kept rather than fetched again.
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
        return started[0];
    }

    private static void clickItem(RecyclerView list, int position) throws InterruptedException {
        // Adapter data arrives asynchronously, so the holder may not be bound yet. Once the wait
        // ends, the second lookup below returns a holder.
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void freeTemplateFromListToSavedPicture() throws Exception {
        // The test stops here unless the AB answer arrives, because the flow below shows or skips
        // ads based on it.
        assertTrue(AdTestSupport.awaitAbAnswer(-1));
        FigureActivity list = start(FigureActivity.class, new Intent());
        // tab 1 order: 32 (VIP), 29, 21, ...
        clickItem(list.findViewById(R.id.rv_container), 1);
        ShadowActivity.IntentForResult toDetail = shadowOf(list).getNextStartedActivityForResult();
        // The list asks for the detail with request code 501 and passes the template id in
        // "mouldID". Position 1 of tab 1 is 29 in the order noted above.
        assertEquals(501, toDetail.requestCode);
        assertEquals(29, toDetail.intent.getIntExtra("mouldID", -1));

        DetailActivity detail = start(DetailActivity.class, toDetail.intent);
        TextView action = detail.findViewById(R.id.tv_config);
        action.performClick();                       // free: the 2 s "downloading material" mask
        // The label turning into use_now marks the end of the download mask. Only after that does
        // the second click go to the gallery.
        waitUntil(() -> detail.getString(R.string.use_now).contentEquals(action.getText()));
        action.performClick();                       // gallery, after the gallery ad if one is ready
        AdTestSupport.idle(6000);
        ShadowActivity.IntentForResult pick = awaitStarted(detail);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Returning RESULT_OK with the photo URI as data is what makes the detail start the
        // editor, which the next lines read with code 500.
        shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo(false)));
        ShadowActivity.IntentForResult toEdit = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(500, toEdit.requestCode);

        EditActivity edit = start(EditActivity.class, toEdit.intent);
        FigureLayout figure = edit.findViewById(R.id.preview_container);
        // Child 1 of the FigureLayout holds the person. The template image is reached separately
        // through getFigureBackground.
        ImageView person = (ImageView) figure.getChildAt(1);
        waitUntil(() -> person.getDrawable() != null && figure.getFigureBackground().getDrawable() != null);
        // the cut-out keeps the person and clears the background around it
        Bitmap cut = ((android.graphics.drawable.BitmapDrawable) person.getDrawable()).getBitmap();
        // Pixel (5,5) lies outside the 40 to 80 by 30 to 160 rectangle, so it must be fully
        // transparent. Pixel (60,100) lies inside it, so it must stay opaque.
        assertEquals(0, Color.alpha(cut.getPixel(5, 5)));
        assertEquals(255, Color.alpha(cut.getPixel(60, 100)));

        clickItem(edit.findViewById(R.id.model_list), 2);   // another template: 21
        // The check compares drawable identity, so the wait ends once a new drawable instance is
        // set, whatever its pixels.
        Object before = figure.getFigureBackground().getDrawable();
        waitUntil(() -> figure.getFigureBackground().getDrawable() != before);

        edit.findViewById(R.id.edit_btn_config).performClick();
        AdTestSupport.idle(6000);                    // the save interstitial, when one shows
        ShadowActivity.IntentForResult toSave = awaitStarted(edit);
        assertEquals(SaveActivity.class.getName(), toSave.intent.getComponent().getClassName());
        // The editor has already written exactly one file into filesDir/FigureCache by the time it
        // asks for the save page with code 239.
        assertEquals(239, toSave.requestCode);
        File[] saved = new File(edit.getFilesDir(), "FigureCache").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("Img_Figure_"));
        // the template shows beside the person, not black: the photo is a JPEG, which has no alpha of its own
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        int[] px = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(px, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        // A pixel fails if its channel sum is below 40. The person's brown sums to 60+40+30 = 130
        // and the template is lighter, so only near-black areas fail.
        assertFalse(Arrays.stream(px).anyMatch(c -> Color.red(c) + Color.green(c) + Color.blue(c) < 40));

        SaveActivity save = start(SaveActivity.class, toSave.intent);
        save.findViewById(R.id.btn_save_share).performClick();
        // Share opens a system chooser, and done finishes the save page with RESULT_OK.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(save).getNextStartedActivity().getAction());
        save.findViewById(R.id.btn_save_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());

        // RESULT_OK closes the whole chain with 10
        shadowOf(edit).receiveResult(toSave.intent, Activity.RESULT_OK, null);
        // The editor turns RESULT_OK from the save page into result 10 and finishes. The detail
        // and the list then pass 10 upward in turn.
        assertTrue(edit.isFinishing());
        assertEquals(10, shadowOf(edit).getResultCode());
        shadowOf(detail).receiveResult(toEdit.intent, 10, null);
        assertEquals(10, shadowOf(detail).getResultCode());
        shadowOf(list).receiveResult(toDetail.intent, 10, null);
        assertTrue(list.isFinishing());
    }

    /** A VIP-only template stays locked until the reward video has closed. */
    @Test
    public void vipTemplateUnlocksOnlyAfterTheRewardVideo() throws Exception {
        assertTrue(AdTestSupport.awaitAbAnswer(-1));
        // Position 0 of tab 1 is template 32, the VIP-only one.
        DetailActivity detail = openDetail(0);      // 32, VIP-only
        TextView tips = detail.findViewById(R.id.tv_tips);
        assertEquals(detail.getString(R.string.video_to_unlock), tips.getText().toString());
        // A locked template shows the video_to_unlock tip and the VIP mark before anything is
        // clicked.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_vip_mark).getVisibility());

        detail.findViewById(R.id.tv_config).performClick();
        AdTestSupport.idle(1000);                    // the reward video loads while the dialog asks
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.dialog_positive).performClick();
        // Confirming the dialog does not unlock by itself: the template stays VIP-only while the
        // video is still to play.
        assertTrue(MouldManager.getInstance().getMould(32).isVipOnly());

        AdTestSupport.idle(6000);                    // the video plays and closes
        // Only after the video closes does MouldManager drop the VIP flag on 32, and the tip
        // switches to prepared_and_use.
        assertFalse(MouldManager.getInstance().getMould(32).isVipOnly());
        assertEquals(detail.getString(R.string.prepared_and_use), tips.getText().toString());
    }

    /** A template id the catalogue has no template for closes the detail with 12, as a missing id does. */
    @Test
    public void unknownTemplateClosesTheDetail() {
        // Id 99 has no template in the catalogue, so the detail finishes during creation with
        // result 12 and the unknown_mould toast.
        DetailActivity detail = start(DetailActivity.class, new Intent().putExtra("mouldID", 99));
        assertTrue(detail.isFinishing());
        assertEquals(12, shadowOf(detail).getResultCode());
        assertEquals(detail.getString(R.string.unknown_mould), ShadowToast.getTextOfLatestToast());
    }

    /** Every tab of the template list shows a template at most once. */
    @Test
    public void everyTabListsEachTemplateOnce() throws Exception {
        assertTrue(AdTestSupport.awaitAbAnswer(-1));
        // Loads the catalogue before reading it, then checks tabs 1 to 5 in turn.
        MouldManager.getInstance().loadMoulds();
        for (int tab = 1; tab <= 5; tab++) {
            // A copy is sorted so that the list held by getMoulds is left untouched by the sort.
            List<FigureModel> moulds = new ArrayList<>(MouldManager.getInstance().getMoulds().getValue());
            MouldManager.sortMouldsByTab(tab, moulds);
            // Any repeated id makes the distinct count smaller than the list size, so the
            // assertion fails on the first duplicate.
            assertEquals(moulds.size(), moulds.stream().mapToInt(FigureModel::getId).distinct().count());
        }
    }

    /** A photo without a person: the engine's failure (after its retries) ends the editor with 12, the detail toasts. */
    @Test
    public void photoWithoutPersonEndsTheEditorWithTheFailureToast() throws Exception {
        DetailActivity detail = openDetail(1);
        // Skips the gallery by calling startEdit directly with the blank photo. It returns true
        // and records the editor start with code 500.
        assertTrue(EditActivity.startEdit(detail, 29, photo(true), 500));
        ShadowActivity.IntentForResult toEdit = shadowOf(detail).getNextStartedActivityForResult();
        EditActivity edit = start(EditActivity.class, toEdit.intent);
        // The editor finishes itself once the cut-out engine gives up, so the test only waits for
        // that.
        waitUntil(edit::isFinishing);
        assertEquals(12, shadowOf(edit).getResultCode());

        shadowOf(detail).receiveResult(toEdit.intent, 12, null);
        // Receiving 12 makes the detail show the figure_progress_failed toast while it stays open.
        assertEquals(detail.getString(R.string.figure_progress_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
    }

    /** A VIP user giving up leaves at once: one back report, no intercept ad. */
    @Test
    public void vipGiveUpFinishesOnceWithoutAd() throws Exception {
        assertTrue(AdTestSupport.awaitAbAnswer(-1));
        try {
            // Turns on open_inner_ad for this test. The next line requires the user to be VIP, so
            // the no-ad path below is the VIP one.
            assertTrue(AdTestSupport.serveAbConfig("{\"open_inner_ad\":\"1\"}"));
            assertTrue(Router.getService(IVipService.class).isVip());

            DetailActivity detail = openDetail(1);
            assertTrue(EditActivity.startEdit(detail, 29, photo(false), 500));
            EditActivity edit = start(EditActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent);
            FigureLayout figure = edit.findViewById(R.id.preview_container);
            waitUntil(() -> ((ImageView) figure.getChildAt(1)).getDrawable() != null);
            // The count is taken after the person appears, so the later assertion counts only the
            // report sent by this give-up.
            int backs = AdTestSupport.uploaded("cut_ed_back");
            edit.findViewById(R.id.edit_btn_cancel).performClick();
            // Runs posted main-thread work so the give-up dialog is showing before it is looked
            // up.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog giveUp = ShadowDialog.getLatestDialog();
            giveUp.findViewById(R.id.dialog_positive).performClick();
            // Runs the work posted by the confirm, after which the editor has finished with 11 and
            // sent exactly one more cut_ed_back report.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(edit.isFinishing());
            assertEquals(11, shadowOf(edit).getResultCode());
            assertEquals(backs + 1, AdTestSupport.uploaded("cut_ed_back"));
        } finally {
            // Puts the served AB configuration back so later tests do not see open_inner_ad.
            AdTestSupport.restoreAbConfig();
            MouldManager.getInstance().notifyMouldsChanged();   // copies made while VIP were all free
        }
    }
}

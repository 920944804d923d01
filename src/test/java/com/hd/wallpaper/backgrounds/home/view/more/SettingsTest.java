package com.hd.wallpaper.backgrounds.home.view.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnenor.ad.commerce.AdTestSupport;
import com.hd.wallpaper.backgrounds.feedback.FeedbackActivity;
import com.hd.wallpaper.backgrounds.feedback.FeedbackChooceView;
import com.hd.wallpaper.backgrounds.home.view.ContainerActivity;
import com.hd.wallpaper.backgrounds.home.view.home.NewHomeActivity;
import com.hd.wallpaper.backgrounds.version.VersionChecker;
import com.magicwallpaper.camera.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import standin.server.FeedbackServer;
import standin.server.VersionServer;

/**
 * The settings page, opened from the home's settings button: the update check against the version stand-in and
 * feedback with an attached image to the feedback stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    @BeforeClass
    public static void servers() {
        VersionServer.start();
        FeedbackServer.start();
    }

    /**
     * Builds a fresh home on each call, taps settings and then builds the started
     * ContainerActivity. It returns the decor view so ids can be found across the whole page.
     */
    private static View settingsPage() {
        Activity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        home.findViewById(R.id.v_setting).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ContainerActivity.class, next).setup().get().getWindow().getDecorView();
    }

    @Test
    public void updateCheckShowsDialogForNewerVersionAndToastForOwn() throws Exception {
        File data = File.createTempFile("version", ".json");
        // Version code 7 with the description "new", which the update dialog must show as its
        // message.
        Files.write(data.toPath(), "{\"version_code\":7,\"version_name\":\"7.0\",\"description\":\"new\",\"popup_type\":0,\"max_show_count\":3}".getBytes());
        System.setProperty("version.data", data.getPath());
        View page = settingsPage();
        page.findViewById(R.id.more_check_update).performClick();
        // Waits up to 20 s for the update dialog to appear.
        assertTrue(AdTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("new", shadowOf(dialog).getMessage().toString());

        // Version code 1 must count as no update, giving the newest-version toast instead of a
        // dialog.
        Files.write(data.toPath(), "{\"version_code\":1,\"version_name\":\"1.0\"}".getBytes());
        Field cached = VersionChecker.class.getDeclaredField("versionInfo");
        cached.setAccessible(true);
        // VersionChecker keeps the last answer in its static versionInfo field; setting it to null
        // through reflection makes the second tap fetch again instead of reusing version 7.
        cached.set(null, null);
        page.findViewById(R.id.more_check_update).performClick();
        String newest = RuntimeEnvironment.getApplication().getString(R.string.version_update_newest);
        assertTrue(AdTestSupport.await(() -> newest.equals(ShadowToast.getTextOfLatestToast()), 20000));
    }

    @Test
    public void feedbackNeedsEnoughTextAndSendsTheFormWithItsImage() throws Exception {
        View page = settingsPage();
        page.findViewById(R.id.more_feedback).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, next).setup().get();
        // Taking the size of RECEIVED first gives the index of this test's form, even after
        // earlier tests have posted.
        int before = FeedbackServer.RECEIVED.size();

        ((EditText) activity.findViewById(R.id.feedback_detail)).setText("too short");
        // "too short" does not meet the length rule, so send shows the feedback_more_words hint
        // instead of posting.
        activity.findViewById(R.id.feedback_send).performClick();
        TextView hint = activity.findViewById(R.id.feedback_hint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(activity.getString(R.string.feedback_more_words), hint.getText().toString());

        // A real 40×30 PNG is written so the URI handed back from the picker points at readable
        // image data.
        File picture = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.feedback_chooce_add_btn).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the pick with the file's URI; a non-null path shows that the image was attached.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertNotNull(((FeedbackChooceView) activity.findViewById(R.id.feedback_chooce)).getPath());

        ((EditText) activity.findViewById(R.id.feedback_detail)).setText("The wallpaper preview stays black after I rotate the phone.");
        ((EditText) activity.findViewById(R.id.feedback_contact)).setText("me@example.org");
        activity.findViewById(R.id.feedback_send).performClick();
        // The activity finishing marks a completed send; waits up to 20 s for it.
        assertTrue(AdTestSupport.await(activity::isFinishing, 20000));
        assertEquals(before + 1, FeedbackServer.RECEIVED.size());
        // The form at index before belongs to this test; it must hold the typed contact and detail
        // and non-empty adatas and devinfo fields.
        Map<String, String> form = FeedbackServer.RECEIVED.get(before);
        assertEquals("me@example.org", form.get("contact"));
        assertTrue(form.get("detail").startsWith("The wallpaper preview"));
        assertFalse(form.get("adatas").isEmpty());
        assertFalse(form.get("devinfo").isEmpty());
        // The success toast is the last one shown.
        assertEquals(activity.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
    }
}

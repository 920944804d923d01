/*
 * Runs FilterActivity's old-face and sketch paths against local content, upload and face servers
 * started once per class. openOldFace opens the page with extras that enter the old-face filter
 * directly with the unlock already granted, then taps "50". The tests then wait for the shown
 * picture to reach a given size, or for a toast. Two further tests call S3Service upload with the
 * interrupt flag set, and build empty subclasses of AgeFaceFilter and AgeReportClient.
 */
package com.torvetec.module.photoedit.filter;

import static com.torvetec.module.photoedit.PhotoEditSupport.clickText;
import static com.calnenor.ad.commerce.AdTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvetec.module.photoedit.PhotoEditSupport;
import com.torvetec.module.photoedit.R;
import com.torvetec.module.photoedit.filter.processor.FilterTransformation;
import com.torvetec.module.photoedit.filter.processor.age.AgeFaceFilter;
import com.torvetec.module.photoedit.filter.processor.age.AgeReportClient;
import com.torvetec.module.photoedit.filter.processor.bean.S3InfoBean;
import com.torvetec.module.photoedit.filter.processor.model.S3Service;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.server.ContentServer;
import standin.server.FaceServer;
import standin.server.OssServer;

/**
 * Job 7: the old-face and sketch filters through the face check, the OSS upload and the face, age and cartoon services.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AgeFilterTest {

    @BeforeClass
    public static void servers() {
        ContentServer.start();
        OssServer.start();
        FaceServer.start();
    }

    private static FilterActivity openOldFace(Uri photo) throws Exception {
        // auto_enter together with go_old_face_filter skips the catalogue choice, and pre_unlock
        // skips the unlock step.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class)
                .putExtra("filterActivity_key_uri", photo)
                .putExtra("filterActivity_key_auto_enter", true)
                .putExtra("filterActivity_go_old_face_filter", true)
                .putExtra("pre_unlock", true);
        FilterActivity page = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        // clickText waits for the label, then taps it or its nearest clickable parent.
        clickText(page, "50");
        return page;
    }

    /** Whether the page shows a picture of that size (none while it still loads). */
    private static boolean shows(FilterActivity page, int width, int height) {
        Drawable shown = ((ImageView) page.findViewById(R.id.filter_gpu_image)).getDrawable();
        // Returns false while the view holds no BitmapDrawable, so the waits keep polling during
        // loading.
        if (!(shown instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) shown).getBitmap();
        return bitmap.getWidth() == width && bitmap.getHeight() == height;
    }

    @Test
    public void oneFaceIsUploadedAgedAndShown() throws Exception {
        // A one-face photo passes the face check, so the page goes on through upload and the age
        // service.
        FilterActivity page = openOldFace(PhotoEditSupport.photo(1));
        // The services answer with the uploaded copy: the 400x600 picture with its short side made 800
        waitUntil(() -> shows(page, 800, 1200));
    }

    @Test
    public void sketchIsUploadedDrawnAndShown() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class)
                .putExtra("filterActivity_key_uri", PhotoEditSupport.photo(1))
                .putExtra("pre_unlock", true);
        FilterActivity page = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        // Without the old-face extras the page opens on its catalogue, and tapping this label
        // starts the cartoon path.
        clickText(page, "Sketch/Original");
        // The cartoon service answers with the uploaded copy, as the age one does
        waitUntil(() -> shows(page, 800, 1200));
    }

    @Test
    public void noFaceOrTwoFacesEndInMessageAndKeepPicture() throws Exception {
        // Zero faces must end in face_recognize_failed and two faces in age_too_much_face, each
        // keeping the 400x600 original.
        endsInMessage(0, R.string.face_recognize_failed);
        endsInMessage(2, R.string.age_too_much_face);
    }

    @Test
    public void anUploadFromAnInterruptedThreadWaitsForItsAnswer() throws Exception {
        S3Service.init(RuntimeEnvironment.getApplication());
        S3InfoBean bean = new S3InfoBean();
        // The interrupt flag is set before the upload to check that the upload still completes.
        Thread.currentThread().interrupt();
        int code = S3Service.uploadFile(RuntimeEnvironment.getApplication(), "face/interrupted.jpg",
                new File(PhotoEditSupport.photo(1).getPath()), bean);
        // Thread.interrupted returns true, so the flag survived the call. Reading it also clears
        // it so later tests start clean.
        assertTrue(Thread.interrupted());
        // The upload returns 0 and fills the bean's key with the object name it was given.
        assertEquals(0, code);
        assertEquals("face/interrupted.jpg", bean.getKey());
    }

    @Test
    public void theServerAgeFilterAndItsReportClientStartEmpty() {
        // Glide keys a transformation by its filter's display name
        new FilterTransformation(new AgeFaceFilter() { }).hashCode();
        AgeReportClient client = new AgeReportClient() { };
        // A new client holds no bean for 50 and returns null for a report.
        assertFalse(client.hasBean(50));
        assertNull(client.getReport(new S3InfoBean(), 50));
    }

    private static void endsInMessage(int faces, int message) throws Exception {
        FilterActivity page = openOldFace(PhotoEditSupport.photo(faces));
        String text = page.getString(message);
        // The toast uses a custom view with tv_toast, so its text is read from that view. Each
        // step is checked for null because no toast may be showing yet.
        waitUntil(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null && text.equals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString()));
        waitUntil(() -> page.findViewById(R.id.filter_loading).getVisibility() != android.view.View.VISIBLE);
        // Once the loading view hides, the original 400x600 picture is still shown.
        assertTrue(shows(page, 400, 600));
    }
}

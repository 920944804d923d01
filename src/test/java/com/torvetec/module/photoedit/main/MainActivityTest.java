/*
 * Drives MainActivity under Robolectric with native graphics. Each test opens it with a picture
 * Uri under key_input_image and key_from 1, and waits with waitUntil until main_img has a drawable
 * before tapping anything. The first test follows the filter, crop, emoji and save entries: it
 * checks each started page and feeds the crop and sticker answers back through takeEdit. The
 * second checks that a small picture only gets a toast. The third hides the picture until the
 * storage permission is granted, then answers the permission request by hand.
 */
package com.torvetec.module.photoedit.main;

import static com.torvetec.module.photoedit.PhotoEditSupport.clickText;
import static com.calnenor.ad.commerce.AdTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.torvetec.module.figureedit.ui.other.SaveActivity;
import com.torvetec.module.photoedit.PhotoEditSupport;
import com.torvetec.module.photoedit.R;
import com.torvetec.module.photoedit.crop.CropActivity;
import com.torvetec.module.photoedit.emoji.EmojiActivity;
import com.torvetec.module.photoedit.filter.FilterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Job 5: the photo-edit main page as the home card opens it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void showsPictureOpensFilterTakesCropAndStickerResultsAndSaves() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("key_input_image", PhotoEditSupport.photo(1)).putExtra("key_from", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ImageView image = main.findViewById(R.id.main_img);
        waitUntil(() -> image.getDrawable() != null);

        main.findViewById(R.id.main_catalog_filter).performClick();
        Intent filter = shadowOf(main).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
        // The -1 default means a missing filterActivity_key_from fails against the passed key_from
        // of 1, instead of matching by chance.
        assertEquals(intent.getIntExtra("key_from", 0), filter.getIntExtra("filterActivity_key_from", -1));

        // The crop page's answer replaces the picture with its square, the sticker page's with one with the sticker in its middle
        takeEdit(main, R.id.main_catalog_crop, CropActivity.class);
        // This polls rather than checking once. Equal width and height is the only sign it uses
        // that the crop answer has replaced the shown picture.
        waitUntil(() -> {
            // The cast assumes main_img holds a BitmapDrawable; any other drawable throws
            // ClassCastException inside the wait.
            BitmapDrawable shown = (BitmapDrawable) image.getDrawable();
            return shown != null && shown.getBitmap().getWidth() == shown.getBitmap().getHeight();
        });
        takeEdit(main, R.id.main_catalog_emoji, EmojiActivity.class);
        waitUntil(() -> {
            BitmapDrawable shown = (BitmapDrawable) image.getDrawable();
            Bitmap bitmap = shown == null ? null : shown.getBitmap();
            // Only the centre pixel is read, and integer division picks it: a 301 by 201 bitmap
            // gives pixel (150, 100). A blue channel under 80 there counts as the sticker having
            // landed in the middle.
            return bitmap != null && Color.blue(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2)) < 80;
        });

        clickText(main, main.getString(R.string.edit_save));
        // The name is kept in a one-element array because the lambda can only capture an
        // effectively final variable. Each poll takes the next started intent off the queue, and
        // one without a component leaves the last name in place. This drains earlier launches
        // until SaveActivity shows up.
        String[] opened = new String[1];
        waitUntil(() -> {
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                opened[0] = next.getComponent().getClassName();
            }
            return SaveActivity.class.getName().equals(opened[0]);
        });
    }

    @Test
    public void aPhotoUnderTheMinSizeOpensNoEditor() throws Exception {
        // A 90 by 90 grey JPEG is the input that the filter entry must refuse.
        Bitmap small = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
        small.eraseColor(Color.GRAY);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("key_input_image", PhotoEditSupport.jpeg(small, "small")).putExtra("key_from", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ImageView image = main.findViewById(R.id.main_img);
        waitUntil(() -> image.getDrawable() != null);

        main.findViewById(R.id.main_catalog_filter).performClick();
        assertEquals(main.getString(R.string.this_image_is_under_the_min_size), ShadowToast.getTextOfLatestToast());
        // After the toast nothing may have been started, so the refusal must happen before any
        // page is launched.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aPhotoUnreadableUntilStorageIsGrantedIsReadOnTheGrant() throws Exception {
        // The photo can't be read before the storage permission is granted
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Uri photo = PhotoEditSupport.photo(1);
        File file = new File(photo.getPath());
        File hidden = new File(file.getPath() + ".hidden");
        // Renaming the file away makes the Uri unreadable until the grant. The rename back must
        // come before onRequestPermissionsResult, or the read on the grant would fail as well.
        file.renameTo(hidden);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("key_input_image", photo).putExtra("key_from", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        hidden.renameTo(file);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric records permission requests but does not answer them. The test calls
        // onRequestPermissionsResult itself, with the recorded request code and permissions, so
        // MainActivity matches it to its own request.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The grant must lead to reading the picture, not to closing the page.
        assertFalse(main.isFinishing());
        ImageView image = main.findViewById(R.id.main_img);
        waitUntil(() -> image.getDrawable() != null);
    }

    /** Opens an editor from the menu as MainActivity does (request 626), taps its OK and hands its answer back. */
    private static void takeEdit(MainActivity main, int menu, Class<? extends CropActivity> page) throws Exception {
        main.findViewById(menu).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The editor is built from the very intent MainActivity sent, so it sees the extras that
        // MainActivity put in. Because the bound is a CropActivity subclass, EmojiActivity can be
        // passed here too.
        CropActivity editor = Robolectric.buildActivity(page, request.intent).setup().get();
        clickText(editor, editor.getString(android.R.string.ok));
        // The result code and data are read only once the editor is finishing, after its OK tap
        // has set them.
        waitUntil(editor::isFinishing);
        // receiveResult matches the intent to MainActivity's pending request and calls its
        // onActivityResult with the editor's code and data.
        shadowOf(main).receiveResult(request.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }
}

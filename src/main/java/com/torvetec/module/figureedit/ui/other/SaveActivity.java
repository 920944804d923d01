/*
 * The page is opened by an editor through start(), which passes the picture URI in the intent
 * extras, and reads that URI back to show it. It immediately launches one background job that
 * decodes the URI and passes the bitmap to BitmapSaver.saveToGallery. The status text reports the
 * job's outcome, and the job is disposed together with the page.
 */
package com.torvetec.module.figureedit.ui.other;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvetec.module.common.util.BitmapSaver;
import com.torvetec.module.common.util.ShareUtil;
import com.torvetec.module.figureedit.R;
import com.torvetec.module.framework.image.ImageLoader;

import java.io.InputStream;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The save/share page of the editors: it copies the finished picture into the gallery, offers to
 * share it, and "done" returns RESULT_OK so the editor that opened it closes too. Back returns to
 * the editor.
 */
public class SaveActivity extends AppCompatActivity {

    private Uri imageUri;
    private Disposable saving;

    /**
     * The URI travels under the key that onCreate reads, and requestCode comes back to the
     * caller's onActivityResult along with the result code.
     */
    public static void start(Activity activity, Uri uri, int requestCode) {
        Intent intent = new Intent(activity, SaveActivity.class);
        intent.putExtra("key_input_image", uri);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageUri = getIntent().getParcelableExtra("key_input_image");
        // Without a URI there is nothing to show or save, so the page closes before inflating its
        // layout, and saving stays null.
        if (imageUri == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_figure_save);
        ImageLoader.with(this).load(imageUri).into((ImageView) findViewById(R.id.iv_save_preview));
        findViewById(R.id.btn_save_share).setOnClickListener(v ->
                ShareUtil.shareImage(this, imageUri.getPath(), getString(R.string.figure_share)));
        findViewById(R.id.btn_save_done).setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
        TextView state = findViewById(R.id.tv_save_state);
        // Decoding runs on an io thread. A failed open, an undecodable stream or a failed save all
        // end in the error callback and show the failed message.
        saving = Single.fromCallable(this::decodeImage)
                .subscribeOn(Schedulers.io())
                .flatMap(bitmap -> BitmapSaver.saveToGallery(this, bitmap))
                .subscribe(uri -> state.setText(R.string.figure_saved_to_album),
                        e -> state.setText(R.string.figure_save_failed));
    }

    private Bitmap decodeImage() throws Exception {
        try (InputStream in = getContentResolver().openInputStream(imageUri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // BitmapFactory returns null rather than throwing for data it cannot decode, so this
            // line turns that case into an error for the chain.
            if (bitmap == null) {
                throw new IllegalArgumentException("not an image: " + imageUri);
            }
            return bitmap;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing the job stops its callbacks from writing into the views of a destroyed page.
        if (saving != null) {
            saving.dispose();
        }
    }
}

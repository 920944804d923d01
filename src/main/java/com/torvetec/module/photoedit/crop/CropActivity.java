/*
 * Loads the picture at the Uri passed as the Intent data, applies edit() to it and shows the
 * result in an ImageView built in code. The navigation bar's OK title writes that bitmap to a file
 * under the app files dir and returns its Uri with RESULT_OK. initViews relies on the Uri that
 * initData stored. Subclasses override only edit() and reuse the load, display and save steps.
 */
package com.torvetec.module.photoedit.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.torvetec.module.common.base.activity.CommonActivity;
import com.torvetec.module.common.base.activity.INavigationBar;
import com.torvetec.module.common.base.navigation.NavigationBarController;
import com.torvetec.module.common.util.BitmapSaver;
import com.torvetec.module.framework.base.presenter.IBasePresenter;

import java.io.InputStream;

/**
 * Crop screen: shows the picture cut to the centred square; OK saves it and returns its Uri
 * (RESULT_OK) to the caller.
 */
public class CropActivity extends CommonActivity<IBasePresenter> {
    private static final String TAG = "CropActivity";

    private Uri imageUri;
    private ImageView imageView;
    private Bitmap edited;

    /**
     * fromType travels as the "key_from" extra, which this class does not read back; the result
     * reaches the caller's onActivityResult under requestCode.
     */
    public static void start(Activity activity, Uri uri, int fromType, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CropActivity.class)
                .setData(uri).putExtra("key_from", fromType), requestCode);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        imageUri = getIntent().getData();
    }

    @Override
    public IBasePresenter providePresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initViews() {
        imageView = new ImageView(this);
        setContentView(imageView);
        // Any failure closes the screen without setting a result, so the caller gets
        // RESULT_CANCELED. This includes an unreadable Uri, or a null bitmap from decodeStream
        // that makes edit() throw.
        try (InputStream in = getContentResolver().openInputStream(imageUri)) {
            edited = edit(BitmapFactory.decodeStream(in));
            imageView.setImageBitmap(edited);
        } catch (Exception e) {
            Log.e(TAG, "initViews: ", e);
            finish();
        }
    }

    /**
     * The edit this screen makes: the largest centred square.
     */
    protected Bitmap edit(Bitmap source) {
        // Example: 1200x800 gives side 800 and offsets x 200, y 0, keeping the middle 800x800. Odd
        // differences round down, so 801x800 starts at x 0.
        int side = Math.min(source.getWidth(), source.getHeight());
        return Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
    }

    @Override
    public NavigationBarStyle getNavigationBarStyle() {
        return INavigationBar.NavigationBarStyle.NORMAL;
    }

    @Override
    public void initNavigationBar(NavigationBarController controller) {
        controller.getLeftButton().setOnClickListener(v -> finish());
        controller.setRightTitle(getString(android.R.string.ok));
        controller.getRightTitle().setOnClickListener(v -> save());
    }

    private void save() {
        // Each save gets a new name from the current time, so repeated saves do not overwrite each
        // other; on error the screen stays open and only logs.
        BitmapSaver.save(this, getFilesDir() + "/crop", "edit_" + System.currentTimeMillis(), edited)
                .subscribe(uri -> {
                    setResult(RESULT_OK, new Intent().setData(uri));
                    finish();
                }, e -> Log.e(TAG, "save: ", e));
    }
}

package com.torvetec.module.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Writes a bitmap as a JPEG file on the io scheduler; the Uri of the file arrives on the main
 * thread.
 */
public class BitmapSaver {

    /** Saves to dir/name.jpg (dir is created when missing). */
    public static Single<Uri> save(Context context, String dir, String name, Bitmap bitmap) {
        return Single.fromCallable(() -> write(new File(dir, name + ".jpg"), bitmap))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** Saves into the public Pictures folder and tells the media scanner, so the gallery shows it. */
    public static Single<Uri> saveToGallery(Context context, Bitmap bitmap) {
        final Context appContext = context.getApplicationContext();
        return Single.fromCallable(() -> {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            Uri uri = write(new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg"), bitmap);
            MediaScannerConnection.scanFile(appContext, new String[]{uri.getPath()}, new String[]{"image/jpeg"}, null);
            return uri;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private static Uri write(File file, Bitmap bitmap) throws IOException {
        File dir = file.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                throw new IOException("cannot encode " + file);
            }
        }
        return Uri.fromFile(file);
    }
}

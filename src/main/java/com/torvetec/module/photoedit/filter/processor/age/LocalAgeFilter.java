/*
 * Applies the age effect inside a Glide transformation, using an injected AgeFaceService for
 * upload and URL retrieval. apply scales the source, requires exactly one local face, and reuses
 * or performs the upload keyed by the cache key. detectAndFilter then subscribes to the service's
 * URL stream, starts a Glide load on the main thread and parks the calling thread. The Glide
 * target or the error handler unparks it, and the loaded bitmap, or the source when none arrived,
 * becomes the result.
 */
package com.torvetec.module.photoedit.filter.processor.age;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.torvetec.module.common.event.EventManager;
import com.torvetec.module.common.util.toast.ToastUtil;
import com.torvetec.module.framework.image.ImageLoader;
import com.torvetec.module.photoedit.R;
import com.torvetec.module.photoedit.face.FaceDetector;
import com.torvetec.module.photoedit.filter.processor.FilterProcessor;
import com.torvetec.module.photoedit.filter.processor.FilterTransformation;
import com.torvetec.module.photoedit.filter.processor.OriginalFilterProcessor;
import com.torvetec.module.photoedit.filter.processor.bean.S3InfoBean;
import com.torvetec.module.photoedit.filter.processor.event.FilterFailedEvent;
import com.torvetec.module.photoedit.filter.processor.exception.FaceRecognizeException;
import com.torvetec.module.photoedit.filter.processor.exception.MultipleFaceException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

public class LocalAgeFilter extends FilterProcessor {
    private Context context;
    /**
     * Cache key under which the service records and looks up the upload.
     */
    private String key;
    private int age;
    private FilterProcessor fallbackFilter;
    private AgeFaceService faceService;
    /**
     * Only its emptiness is read, by getDisplayName.
     */
    private List<String> detectedUrls = new ArrayList<>();
    private StringBuilder keyBuilder = new StringBuilder();

    public LocalAgeFilter(Context context, int id, String name, int age, String iconUri, String cacheKey, int level, AgeFaceService faceService) {
        // Passes no fallback filter, so loadImage will use a new OriginalFilterProcessor.
        this(context, id, name, age, iconUri, cacheKey, level, faceService, null);
    }

    public LocalAgeFilter(Context context, int id, String name, int age, String iconUri, String cacheKey, int level, AgeFaceService faceService, FilterProcessor fallbackFilter) {
        super(id, name, level, Uri.parse(iconUri));
        this.context = context;
        this.age = age;
        this.key = cacheKey;
        this.faceService = faceService;
        this.fallbackFilter = fallbackFilter;
    }

    @Override
    public String getDisplayName() {
        keyBuilder.setLength(0);
        keyBuilder.append(getName()).append(age);
        
        // Before any URL is loaded the current millis are appended: Old70 followed by the time,
        // then plain Old70. setLength(0) above discards the previous build.
        if (detectedUrls.isEmpty()) {
            keyBuilder.append(System.currentTimeMillis());
        }
        return keyBuilder.toString();
    }

    @Override
    public Bitmap apply(final BitmapPool bitmapPool, final Bitmap source) {
        if (age == 0 || faceService == null) return source;

        // Face counting and upload use the scaled copy, while every failure path returns the
        // untouched source.
        Bitmap scaledBitmap = FaceDetector.prepareBitmap(bitmapPool, source);
        
        int faceCount = FaceDetector.countFaces(scaledBitmap);
        if (faceCount == 0) {
            showMessageAsync(context.getString(R.string.face_recognize_failed));
            return source;
        } else if (faceCount > 1) {
            showMessageAsync(context.getString(R.string.age_too_much_face));
            return source;
        }

        S3InfoBean bean;
        // When the service already holds an upload for the key, the upload is skipped and its
        // stored bean is reused.
        if (faceService.isUploaded(key)) {
            bean = faceService.getUploadInfo(key);
        } else {
            bean = new S3InfoBean();
            int uploadResult = faceService.uploadToOss(key, scaledBitmap, bean);
            // -2 shows the network toast, -1 and 1 return the source silently, and any other value
            // goes on to the report.
            if (uploadResult == -2) {
                showMessageAsync(context.getString(R.string.age_network_error));
                return source;
            } else if (uploadResult == -1 || uploadResult == 1) {
                return source;
            }
        }

        return detectAndFilter(source, bean);
    }

    private Bitmap detectAndFilter(final Bitmap source, S3InfoBean bean) {
        final Observable<String> urlObs = faceService.transform(age, bean);
        // A null stream returns the source without parking.
        if (urlObs == null) return source;
        // One-slot array so the later main-thread Glide callback can hand back the bitmap, since
        // captured locals must be effectively final.
        final Bitmap[] resultBitmap = new Bitmap[1];
        // The thread running apply, captured so the callbacks can unpark it.
        final Thread current = Thread.currentThread();
        // Glide's into() must run on the main thread.
        urlObs.observeOn(AndroidSchedulers.mainThread()).map(new Function<String, Boolean>() {
            @Override
            public Boolean apply(String url) throws Exception {
                return loadImage(resultBitmap, current, url);
            }
        }).subscribe(LocalAgeFilter::logResult, throwable -> handleError(current, throwable));

        // An unpark that comes before park leaves a permit, so park returns at once. park can also
        // return without any unpark; a still-null slot then yields the source.
        LockSupport.park();
        return resultBitmap[0] != null ? resultBitmap[0] : source;
    }

    /**
     * Runs on the main thread for each emitted URL. The load asks for the original size (Glide's
     * SIZE_ORIGINAL is Integer.MIN_VALUE) and applies fallbackFilter or a new
     * OriginalFilterProcessor. It returns true at once, while the result travels through the
     * target.
     */
    private Boolean loadImage(final Bitmap[] resultBitmap, final Thread parkedThread, final String url) throws Exception {
        detectedUrls.add(url);
        FilterProcessor loadFilter = fallbackFilter == null ? new OriginalFilterProcessor(context) : fallbackFilter;

        ImageLoader.with(context).asBitmap().load(url).override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .dontAnimate()
                .transform(new FilterTransformation(loadFilter))
                .into(new BitmapImageViewTarget(new ImageView(context)) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        super.onResourceReady(resource, glideAnimation);
                        // The slot is filled before the unpark, so apply finds the bitmap once
                        // resumed.
                        resultBitmap[0] = resource;
                        LockSupport.unpark(parkedThread);
                    }

                    @Override
                    public void onLoadFailed(Drawable placeholder) {
                        super.onLoadFailed(placeholder);
                        // A failed load unparks with the slot still null, which gives the source.
                        LockSupport.unpark(parkedThread);
                    }
                });
        return true;
    }

    /**
     * Empty onNext consumer; the outcome arrives through the Glide target instead.
     */
    private static void logResult(Boolean result) throws Exception {
    }

    /**
     * Stream errors choose the toast by exception type, post FilterFailedEvent and then unpark, so
     * apply returns the source.
     */
    private void handleError(Thread parkedThread, Throwable throwable) throws Exception {
        if (throwable instanceof FaceRecognizeException) {
            showMessageAsync(context.getString(R.string.face_recognize_failed));
        }  else if (throwable instanceof MultipleFaceException) {
            showMessageAsync(context.getString(R.string.age_too_much_face));
        }else {
            showMessageAsync(context.getString(R.string.filter_process_failed));
        }

        EventManager.getInstance().post(new FilterFailedEvent());
        LockSupport.unpark(parkedThread);
    }

    private void showMessageAsync(final String msg) {
        // Posts the toast to the main thread through a one-item Single; the emitted 0 is passed to
        // showToast unused.
        Single.just(0).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer s) throws Exception {
                showToast(msg, s);
            }
        });
    }

    private void showToast(String msg, Integer result) throws Exception {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.toast_age, null);
        ((ImageView) view.findViewById(R.id.iv_label)).setImageResource(R.drawable.icon_toast_faceok2);
        ((TextView) view.findViewById(R.id.tv_toast)).setText(msg);
        ToastUtil.show(view, Gravity.BOTTOM, 2000);
    }

    public int getAge() {
        return age;
    }

    /**
     * Holds no resources to release.
     */
    @Override
    public void release() {

    }
}

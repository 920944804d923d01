/*
 * Turns a photo into a sketch through a remote service while blocking the calling thread. apply
 * scales the source with FaceDetector and requires exactly one face. It then makes sure the image
 * is uploaded, sending the scaled bitmap when the repository has no record of imagePath, and
 * processBitmap asks SketchRepository for the result URL. That URL is loaded with Glide on the
 * main thread through a FilterTransformation wrapping a fallback processor, while the worker
 * thread parks until the load finishes or the chain errors. Early exits return the untouched
 * source, and messages are shown as custom toasts posted to the main thread.
 */
package com.torvetec.module.photoedit.filter.processor.sketch;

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
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

/**
 * 人脸素描滤镜的Processor
 */
public class FaceSketchProcessor extends FilterProcessor {
    private String imagePath;
    private Context context;
    private SketchRepository sketchRepository;
    private FilterProcessor fallbackProcessor;

    /**
     * Keys of the sketch results received so far; getDisplayName checks only whether this list is
     * empty.
     */
    private List<String> generatedKeys = new ArrayList<>();
    private StringBuilder keyBuilder = new StringBuilder();

    public FaceSketchProcessor(Context context, int id, String name, String iconUri, String imagePath, int level, SketchRepository sketchRepository) {
        this(context, id, name, iconUri, imagePath, level, sketchRepository, null);
    }

    public FaceSketchProcessor(Context context, int id, String name, String iconUri, String imagePath, int level,
                               SketchRepository sketchRepository, FilterProcessor fallback) {
        super(id, name, level, Uri.parse(iconUri));
        this.context = context;
        this.imagePath = imagePath;
        this.sketchRepository = sketchRepository;
        this.fallbackProcessor = fallback;
    }

    @Override
    public String getDisplayName() {
        // The builder is shared, so it is rebuilt from scratch on each call.
        keyBuilder.setLength(0);
        keyBuilder.append(getName());
        if (generatedKeys.isEmpty()) {
            // Until a result arrives, the current time is appended; name "Sketch" at 1000 ms gives
            // "Sketch1000", so each call differs, and afterwards the plain name is returned.
            keyBuilder.append(System.currentTimeMillis());
        }
        return keyBuilder.toString();
    }

    @Override
    public Bitmap apply(BitmapPool bitmapPool, Bitmap source) {

        // Without a repository this filter returns the source unchanged.
        if (sketchRepository == null) {
            return source;
        }

        // The same scaled copy is both counted for faces and uploaded, so the server receives the
        // image that passed the count.
        Bitmap scaled = FaceDetector.prepareBitmap(bitmapPool, source);
        // 在处理之前判断人脸个数
        int count = FaceDetector.countFaces(scaled);
        if (count == 0) {
            //人脸识别失败
            showToast(context.getString(R.string.face_recognize_failed));
            return source;
        }

        if (count > 1) {
            // 太多人脸
            showToast(context.getString(R.string.age_too_much_face));
            return source;
        }

        S3InfoBean info;
        // imagePath is the upload key; when an upload already exists, its stored S3 info is reused
        // instead of sending the image again.
        if (!sketchRepository.existsOnS3(imagePath)) {
            info = new S3InfoBean();
            int result = sketchRepository.uploadToOss(imagePath, scaled, info);
            // As read here, -2 shows a network toast, -1 and 1 return the source silently, and any
            // other value, such as 0, goes on to the sketch request.
            if (result == -2) {
                showToast(context.getString(R.string.age_network_error));
                return source;
            } else if (result == -1) {
                return source;
            } else if (result == 1) {
                return source;
            }    // 其他都继续执行
        } else {
            info = sketchRepository.getS3Info(imagePath);
        }

        return processBitmap(source, info);
    }

    private Bitmap processBitmap(Bitmap source, S3InfoBean info) {
        Observable<String> observable = sketchRepository.generateSketch(info);
        if (observable == null) {
            return source;
        }
        // The worker thread is captured so that the main-thread callbacks can unpark it.
        Thread thread = Thread.currentThread();
        // A one-element array lets the callbacks hand the bitmap back, since lambdas capture only
        // effectively final locals; it starts as source, so a failed load yields the original.
        Bitmap[] result = new Bitmap[1];
        result[0] = source; // 初始化是源图像
        // 结果图片加载完成或失败后唤醒当前线程
        // Glide's into() must run on the main thread.
        observable.observeOn(AndroidSchedulers.mainThread()).map(key -> {
            generatedKeys.add(key);
            // When no fallback was given, a new OriginalFilterProcessor is made for each result.
            FilterProcessor fallback = fallbackProcessor != null ? fallbackProcessor : new OriginalFilterProcessor(context);
            // Integer.MIN_VALUE is Glide's original-size marker, so the result is loaded at full
            // size before the transformation runs.
            ImageLoader.with(context).asBitmap()
                    .load(key).override(Integer.MIN_VALUE, Integer.MIN_VALUE).dontAnimate()
                    .transform(new FilterTransformation(fallback))
                    .into(new BitmapImageViewTarget(new ImageView(context)) {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            super.onResourceReady(resource, transition);
                            result[0] = resource;
                            LockSupport.unpark(thread);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            // error
                            LockSupport.unpark(thread);
                        }
                    });
            // The returned true only feeds onSketchDone; the bitmap itself comes back through the
            // Glide callbacks.
            return true;
        }).subscribe(FaceSketchProcessor::onSketchDone, error -> {
            if (error instanceof FaceRecognizeException) {
                // 人脸识别失败
                showToast(context.getString(R.string.face_recognize_failed));
            } else if (error instanceof MultipleFaceException) {
                // 人脸过多
                showToast(context.getString(R.string.age_too_much_face));
            } else {
                showToast(context.getString(R.string.filter_process_failed));
            }
            // Failures are also posted as FilterFailedEvent through EventManager, after the toast
            // is queued.
            EventManager.getInstance().post(new FilterFailedEvent());
            LockSupport.unpark(thread);
        });
        // Blocks the caller until one of the three callbacks unparks it. Those callbacks need the
        // main thread, so apply must run on a worker thread.
        LockSupport.park();
        // If onResourceReady delivered null, the source is returned instead.
        return result[0] != null ? result[0] : source;
    }

    private void showToast(String message) {
        // Single.just is used only to hop to the main thread, so the toast view can be inflated
        // there from any worker thread.
        Single.just(0).observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
            View customView = LayoutInflater.from(context).inflate(R.layout.toast_age, null);
            ((ImageView)customView.findViewById(R.id.iv_label)).setImageResource(R.drawable.icon_toast_faceok2);
            ((TextView)customView.findViewById(R.id.tv_toast)).setText(message);
            // The toast is shown at the bottom, with 2000 passed to ToastUtil as its duration.
            ToastUtil.show(customView, Gravity.BOTTOM, 2000);
        });
    }

    private static void onSketchDone(Boolean result) throws Exception {
        // 结果无需处理
    }

    @Override
    public void release() {

    }
}

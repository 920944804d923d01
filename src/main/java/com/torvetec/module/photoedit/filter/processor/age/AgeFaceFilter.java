/*
 * Replaces a photo with an aged version from a remote service, inside a Glide transformation, by
 * blocking the transforming thread through two remote stages. apply counts faces locally first.
 * Unless a bean is already cached for the age, it then scales, saves and uploads the bitmap on an
 * io thread and waits. Next it asks the report client for the aged image URL, loads that URL with
 * Glide and waits again. Both waits share lock and signalled, and every callback path ends in
 * signalResult so apply can resume.
 */
package com.torvetec.module.photoedit.filter.processor.age;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnenor.ad.utils.LogUtils;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.torvetec.module.common.event.EventManager;
import com.torvetec.module.common.oss.OssStorage;
import com.torvetec.module.common.storage.StoragePaths;
import com.torvetec.module.common.util.BitmapUtils;
import com.torvetec.module.common.util.NetworkUtils;
import com.torvetec.module.common.util.toast.ToastUtil;
import com.torvetec.module.framework.image.ImageLoader;
import com.torvetec.module.photoedit.R;
import com.torvetec.module.photoedit.face.FaceDetectManager;
import com.torvetec.module.photoedit.face.FaceDetector;
import com.torvetec.module.photoedit.filter.processor.FilterProcessor;
import com.torvetec.module.photoedit.filter.processor.FilterTransformation;
import com.torvetec.module.photoedit.filter.processor.OriginalFilterProcessor;
import com.torvetec.module.photoedit.filter.processor.bean.S3InfoBean;
import com.torvetec.module.photoedit.filter.processor.event.FilterFailedEvent;
import com.torvetec.module.photoedit.filter.processor.exception.FaceRecognizeException;
import com.torvetec.module.photoedit.filter.processor.exception.MultipleFaceException;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 年龄滤镜图片处理：
 * 1、人脸检测，检测图片是否包含人脸，且是否存在多张人脸
 * 2、上传图片到云存储，获取key和etag，生成变老报告链接
 * 3、通过上面的链接，使用Glide加载变老后的图片进行显示
 */
@Deprecated
public class AgeFaceFilter extends FilterProcessor {

    private static final String TAG = "AgeFilter";
    private int age;
    /**
     * Preferred filter for the downloaded image; when null, loadImage uses fallbackFilter and then
     * a new OriginalFilterProcessor.
     */
    private FilterProcessor filter;
    private AgeReportClient reportClient;

    private Context context;
    private String filePath;
    private FilterProcessor fallbackFilter;
    /**
     * URLs handed to loadImage; once this list is non-empty, getDisplayName stops appending the
     * time.
     */
    private List<String> imageUrls = new ArrayList<>();
    /**
     * Object key of the last upload, copied into the bean by apply when the report client already
     * holds a bean for the age.
     */
    private String key;
    /**
     * Single monitor shared by awaitResult and signalResult. apply blocks on it until an upload
     * callback, an image-load callback or an error handler calls signalResult.
     */
    private Object lock = new Object();
    /**
     * Set by signalResult and cleared by awaitResult under the lock, so a signal sent before the
     * wait starts is not lost.
     */
    private boolean signalled;

    @Override
    public String getDisplayName() {
        // Until a URL has been loaded, the name carries the current millis, so it differs between
        // calls: name Old and age 60 give Old60 followed by the time, and plain Old60 afterwards.
        if (imageUrls.isEmpty()) {
            return getName() + age + System.currentTimeMillis();
        }
        return getName() + age;
    }

    /**
     * Runs on the calling thread and blocks it, once for the upload when no bean is cached and
     * once for the aged image. The input bitmap comes back unchanged for age 0, no report client, zero
     * or several faces, or no delivered result.
     */
    @Override
    public Bitmap apply(final BitmapPool pool, final Bitmap bitmap) {
        LogUtils.debug(TAG, "Glide transform");
        int faceCount;
        if (age != 0 && reportClient != null) {
            // 人脸检测，是否存在
            faceCount = FaceDetectManager.getInstance().detectFaceCount(bitmap);
            // Zero or several local detections end the filter with a toast, before anything is
            // uploaded or requested.
            if (faceCount == 0) {
                showMessageAsync(context.getString(R.string.face_recognize_failed));
                return bitmap;
            }
            if (faceCount > 1) {
                showMessageAsync(context.getString(R.string.age_too_much_face));
                return bitmap;
            }

            // 2、未缓存时先上传图片
            final List resultMap = new ArrayList();
            // resultMap receives the Glide bitmap from loadImage's target, and apply returns its
            // first element. The bean gets its size and tag in scaleBitmap and its key and ETag in
            // the upload callback.
            final S3InfoBean bean = new S3InfoBean();
            if (!reportClient.hasBean(age)) {
                // If any step fails or the upload does not succeed, the bean keeps no key, so
                // getReport below returns null and the input comes back.
                Observable.just(bitmap)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    // 缩放后的图，保存并上传到云存储
                    .map((entry) -> scaleBitmap(bitmap, bean, pool, entry))
                    .map((file) -> AgeFaceFilter.this.saveBitmap(file))
                    .subscribe((file) -> AgeFaceFilter.this.uploadImage(bean, file),
                            (e) -> AgeFaceFilter.this.signalResult());

                // Resumes when uploadImage signals (no network, no saved file, upload success or
                // upload failure) or when scaling, saving or uploadImage throws.
                awaitResult();
            } else {
                // Because hasBean was true, getReport sends the bean it cached for this age in
                // place of this one.
                bean.setKey(AgeFaceFilter.this.key);
            }
            // 3、获取变老图片的url链接
            Observable observable = reportClient.getReport(bean, this.age);
            // A null observable, meaning the bean has no key, skips the second wait.
            if (observable != null) {
                // onNext only shows that the Glide load was started; on success the bitmap arrives
                // later through loadImage's target, and that target is what signals.
                observable.map((Function<String, Boolean>) (urlEntry) -> AgeFaceFilter.this.loadImage(resultMap, urlEntry))
                        .subscribe(new Observer() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                LogUtils.debug("AgeFilter", "变老图片onSubscribe:");
                            }

                            public void logResult(Boolean result){
                                LogUtils.debug("AgeFilter", "变老图片onNext:" + result);
                            }

                            @Override
                            public void onNext(Object result) {
                                logResult((Boolean) result);
                            }

                            @Override
                            public void onError(Throwable e) {
                                LogUtils.debug("AgeFilter", "变老图片onRrror:" + e.getMessage());
                                // FaceRecognizeException comes from a reply without a usable face,
                                // and MultipleFaceException from a face count other than one; any
                                // other error gets the generic failure text.
                                if (e instanceof FaceRecognizeException) {
                                    showMessageAsync(AgeFaceFilter.this.context.getString(R.string.face_recognize_failed));
                                } else if (e instanceof MultipleFaceException) {
                                    showMessageAsync(AgeFaceFilter.this.context.getString(R.string.age_too_much_face));
                                } else {
                                    showMessageAsync(AgeFaceFilter.this.context.getString(R.string.filter_process_failed));
                                }

                                EventManager.getInstance().post(new FilterFailedEvent());
                                signalResult();
                            }

                            @Override
                            public void onComplete() {
                                LogUtils.debug("AgeFilter", "变老图片onComplete:");
                            }
                        });
                awaitResult();
            }

            // The list stays empty after a failed load or an error, so the input bitmap is the
            // result.
            if (!resultMap.isEmpty()) {
                return (Bitmap) resultMap.get(0);
            }
        }


        return bitmap;
    }

    private static Bitmap scaleBitmap(Bitmap bitmap, final S3InfoBean bean, BitmapPool pool, Bitmap entry) throws Exception {
        // 上传前将原始图缩放，使短边约为800，缩放比例不小于0.5
        float suggestedScale = 800.0f / Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Example: a 2000×3000 source gives 800/2000 = 0.4, raised to 0.5, so the bean records
        // 1000×1500. A 400×600 source gives 2.0 and is enlarged to 800×1200, since there is no
        // upper bound.
        float scale = suggestedScale < 0.5f ? 0.5f : suggestedScale;
        LogUtils.info(TAG, "源文件height=" + bitmap.getHeight());
        LogUtils.info(TAG, "源文件Width=" + bitmap.getWidth());
        LogUtils.info(TAG, "scale=" + scale);

        bean.setImage_width((int) (bitmap.getWidth() * scale));
        bean.setImage_height((int) (bitmap.getHeight() * scale));
        bean.setClound_tag(2);

        return FaceDetector.scaleBitmap(pool, bitmap, scale);
    }

    private File saveBitmap(Bitmap entry) throws Exception {
        // The name is filePath from its last separator on, plus .jpg: /a/b/photo.png becomes
        // obbDir/oldTmpDir/photo.png.jpg. A path with no separator makes substring(-1) throw, and
        // that error reaches apply's error consumer.
        File file = new File(StoragePaths.obbDir + File.separator + StoragePaths.oldTmpDir + filePath.substring(filePath.lastIndexOf(File.separator)) + ".jpg");
        BitmapUtils.saveBitmap(entry, file.getPath());
        return file;
    }

    /**
     * The offline branch, the missing-file branch and both upload callbacks call signalResult to
     * release the thread waiting in apply.
     */
    private void uploadImage(final S3InfoBean bean, File file) throws Exception {
        if (!NetworkUtils.isNetWorkAvailable(this.context)) {
            showMessageAsync(this.context.getString(R.string.age_network_error));
            this.signalResult();
        } else {
            // An absent or empty file ends without a message, and apply then finds no key.
            if (file != null && file.exists() && file.length() > 0L) {
                OssStorage.getInstance(this.context).doesObjectExist("image/face/20200317/8decae9fb7163d5d/1584412482419bm9W0MI.jpg");
                // The key is stored on the instance so onSuccess can copy it into the bean and a
                // later apply with a cached bean can reuse it.
                this.key = FaceDetector.createFileKey("face");
                // 上传到云存储
                OssStorage.getInstance(this.context).uploadFile(this.key, file.getAbsolutePath(), new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        // Key and ETag are set before signalResult; the lock hand-off makes them
                        // visible to apply when it wakes.
                        bean.setKey(AgeFaceFilter.this.key);
                        bean.setEtag(result.getETag());
                        signalResult();

                        OssStorage.getInstance(context).doesObjectExist(AgeFaceFilter.this.key);
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        showMessageAsync(context.getString(R.string.age_network_error));
                        signalResult();
                    }
                });
            } else {
                this.signalResult();
            }
        }
    }

    /**
     * Runs in the report observable's map for each URL. It requests the original size (Glide's
     * SIZE_ORIGINAL is Integer.MIN_VALUE), applies the chosen filter and delivers to a target
     * built on a throwaway ImageView. It returns true at once; the result reaches apply only
     * through the target's callbacks.
     */
    private Boolean loadImage(final List resultMap, final String urlEntry) throws Exception {
        imageUrls.add(urlEntry);
        FilterProcessor tempFilter = filter != null ? filter : (fallbackFilter != null ? fallbackFilter : new OriginalFilterProcessor(context));

        ImageLoader.with(context)
            .asBitmap()
            .load(urlEntry)
            .override(Integer.MIN_VALUE, Integer.MIN_VALUE).dontAnimate().transform(new FilterTransformation(tempFilter))
            .into(new BitmapImageViewTarget(new ImageView(context)) {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                    super.onResourceReady(resource, glideAnimation);
                    LogUtils.info(AgeFaceFilter.TAG, "resultMap下标=" + AgeFaceFilter.this.imageUrls.indexOf(urlEntry));
                    // The bitmap is added before the signal, so apply finds it in resultMap when
                    // it wakes.
                    resultMap.add(resource);
                    AgeFaceFilter.this.signalResult();
                }

                @Override
                public void onLoadFailed(Drawable placeholder) {
                    super.onLoadFailed(placeholder);
                    // Wakes the waiting thread with resultMap still empty.
                    AgeFaceFilter.this.signalResult();
                }
        });
        return true;
    }

    /**
     * Returns once signalResult has run, before or during the wait, and takes that signal. An
     * interrupt prints the trace, keeps the thread's interrupt status and lets apply continue
     * with whatever resultMap holds.
     */
    private void awaitResult() {
        try {
            synchronized (this.lock) {
                // The loop returns at once for a signal sent before the wait and rides out
                // spurious wake-ups. Because signalled is a flag, two signals before one wait
                // count as one.
                while (!this.signalled) {
                    this.lock.wait();
                }
                this.signalled = false;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            // After an interrupt, signalled is left as it was, so a callback that signals later
            // keeps it set and the next awaitResult returns immediately.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Called from io, OSS and Glide callback threads; notify wakes one waiter, and apply's
     * awaitResult calls are the only waits on this lock.
     */
    private void signalResult() {
        synchronized (this.lock) {
            this.signalled = true;
            this.lock.notify();
        }
    }


    /**
     * Posts the toast through a one-item Single observed on the main thread, so callers on io or
     * callback threads can use it; the emitted 0 is passed on unused.
     */
    private void showMessageAsync(final String msg) {
        Single.just(0).observeOn(AndroidSchedulers.mainThread()).subscribe((e) -> {
            showToast(msg, e);
        });
    }

    private void showToast(String msg, Integer result) throws Exception {
        View view = LayoutInflater.from(context)
            .inflate(R.layout.toast_age, null);
        ((ImageView)view.findViewById(R.id.iv_label)).setImageResource(R.drawable.icon_toast_faceok2);
        ((TextView)view.findViewById(R.id.tv_toast)).setText(msg);
        ToastUtil.show(view, Gravity.BOTTOM, 2000);
    }


    public int getAge() {
        return age;
    }

    protected AgeFaceFilter() {
        super(0, null);
    }

    /**
     * Nothing is released; the temporary JPEG and the report client's caches are left in place.
     */
    @Override
    public void release() {
    }
}

/*
 * Runs the aging filter as a chain of remote calls. A bitmap is uploaded to object storage through
 * S3Service, and the uploaded image reference goes to face detection through FaceRecognizer. The
 * detected face box, gender, age and ethnicity are then posted with a target age to the aging
 * endpoint, which answers with an image URL. Callers upload first with uploadToOss, or reuse
 * getUploadInfo when isUploaded holds, and then call transform with the filled S3InfoBean. Results
 * are cached per uploaded key and target age, and detections are cached inside FaceRecognizer, so
 * repeat calls skip network steps.
 */
package com.torvetec.module.photoedit.filter.processor.age;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.calnenor.ad.utils.LogUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvetec.module.common.base.model.remote.net.NetConfig;
import com.torvetec.module.common.base.model.remote.net.TorveTecRequestBuilder;
import com.torvetec.module.framework.base.model.remote.net.BaseHttpRequestBuilder;
import com.torvetec.module.framework.base.model.remote.net.BaseRemoteModel;
import com.torvetec.module.photoedit.R;
import com.torvetec.module.photoedit.filter.processor.bean.FaceInfoBean;
import com.torvetec.module.photoedit.filter.processor.bean.FaceRectangle;
import com.torvetec.module.photoedit.filter.processor.bean.S3InfoBean;
import com.torvetec.module.photoedit.filter.processor.exception.FaceRecognizeException;
import com.torvetec.module.photoedit.filter.processor.model.FaceRecognizer;
import com.torvetec.module.photoedit.filter.processor.model.S3Service;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class AgeFaceService extends BaseRemoteModel {

    //以上传后文件的key和目标年龄为key, 缓存对应的变老图像Url, 避免重复提交
    private HashMap<String, String> ageResultCache = new HashMap<>();

    /**
     * Both singletons must exist before any other method here runs, since their getInstance calls
     * throw IllegalStateException until init has run; init only creates them the first time.
     */
    public AgeFaceService(Context context) {
        super(context);
        S3Service.init(context);                 //确保云存储已经初始化
        FaceRecognizer.init(context);            //确保人脸识别已经初始化
    }

    public boolean isUploaded(String path) {
        return S3Service.getInstance().isFileUploaded(path);
    }

    public S3InfoBean getUploadInfo(String path) {
        return S3Service.getInstance().getUploadInfo(path);
    }

    /**
     * Returns the code from S3Service.uploadBitmap: 0 on success, -1 for bad input, -2 with no
     * network, and 1 when the upload fails; on 0 the bean carries the storage key that transform
     * needs.
     */
    public int uploadToOss(String path, Bitmap bitmap, S3InfoBean bean) {
        LogUtils.debug("AgeFilter", "上传文件到OSS : " + path);
        int resultCode = S3Service.getInstance().uploadBitmap(path, bitmap, bean);
        if (resultCode == 0) {
            LogUtils.debug("SketchFilter", "上传文件到OSS成功");
        }
        return resultCode;
    }

    /**
     * Lookup order is the result cache, then a cached face, then a fresh detection chained by
     * flatMap. Returns null instead of an Observable when bean is null or the detection request
     * can't be built, so callers must check before subscribing.
     */
    public Observable<String> transform(int age, S3InfoBean bean) {
        LogUtils.debug("AgeFilter", "执行变老滤镜处理");

        if (bean == null) return null;  //如果参数为空, 则直接返回null

        //查找有无缓存的变老结果
        String cacheKey = buildCacheKey(age, bean.getKey());
        // Example: age 70 on key face/abc.jpg looks up face/abc.jpg_age70; an entry that is null
        // or empty falls through to a new request.
        if (ageResultCache.containsKey(cacheKey)) {
            String url = ageResultCache.get(cacheKey);              //拿到url
            if (url != null && !TextUtils.isEmpty(url)) {
                LogUtils.debug("AgeFilter", "存在缓存的变老数据结果, 直接返回");
                return Observable.just(url);
            }
        }

        //获取人脸识别结果
        FaceInfoBean faceInfo = FaceRecognizer.getInstance().getCachedFace(bean);
        if (faceInfo != null) {
            LogUtils.debug("AgeFilter", "存在缓存的人脸识别结果, 执行变老滤镜程序");
            //如果有缓存的人脸识别结果, 则直接执行变老滤镜流程
            return requestAgeTransform(age, bean, faceInfo);
        } else {
            //如果没有缓存的人脸识别结果, 则需要先执行人脸识别流程
            Observable<FaceInfoBean> faceObservable = FaceRecognizer
                    .getInstance().detectFace(bean);
            if (faceObservable == null) {
                LogUtils.debug("AgeFilter", "人脸识别程序构建失败");
                return null;
            }
            // Detection results are delivered on the io scheduler, so the aging request is built
            // from there.
            return faceObservable.flatMap(detected -> transformAfterDetect(age, bean, detected));
        }
    }

    /**
     * 执行完人脸识别后处理人脸识别结果
     */
    private ObservableSource<String> transformAfterDetect(int age, S3InfoBean bean, FaceInfoBean faceInfo) throws Exception {
        if (faceInfo == null)  {
            LogUtils.debug("AgeFilter", "变老滤镜程序构建失败");
            throw new FaceRecognizeException();
        }
        return requestAgeTransform(age, bean, faceInfo);
    }

    /**
     * 请求变老滤镜处理
     */
    private Observable<String> requestAgeTransform(int age, S3InfoBean bean, FaceInfoBean faceInfo) {
        LogUtils.debug("AgeFilter", "执行变老滤镜程序");
        if (bean == null || faceInfo == null) {
            LogUtils.e("AgeFilter", "变老滤镜程序构建失败, 入参为空");
            return null;
        }

        // The body sends the uploaded image bean plus the face box, gender, original age and
        // ethnicity from detection, with age as the wanted age; the response is parsed on the io
        // scheduler.
        return request(new TorveTecRequestBuilder(context)
                .setProtocolVersion(2)
                .setHost(NetConfig.defaultHost).setPath("/api/v1/old/bigdata/report/generate")
                .setMethod(BaseHttpRequestBuilder.METHOD.POST)
                .addBody("image", bean)
                .addBody("face_rectangle", new FaceRectangle(faceInfo.getTop(), faceInfo.getLeft(), faceInfo.getWidth(), faceInfo.getHeight()))
                .addBody("gender", faceInfo.getGender())
                .addBody("age", age)
                .addBody("original_age", faceInfo.getAge())
                .addBody("ethnicity", faceInfo.getEthnicity())
                .addBody("time_limit", false))
                .observeOn(Schedulers.io())
                .map(response -> parseAgeResult(age, bean, response));
    }

    /**
     * 处理变老滤镜结果
     */
    private Object parseAgeResult(int age, S3InfoBean bean, Object response) throws Exception {
        LogUtils.debug("AgeFilter", "变老滤镜程序结果 : " + response);
        if (response != null) {
            // The raw response is taken as a JSON string; a reply without an old_report object
            // falls through to the exception below, which carries a localized message for display.
            JsonObject root = JsonParser.parseString((String) response).getAsJsonObject();
            if (root != null) {
                JsonObject oldReport = root.getAsJsonObject("old_report");
                if (oldReport != null) {
                    String imgSrc = oldReport.get("old_image_url").getAsString();
                    String cacheKey = buildCacheKey(age, bean.getKey());
                    // The URL is stored only after a successful parse, so a failed request is sent
                    // again on the next transform call.
                    ageResultCache.put(cacheKey, imgSrc);
                    return imgSrc;
                }
            }
        }
        LogUtils.e("AgeFilter", "变老滤镜程序错误 : 服务器返回空");
        throw new Exception(context.getString(R.string.age_face_detact_fail));
    }

    /**
     * Uses the storage key rather than the local path, so cached results are tied to the uploaded
     * object and not to the local file.
     */
    private String buildCacheKey(int age, String path) {
        return path + "_age" + age;
    }
}

/*
 * Wraps the remote steps of the sketch filter. Upload state and info come from the S3Service
 * singleton, and face attributes come from the FaceRecognizer singleton; the constructor
 * initialises both. generateSketch tries, in order, an in-memory result URL for the image key, a
 * cached face result, and a fresh face detection. It then posts the image info with gender and
 * ethnicity to the cartoon generation endpoint and pulls cartoon_image_url out of the JSON reply.
 * Each successful reply is stored in resultCache, so a later call for the same key returns at
 * once.
 */
package com.torvetec.module.photoedit.filter.processor.sketch;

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
import com.torvetec.module.photoedit.filter.processor.bean.CartoonBean;
import com.torvetec.module.photoedit.filter.processor.bean.FaceInfoBean;
import com.torvetec.module.photoedit.filter.processor.bean.S3InfoBean;
import com.torvetec.module.photoedit.filter.processor.model.FaceRecognizer;
import com.torvetec.module.photoedit.filter.processor.model.S3Service;
import com.torvetec.module.photoedit.filter.processor.exception.FaceRecognizeException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

/**
 * 素描滤镜的数据仓库, 负责上传图片、人脸识别与素描结果请求
 */
public class SketchRepository extends BaseRemoteModel {
    // 素描结果缓存: S3 key -> 结果url
    private HashMap<String, String> resultCache = new HashMap<>();

    public SketchRepository(Context context) {
        super(context);
        // Both singletons are initialised here, before the methods below call getInstance.
        S3Service.init(context);
        FaceRecognizer.init(context);
    }

    public boolean existsOnS3(String key) {
        return S3Service.getInstance().isFileUploaded(key);
    }

    public S3InfoBean getS3Info(String key) {
        return S3Service.getInstance().getUploadInfo(key);
    }

    public int uploadToOss(String tmpStoredKey, Bitmap bitmap, S3InfoBean s3InfoBean) {
        LogUtils.d("SketchFilter", "上传文件到OSS : " + tmpStoredKey);
        // The code from uploadBitmap is returned unchanged; only 0 is logged as success.
        int code = S3Service.getInstance().uploadBitmap(tmpStoredKey, bitmap, s3InfoBean);
        if (code == 0) {
            LogUtils.d("SketchFilter", "上传文件到OSS成功");
        }
        return code;
    }

    /**
     * 执行素描滤镜处理
     * @param info S3信息
     * @return 结果图片url的Observable, null - 无法构建
     */
    public Observable<String> generateSketch(S3InfoBean info) {
        LogUtils.d("SketchFilter", "执行素描滤镜处理");
        // A null info yields null rather than an Observable, which FaceSketchProcessor treats as
        // keeping the source.
        if (info == null) {
            return null;
        }
        // 1. 两层缓存检查
        // 如果之前有该结果，直接返回该结果url
        String key = info.getKey();
        if (resultCache.containsKey(key)) {
            String resultUrl = resultCache.get(key);
            // An empty cached URL is ignored, and the full path runs again.
            if (resultUrl != null && !TextUtils.isEmpty(resultUrl)) {
                LogUtils.d("SketchFilter", "存在缓存的素描数据结果, 直接返回");
                return Observable.just(resultUrl);
            }
        }

        // 2. 若找不到，继续执行人脸识别操作
        FaceInfoBean faceInfoBean = FaceRecognizer.getInstance().getCachedFace(info);
        if (faceInfoBean != null) {
            LogUtils.d("SketchFilter", "存在缓存的人脸识别结果, 执行素描滤镜程序");
            // requestSketch can also return null here, which callers see as a build failure.
            return requestSketch(info, faceInfoBean);  // 存在缓存的人脸识别结果
        }

        Observable<FaceInfoBean> observable = FaceRecognizer.getInstance().detectFace(info);   // 不存在缓存的人脸识别结果
        if (observable == null) {
            LogUtils.d("SketchFilter", "人脸识别程序构建失败");
            return null;
        }

        // 3. 人脸识别完成后继续请求素描结果
        return observable.flatMap(recognized ->
            runSketchRequest(info, recognized)
        );
    }

    private ObservableSource<String> runSketchRequest(S3InfoBean info, FaceInfoBean faceInfoBean) throws Exception {
        // A missing face result becomes FaceRecognizeException inside the stream, which
        // FaceSketchProcessor reports with the face-failed toast.
        if (faceInfoBean == null) {
            LogUtils.d("SketchFilter", "素描滤镜程序构建失败");
            throw new FaceRecognizeException();
        }
        return requestSketch(info, faceInfoBean);
    }

    private Observable<String> requestSketch(S3InfoBean info, FaceInfoBean faceInfoBean) {
        LogUtils.d("SketchFilter", "执行素描滤镜程序");

        if (info == null || faceInfoBean == null) {
            LogUtils.e("SketchFilter", "素描滤镜程序构建失败, 入参为空");
            return null;
        }

        // The request goes to NetConfig.defaultHost with protocol version 2. The body carries the
        // S3 info, a cartoon parameter built from the face's gender and ethnicity, and time_limit
        // false. Parsing of the reply runs on the io scheduler.
        return request(new TorveTecRequestBuilder(context)
                .setProtocolVersion(2)
                .setHost(NetConfig.defaultHost)
                .setPath("/api/v1/cartoon/report/generate")
                .setMethod(BaseHttpRequestBuilder.METHOD.POST)
                .addBody("image", info)
                .addBody("cartoon_param", new CartoonBean(1077,
                        faceInfoBean.getGender(), faceInfoBean.getEthnicity()))
                .addBody("time_limit", false)).observeOn(Schedulers.io())
                .map(o -> {
                    LogUtils.d("SketchFilter", "素描滤镜程序结果 : " + o);
                    if (o != null) {
                        // The reply must be a JSON object string; any other body makes
                        // getAsJsonObject throw, which ends the stream with that error.
                        JsonObject root = JsonParser.parseString((String) o).getAsJsonObject();
                        if (root != null) {
                            JsonObject cartoonReport = root.getAsJsonObject("cartoon_report");
                            if (cartoonReport != null) {
                                // If cartoon_report has no cartoon_image_url, get returns null and
                                // this line throws, which also ends the stream.
                                String downloadUrl = cartoonReport.get("cartoon_image_url").getAsString();
                                // The URL is cached under the same key that generateSketch checks
                                // first.
                                resultCache.put(info.getKey(), downloadUrl);
                                return downloadUrl; // sketchUrl - 生成结果地址
                            }
                        }
                    }
                    LogUtils.e("SketchFilter", "素描滤镜程序错误 : 服务器返回空");
                    // Any reply without the expected object ends the stream with this exception,
                    // which FaceSketchProcessor reports with the generic failure toast.
                    throw new Exception(context.getString(R.string.age_face_detact_fail));
                });
    }
}

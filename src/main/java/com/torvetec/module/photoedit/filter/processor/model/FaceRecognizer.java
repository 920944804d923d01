/*
 * Sends an uploaded image's storage reference to the face detection endpoint and turns the JSON
 * reply into a single FaceInfoBean. A process-wide instance is created by init with the
 * application context and fetched by getInstance. detectFace builds the request, and
 * parseFaceResult checks the face_info array and stores the result in faceCache under the image's
 * storage key. getCachedFace then lets callers such as the aging service skip detection for an
 * image already analyzed.
 */
package com.torvetec.module.photoedit.filter.processor.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.calnenor.ad.utils.LogUtils;
import com.torvetec.module.common.base.model.remote.net.NetConfig;
import com.torvetec.module.common.base.model.remote.net.TorveTecRequestBuilder;
import com.torvetec.module.framework.base.model.remote.net.BaseHttpRequestBuilder;
import com.torvetec.module.framework.base.model.remote.net.BaseRemoteModel;
import com.torvetec.module.photoedit.filter.processor.bean.FaceInfoBean;
import com.torvetec.module.photoedit.filter.processor.bean.S3InfoBean;
import com.torvetec.module.photoedit.filter.processor.exception.FaceRecognizeException;
import com.torvetec.module.photoedit.filter.processor.exception.MultipleFaceException;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaceRecognizer extends BaseRemoteModel {

    /**
     * volatile so the double-checked locking in init hands other threads a fully built instance.
     */
    private static volatile FaceRecognizer instance;

    //人脸识别结果缓存, 以上传后文件的key为key, 避免重复提交
    // Synchronized: detection writes on the io scheduler while other threads read.
    private Map<String, FaceInfoBean> faceCache = Collections.synchronizedMap(new HashMap<>());

    private FaceRecognizer(Context context) {
        super(context);
    }

    /**
     * Only the first call creates the instance; later calls, even with another context, change
     * nothing. The application context is kept, so no Activity is held for the life of the
     * process.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (FaceRecognizer.class) {
                if (instance == null) {
                    instance = new FaceRecognizer(context.getApplicationContext());
                }
            }
        }
    }

    public static FaceRecognizer getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FaceDetectModel : please invoke this method after init()");
        }
        return instance;
    }

    /**
     * Returns null for a null bean, an empty key, or a key never detected; the key is the one
     * written into the bean by a successful upload.
     */
    public FaceInfoBean getCachedFace(S3InfoBean bean) {
        if (bean != null) {
            String path = bean.getKey();
            if (!TextUtils.isEmpty(path) && faceCache.containsKey(path)) {     //如果有缓存数据,则直接返回缓存数据
                return faceCache.get(path);
            }
        }

        return null;
    }

    /**
     * Returns null rather than an error Observable when bean is null, so callers check before
     * chaining.
     */
    public Observable<FaceInfoBean> detectFace(S3InfoBean bean) {
        LogUtils.debug("FaceDetectModel", "执行人脸识别程序");

        if (bean == null) {
            LogUtils.e("FaceDetectModel", "人脸识别程序构建失败, 入参为空");
            return null;
        }

        return request(new TorveTecRequestBuilder(context)
                .setProtocolVersion(2)
                .setHost(NetConfig.defaultHost)
                .setPath("/api/v1/face/detect")
                .setMethod(BaseHttpRequestBuilder.METHOD.POST)
                .addBody("image", bean)
                .addBody("time_limit", false))
                .observeOn(Schedulers.io())
                .map(response -> parseFaceResult(bean, response));
    }

    /**
     * 处理人脸识别结果
     */
    private Object parseFaceResult(S3InfoBean bean, Object response) throws Exception {
        LogUtils.debug("FaceDetectModel", "人脸识别程序结果 : " + response);

        if (response == null) {
            LogUtils.e("FaceDetectModel", "人脸识别程序错误 : 服务器返回空");
            throw new FaceRecognizeException();
        }

        // Each failed check below throws, and the exception reaches subscribers as onError.
        JsonObject object = JsonParser.parseString((String) response).getAsJsonObject();
        if (object == null) {
            LogUtils.e("FaceDetectModel", "人脸识别程序错误 : 数据解析错误 | " + response);
            throw new FaceRecognizeException();
        }

        JsonArray array = object.getAsJsonArray("face_info");
        if (array == null) {
            LogUtils.e("FaceDetectModel", "人脸识别程序错误 : 无法解析人脸识别结果 | " + response);
            throw new FaceRecognizeException();
        }

        // TypeToken keeps the generic element type so Gson builds FaceInfoBean objects instead of
        // maps.
        Type type = new TypeToken<ArrayList<FaceInfoBean>>() {}.getType();
        List<FaceInfoBean> faceList = new Gson().fromJson(array.toString(), type);
        if (faceList == null) {
            LogUtils.e("FaceDetectModel", "人脸识别程序错误 : 未知错误 | " + response);
            throw new FaceRecognizeException();
        }

        // Exactly one face is accepted; an empty list also reaches this branch and throws
        // MultipleFaceException.
        if (faceList.size() != 1) {
            LogUtils.e("FaceDetectModel", "人脸识别程序错误 : 发现多个人脸");
            throw new MultipleFaceException();
        }

        FaceInfoBean faceInfo = faceList.get(0);
        // Only an accepted single face is cached, so failed or rejected detections are requested
        // again next time.
        faceCache.put(bean.getKey(), faceInfo);         //缓存人脸识别结果到内存中
        return faceInfo;
    }
}

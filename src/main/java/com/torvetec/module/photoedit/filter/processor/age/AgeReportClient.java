/*
 * Turns an uploaded image's key into an aged-image URL through two POST calls, face detection and
 * then report generation, caching each stage per target age. getReport chains them into one
 * Observable. It stores the bean, runs detectFace only when no face is cached, then requestReport,
 * whose parser caches the URL so that later calls for that age emit it directly. The parsers turn
 * unexpected replies into FaceRecognizeException, MultipleFaceException or a plain Exception,
 * which subscribers receive as errors.
 */
package com.torvetec.module.photoedit.filter.processor.age;

import android.text.TextUtils;

import com.calnenor.ad.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.torvetec.module.common.base.model.remote.net.NetConfig;
import com.torvetec.module.common.base.model.remote.net.TorveTecRequestBuilder;
import com.torvetec.module.framework.base.model.remote.net.BaseHttpRequestBuilder;
import com.torvetec.module.framework.base.model.remote.net.BaseRemoteModel;
import com.torvetec.module.photoedit.R;
import com.torvetec.module.photoedit.filter.processor.bean.FaceInfoBean;
import com.torvetec.module.photoedit.filter.processor.bean.FaceRectangle;
import com.torvetec.module.photoedit.filter.processor.bean.S3InfoBean;
import com.torvetec.module.photoedit.filter.processor.exception.FaceRecognizeException;
import com.torvetec.module.photoedit.filter.processor.exception.MultipleFaceException;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 实现滤镜-变老图片的接口请求过程
 */
@Deprecated
public class AgeReportClient extends BaseRemoteModel {

    /**
     * Per target age: the single detected face, the final URL and the first bean used.
     */
    private Map<Integer, FaceInfoBean> faceCache = new HashMap<>();
    private Map<Integer, String> reportUrlCache = new HashMap<>();
    private Map<Integer, S3InfoBean> beanCache = new HashMap<>();
    /**
     * Overwritten on every getReport. parseReportUrl stores the URL under the age its request was
     * made for, not under this field.
     */
    private int age;

    /**
     * Example for age 60 on an empty client: a bean with key K is stored, detection yields face F,
     * which is cached, and the report call yields URL U, which is cached. A second call for 60
     * emits U without a request. Had only the report failed, the next call would reuse F and the
     * stored bean.
     */
    public Observable<String> getReport(S3InfoBean bean, int age) {
        this.age = age;

        if (reportUrlCache.get(age) == null) {

            // A cached bean wins over the argument, so the bean first stored for an age keeps
            // being sent even after a new upload produced another key.
            if (beanCache.get(age) != null) {
                bean = beanCache.get(age);
            }

            if (bean == null || TextUtils.isEmpty(bean.getKey())) {
                return null;
            }

            // The bean is cached before any request succeeds, so hasBean turns true even if
            // detection or the report later fails.
            if (!beanCache.containsKey(age)) {
                beanCache.put(age, bean);
            }

            if (faceCache.get(age) == null) {
                final Observable<FaceInfoBean> faceObservable = this.detectFace(bean);
                if (faceObservable != null) {
                    // bean is reassigned above, so the lambda needs this final copy.
                    final S3InfoBean finalBean = bean;
                    return faceObservable.flatMap((faceInfoBean) -> {
                        if (faceInfoBean == null) {
                            throw new FaceRecognizeException();
                        }
                        // The face is cached only after detection succeeds; after a failure the
                        // next call detects again.
                        faceCache.put(age, faceInfoBean);
                        return requestReport(finalBean, faceInfoBean, age);
                    });
                }
            } else {
                return requestReport(bean, faceCache.get(age), age);
            }
        } else {
            return Observable.just(reportUrlCache.get(age));
        }
        return null;
    }

    /**
     * 是否已缓存该年龄对应的图片信息
     */
   public boolean hasBean(int age) {
        if (beanCache.get(age) == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 调用人脸识别相关接口
     */
    private Observable<FaceInfoBean> detectFace(S3InfoBean bean) {
        if (bean != null) {
            return this.request((new TorveTecRequestBuilder(this.context))
                .setProtocolVersion(2)
                .setHost(NetConfig.defaultHost)
                .setPath("/api/v1/face/detect")
                .setMethod(BaseHttpRequestBuilder.METHOD.POST)
                .addBody("image", bean)
                .addBody("time_limit", false))
                .observeOn(Schedulers.io()).map(o -> parseFaceInfo(o));
        }

        return null;
    }

    /**
     * 解析返回的人脸识别-结果
     */
    private Object parseFaceInfo(Object o) throws Exception {

        LogUtils.info("AgeFilter", "脸部识别:faceInfo=" + o);
        // A face_info array with exactly one entry yields that face. Any other size, an empty
        // array included, throws MultipleFaceException. A null reply or a missing face_info throws
        // FaceRecognizeException. A reply that is not a JSON object, or a face_info that is not an
        // array, makes Gson throw instead.
        if (o != null) {
            String result = (String) o;
            JsonObject faceResp = (new JsonParser()).parse(result).getAsJsonObject();
            if (faceResp != null) {
                Type listType = new TypeToken<ArrayList<FaceInfoBean>>() {
                }.getType();

                if (faceResp.getAsJsonArray("face_info") != null) {
                    List<FaceInfoBean> faceInfoBeans = new Gson().fromJson(faceResp.getAsJsonArray("face_info").toString(), listType);
                    if (faceInfoBeans != null) {
                        if (faceInfoBeans.size() != 1) {
                            throw new MultipleFaceException();
                        }
                        return faceInfoBeans.get(0);
                    }
                }

            }
        }
        throw new FaceRecognizeException();
    }

    /**
     * 调用变老接口
     */
    private Observable<String> requestReport(S3InfoBean bean, FaceInfoBean faceInfoBean, int age) {
        if (faceInfoBean != null) {
            // face_rectangle takes top, left, width and height in that order; age is the target,
            // while original_age is the age read from the detected face.
            return this.request((new TorveTecRequestBuilder(this.context))
                           .setProtocolVersion(2)
                                   .setHost(NetConfig.defaultHost)
                                   .setPath("/api/v1/old/bigdata/report/generate")
                                   .setMethod(BaseHttpRequestBuilder.METHOD.POST)
                                   .addBody("image", bean)
                                   .addBody("face_rectangle", new FaceRectangle(faceInfoBean.getTop(), faceInfoBean.getLeft(), faceInfoBean.getWidth(), faceInfoBean.getHeight()))
                                   .addBody("gender", faceInfoBean.getGender())
                                   .addBody("age", age)
                                   .addBody("original_age", faceInfoBean.getAge())
                                   .addBody("ethnicity", faceInfoBean.getEthnicity())
                                   .addBody("time_limit", false))
                           .observeOn(Schedulers.io())
                           .map(o -> parseReportUrl(o, age));
        }

        return null;
    }

    /**
     * 变老接口的，返回结果解析
     */
    private Object parseReportUrl(Object o, int age) throws Exception {
        // The URL is cached under the requested age, and that cached URL is what getReport emits
        // on later calls for it.
        if (o != null) {
            String result = (String) o;
            LogUtils.info("AgeFilter", "变老识别:oldReport=" + result);
            JsonObject oldResp = (new JsonParser()).parse(result).getAsJsonObject();
            // A reply without an old_report object ends in the final exception with the
            // age_face_detact_fail text. If old_report lacks old_image_url, get returns null and
            // getAsString throws a NullPointerException.
            if (oldResp != null && oldResp.getAsJsonObject("old_report") != null) {
                String reportUrl = oldResp.getAsJsonObject("old_report").get("old_image_url").getAsString();
                reportUrlCache.put(age, reportUrl);
                return reportUrl;
            }
        }

        throw new Exception(context.getString(R.string.age_face_detact_fail));
    }

    protected AgeReportClient() {
        super(null);
    }
}

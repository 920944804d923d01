/*
 * Uploads bitmaps to object storage and records, per local path, what was uploaded. uploadBitmap
 * writes the bitmap to a local file, makes a storage key and calls uploadFile. uploadFile blocks
 * the calling thread until the asynchronous OSS callback reports back. On success the bean
 * receives the key and ETag, and the path is recorded in fileEtags and uploadedInfos.
 * isFileUploaded then compares a fresh hash of the local file with the stored one, so a changed
 * file counts as not uploaded, and getUploadInfo returns the bean saved for that path.
 */
package com.torvetec.module.photoedit.filter.processor.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.calnenor.ad.utils.LogUtils;
import com.torvetec.module.common.util.NetworkUtils;
import com.torvetec.module.common.oss.OssStorage;
import com.torvetec.module.common.storage.StoragePaths;
import com.torvetec.module.framework.base.model.remote.net.BaseRemoteModel;
import com.torvetec.module.photoedit.face.FaceDetector;
import com.torvetec.module.photoedit.filter.processor.bean.S3InfoBean;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.locks.LockSupport;

/**
 * @desc 云存储模块(包括上传以及缓存访问记录等功能)
 */
public class S3Service extends BaseRemoteModel {

    private static volatile S3Service instance;
    private HashMap<String, String> fileEtags = new HashMap<>();            //map, 用于记录已上传至OSS的本地文件的校验值
    private HashMap<String, S3InfoBean> uploadedInfos = new HashMap<>();    //上传至OSS文件的信息

    private S3Service(Context context) {
        super(context);
    }

    public static void init(Context context) {
        if (instance == null) {
            synchronized (S3Service.class) {
                if (instance == null) {
                    instance = new S3Service(context.getApplicationContext());
                }
            }
        }
    }

    public static S3Service getInstance() {
        if (instance == null) {
            throw new IllegalStateException("OSSModel : please invoke this method after init()");
        }
        return instance;
    }

    /**
     * 获取文件是否上传过的标志位
     */
    public boolean isFileUploaded(String path) {
        File file = new File(path);
        if (!(file.exists() || file.isFile())) return false;

        String oldEtag = fileEtags.get(path);
        // The stored hash must equal the file's current hash; a path never uploaded has no entry
        // and gives false.
        if (oldEtag != null && TextUtils.equals(oldEtag, FaceDetector.getFileHash(file))) {
            return uploadedInfos.containsKey(path);
        } else {
            return false;
        }
    }

    /**
     * 获取已经上传到OSS的文件信息
     */
    public S3InfoBean getUploadInfo(String path) {
        // Returns null for a path never uploaded successfully; unlike isFileUploaded, it does not
        // check the file's current content.
        return uploadedInfos.get(path);
    }

    /**
     * 上传图片到OSS
     */
    public int uploadBitmap(String path, Bitmap bitmap, S3InfoBean bean) {
        // Blocks the calling thread until the upload ends. The bean is filled in place, so the
        // caller's object carries the image size and cloud tag, plus the key and ETag after a
        // successful upload.
        LogUtils.debug("OSSModel", "上传文件到OSS : " + path);
        bean.setImage_width(bitmap.getWidth());                     //设置图像的宽度信息
        bean.setImage_height(bitmap.getHeight());                   //设置图像的高度信息
        bean.setClound_tag(2);

        //将Bitmap保存为本地文件
        File file = FaceDetector.saveBitmap(bitmap, path, StoragePaths.sketchDir);
        String ossPath = FaceDetector.createFileKey("face");

        int resultCode = S3Service.uploadFile(context, ossPath, file, bean);
        if (resultCode == 0) {
            LogUtils.debug("OSSModel", "上传文件到OSS成功");
            // The hash is taken from the file at path, the same file isFileUploaded hashes later,
            // so the two values compare like for like.
            fileEtags.put(path, FaceDetector.getFileHash(new File(path)));  //记录本地文件的校验值
            uploadedInfos.put(path, bean);                                  //缓存S3信息
        }
        return resultCode;
    }

    /**
     * 上传文件到OSS
     */
    public static int uploadFile(Context context, String fileKey, File file, S3InfoBean bean) {

        // 入参为空则直接提示失败
        if (context == null || TextUtils.isEmpty(fileKey) || file == null || !file.exists()
                || file.length() <= 0 || bean == null) {
            // Bad input (null context, empty key, missing or empty file, null bean) returns -1
            // without touching the network.
            LogUtils.debug("OSSModel", "上传文件到OSS错误 : 入参异常");
            return -1;
        }

        //检测网络是否可用
        if (!NetworkUtils.isNetWorkAvailable(context)) {
            LogUtils.debug("OSSModel", "上传文件到OSS错误 : 网络错误");
            return -2;
        }

        // The current thread is captured so either callback can unpark it.
        final Thread thread = Thread.currentThread();
        // One-element arrays let the anonymous callback write values the waiting thread reads;
        // result stays 1 unless onSuccess sets it to 0.
        final int[] result = {1};
        // Set by either callback, so a wakeup before the answer parks the thread again.
        final boolean[] done = {false};

        //执行请求操作
        OssStorage.getInstance(context).uploadAsync(fileKey, file.getAbsolutePath(), new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult response) {
                // The key and ETag are written into the caller's bean before the thread is woken,
                // so they are in place when uploadFile returns 0.
                bean.setKey(fileKey);
                bean.setEtag(response.getETag());

                //请求结束, 改变请求标志
                result[0] = 0;
                done[0] = true;
                LogUtils.debug("OSSModel", "上传文件到OSS成功, key : " + fileKey);
                LockSupport.unpark(thread);             //请求结束, 唤醒线程
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                LogUtils.e("OSSModel", "上传文件到OSS失败");
                if (clientException != null) {
                    LogUtils.e("OSSModel", "- ClientException : " + clientException.getMessage());
                }
                if (serviceException != null) {
                    LogUtils.e("OSSModel", "- ServiceException : " + serviceException.getMessage());
                }
                // Failure leaves result at 1, which is the value uploadFile then returns.
                done[0] = true;
                LockSupport.unpark(thread);             //请求结束, 唤醒线程
            }
        });

        // If unpark already ran, park returns at once, so a callback that finishes before this
        // line does not leave the thread waiting, nor its permit behind. An interrupt is cleared
        // while waiting and set again once the answer is in.
        boolean interrupted = false;
        do {
            LockSupport.park();                 //上传文件需要等待结果
            interrupted |= Thread.interrupted();
        } while (!done[0]);
        // Restoring the flag lets code up the call chain see an interrupt that arrived during the
        // wait.
        if (interrupted) {
            Thread.currentThread().interrupt();
        }

        return result[0];
    }
}

/*
 * Holds one OSS client, created lazily with double-checked locking from the application context,
 * that writes files into one bucket and checks keys there. uploadAsync hands the request to the
 * SDK. uploadFile blocks and passes client and service exceptions to the callback's failure
 * arguments. doesObjectExist turns either exception into false.
 */
package com.torvetec.module.common.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.torvetec.module.framework.base.model.remote.net.HostSettings;

/**
 * The app's Aliyun OSS bucket for the images the face, age and cartoon services read.
 * The endpoint goes through HostSettings, so the setting can point it at another server.
 */
public class OssStorage {
    private static final String ENDPOINT = "https://oss-cn-hangzhou.aliyuncs.com";
    private static final String BUCKET = "torvetec-image";
    private static final String ACCESS_KEY_ID = "YOUR_ACCESS_KEY_ID";
    private static final String ACCESS_KEY_SECRET = "YOUR_ACCESS_KEY_SECRET";

    /**
     * volatile, so the unlocked read in getInstance never sees a half-built instance.
     */
    private static volatile OssStorage instance;

    private final OSS oss;

    private OssStorage(Context context) {
        oss = new OSSClient(context, HostSettings.resolve(ENDPOINT),
                new OSSPlainTextAKSKCredentialProvider(ACCESS_KEY_ID, ACCESS_KEY_SECRET));
    }

    public static OssStorage getInstance(Context context) {
        if (instance == null) {
            synchronized (OssStorage.class) {
                if (instance == null) {
                    // The application context is passed on, so the client is given no activity.
                    instance = new OssStorage(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Uploads in the background; the callback runs on the SDK's thread.
     */
    public void uploadAsync(String key, String localPath,
                            OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        oss.asyncPutObject(new PutObjectRequest(BUCKET, key, localPath), callback);
    }

    /**
     * Uploads on the calling thread, then runs the callback there.
     */
    public void uploadFile(String key, String localPath,
                           OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        PutObjectRequest request = new PutObjectRequest(BUCKET, key, localPath);
        try {
            // putObject does the network call right here, so this method must be called off the
            // main thread. Exactly one failure argument is non-null: the client one for local or
            // network errors, the service one for error answers from OSS.
            callback.onSuccess(request, oss.putObject(request));
        } catch (ClientException e) {
            callback.onFailure(request, e, null);
        } catch (ServiceException e) {
            callback.onFailure(request, null, e);
        }
    }

    public boolean doesObjectExist(String key) {
        try {
            return oss.doesObjectExist(BUCKET, key);
        } catch (ClientException | ServiceException e) {
            // A network error therefore reads the same as a missing object.
            return false;
        }
    }
}

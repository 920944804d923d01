/*
 * Provides one shared HttpProxyCacheServer so videos play through a local disk cache of up to 200
 * MB. getInstance creates the server from the application context, and getProxyUrl turns a remote
 * URL into the proxy's URL. CacheFileNameGenerator names cache files with FileNameUtil.
 */
package com.torvetec.module.common.storage;

import android.content.Context;
import android.text.TextUtils;

import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.file.FileNameGenerator;
import com.torvetec.module.common.util.FileNameUtil;

/**
 * 视频缓存管理类
 */

public class VideoCacheManager {

    private static volatile VideoCacheManager instance;
    private HttpProxyCacheServer proxyServer;

    private VideoCacheManager(Context applicationContext) {
        this.proxyServer = new HttpProxyCacheServer.Builder(applicationContext)
                .fileNameGenerator(new CacheFileNameGenerator())
                .maxCacheSize(200 * 1024 * 1024)//200MB
                .build();
    }

    public static VideoCacheManager getInstance(Context applicationContext) {
        if (instance == null) {
            // 线程同步
            synchronized (VideoCacheManager.class) {
                if (instance == null) {
                    // Only the first call builds the server, and later context arguments are
                    // ignored. Keeping the application context stops the singleton from holding an
                    // Activity.
                    instance = new VideoCacheManager(applicationContext.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public String getProxyUrl(String originUrl) {
        if (TextUtils.isEmpty(originUrl)) {
            return null;
        }
        // Null or empty input returns null and never reaches the proxy.
        return proxyServer.getProxyUrl(originUrl);
    }

    /**
     * 缓存文件命名
     */
    class CacheFileNameGenerator implements FileNameGenerator {

        @Override
        public String generate(String url) {
            // Cache file names come from FileNameUtil.toFileName(url) instead of the library's
            // default generator.
            return FileNameUtil.toFileName(url);
        }
    }
}

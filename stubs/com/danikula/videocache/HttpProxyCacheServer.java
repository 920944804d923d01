// Stand-in for com.danikula:videocache (not served): the members this app calls.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import com.danikula.videocache.file.FileNameGenerator;
import com.torvetec.module.framework.base.model.remote.net.HostSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Video cache. getProxyUrl answers the cached file when the video is fully cached; otherwise it
 * passes the (host-resolved) URL through and fills the cache in the background, trimming the
 * oldest files beyond maxCacheSize.
 */
public class HttpProxyCacheServer {

    private final File cacheRoot;
    private final FileNameGenerator nameGenerator;
    private final long maxCacheSize;
    private final Set<String> loading = new HashSet<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private HttpProxyCacheServer(Builder builder) {
        this.cacheRoot = new File(builder.context.getCacheDir(), "video-cache");
        this.nameGenerator = builder.nameGenerator;
        this.maxCacheSize = builder.maxCacheSize;
    }

    public String getProxyUrl(String url) {
        File cached = new File(cacheRoot, nameGenerator.generate(url));
        if (cached.exists()) {
            cached.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(cached).toString();
        }
        String resolved = HostSettings.resolve(url);
        synchronized (loading) {
            if (loading.add(url)) {
                executor.execute(() -> fill(resolved, cached, url));
            }
        }
        return resolved;
    }

    private void fill(String from, File to, String url) {
        File tmp = new File(to.getPath() + ".download");
        try {
            cacheRoot.mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(from).openConnection();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } finally {
                conn.disconnect();
            }
            if (tmp.renameTo(to)) {
                trim();
            }
        } catch (Exception e) {
            tmp.delete();
        } finally {
            synchronized (loading) {
                loading.remove(url);
            }
        }
    }

    private void trim() {
        File[] files = cacheRoot.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        long total = 0;
        for (File file : files) {
            total += file.length();
            if (total > maxCacheSize) {
                file.delete();
            }
        }
    }

    public static final class Builder {
        private final Context context;
        /**
         * The default cache file name here is the URL's hashCode, while the library's default
         * generator names files by an MD5 of the URL.
         */
        private FileNameGenerator nameGenerator = url -> String.valueOf(url.hashCode());
        private long maxCacheSize = 512 * 1024 * 1024;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder fileNameGenerator(FileNameGenerator generator) {
            this.nameGenerator = generator;
            return this;
        }

        public Builder maxCacheSize(long maxSize) {
            this.maxCacheSize = maxSize;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}

/*
 * Builds and caches one Retrofit instance per base URL, each backed by its own OkHttp client.
 * getClient takes a class-wide lock, builds the client for a URL on its first request and stores
 * it in a shared map; later calls return the stored instance. Each client takes its timeouts from
 * NetConfig and rewrites request URLs through HostSettings before headers are added. It accepts
 * TLS 1.0 to 1.2 as well as plain HTTP. On devices older than Lollipop it also installs a custom
 * socket factory.
 */
package com.torvetec.module.framework.base.model.remote.net.retrofit;

import android.os.Build;

import com.torvetec.module.framework.base.model.remote.net.HostSettings;
import com.torvetec.module.framework.base.model.remote.net.NetConfig;
import com.torvetec.module.framework.base.model.remote.net.TlsSocketFactory;
import com.torvetec.module.framework.base.model.remote.net.interceptor.HeaderInterceptor;

import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.TlsVersion;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitFactory {

    /**
     * The key is the exact base URL string, so two spellings of the same server get separate
     * clients. The map is only touched inside synchronized getClient.
     */
    private static Map<String, Retrofit> clients = new HashMap<>();

    /**
     * Synchronized so that two threads asking for the same new URL do not both build a client and
     * overwrite each other's.
     */
    public synchronized static Retrofit getClient(String baseUrl) {
        if (clients.get(baseUrl) == null) {
            buildClient(baseUrl);
        }
        return clients.get(baseUrl);
    }

    private static void buildClient(String baseUrl) {
        ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS)
                .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0)
                .allEnabledCipherSuites()
                .build();
        ConnectionSpec cleartextSpec = new ConnectionSpec.Builder(ConnectionSpec.CLEARTEXT).build();

        NetConfig netConfig = new NetConfig();
        // Interceptors run in the order they are added, so the host rewrite happens before
        // HeaderInterceptor sees the request. The cleartext spec is what lets http base URLs
        // connect alongside the TLS spec.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(netConfig.getConnectTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(netConfig.getWriteTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(netConfig.getReadTimeout(), TimeUnit.MILLISECONDS)
                .hostnameVerifier((hostname, session) -> verifyHostname(hostname, session))
                .addInterceptor(chain -> chain.proceed(resolveHost(chain.request())))
                .addInterceptor(new HeaderInterceptor(""))
                .connectionSpecs(Arrays.asList(spec, cleartextSpec));

        // Pre-Lollipop devices need a custom socket factory to enable newer TLS versions
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            installTlsSocketFactory(clientBuilder);
        }
        OkHttpClient client = clientBuilder.build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        clients.put(baseUrl, retrofit);
    }

    private synchronized static void installTlsSocketFactory(OkHttpClient.Builder clientBuilder) {
        try {
            // Passing a null KeyStore selects the platform's default trust store. The loop takes
            // the first X509TrustManager, which OkHttp needs alongside the socket factory.
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager trustManager = null;
            for (TrustManager manager : trustManagerFactory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) manager;
                    break;
                }
            }
            if (trustManager == null) {
                throw new IllegalStateException("No X509TrustManager available");
            }
            clientBuilder.sslSocketFactory(new TlsSocketFactory(trustManager), trustManager);
        } catch (Exception e) {
            // Any setup failure is rethrown unchecked, so getClient fails instead of returning a
            // client without the factory.
            throw new RuntimeException(e);
        }
    }

    // The host literals stay in the code; the one hosts setting may point them at other servers
    private static Request resolveHost(Request request) {
        String url = request.url().toString();
        String resolved = HostSettings.resolve(url);
        // Keeps the original Request when the resolved URL string is equal to it; otherwise it
        // returns a copy with only the URL replaced.
        return url.equals(resolved) ? request : request.newBuilder().url(resolved).build();
    }

    private static boolean verifyHostname(String hostname, SSLSession sslSession) {
        // Delegates to the platform's default HttpsURLConnection verifier for the host actually
        // connected to.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
    }

}

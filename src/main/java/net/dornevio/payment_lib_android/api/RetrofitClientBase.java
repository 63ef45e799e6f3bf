/*
 * Builds the OkHttp client and Retrofit instance behind each API client. The constructor creates
 * one default Retrofit from the subclass's getBaseUrl, and createService turns service interfaces
 * into implementations backed by it. Calls through that default Retrofit pass a
 * BaseUrlInterceptor, which can swap the configured base URL for the BaseUrlName header value.
 * createHttpClient supplies logging, TLS, hostname checking and timeouts, both here and in
 * createRetrofit. createRetrofit builds an extra Retrofit for another base URL and does not store
 * it.
 */
package net.dornevio.payment_lib_android.api;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import androidx.annotation.Nullable;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import net.dornevio.payment_lib_android.MyApplication;
import net.dornevio.payment_lib_android.logging.Logger2;

public abstract class RetrofitClientBase {

    /**
     * Values in seconds, used as the connect, read and write limits in createHttpClient.
     */
    public static final int READ_TIMEOUT = 10;
    public static final int WRITE_TIMEOUT = 10;
    public static final int CONNECT_TIMEOUT = 10;

    private Retrofit retrofit;

    public static X509TrustManager trustManager = new X509TrustManager() {

        @Override
        public void checkClientTrusted(X509Certificate[] arg0, String arg1)
                throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] arg0, String arg1)
                throws CertificateException {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    };

    private static final String TAG = "RetrofitUtils";

    public RetrofitClientBase() {
        // getBaseUrl runs here, before a subclass's own field initializers and constructor body,
        // so implementations must not depend on subclass instance fields.
        retrofit = createDefaultRetrofit();
    }

    public Retrofit createRetrofit(String baseUrl) {
        Retrofit retrofit = new Retrofit
                .Builder()
                .client(createHttpClient())
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .build();
        return retrofit;
    }

    public OkHttpClient createHttpClient() {
        // Log信息拦截器
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Log.w("okhttp", message);
            }
        });
        //这里可以选择拦截级别: bodies carry payment data, so only a debuggable build logs them
        boolean debuggable = (MyApplication.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        loggingInterceptor.setLevel(debuggable ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            // 使用系统默认的证书校验
            sslContext.init(null, null, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        // OkHttp does not retry connection failures, so they reach the caller's error path at
        // once.
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor) //添加日志拦截器
                .retryOnConnectionFailure(false)
                .hostnameVerifier(new PlatformHostnameVerifier())
                .sslSocketFactory(sslContext.getSocketFactory())
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS);

        return httpClientBuilder.build();
    }

    /**
     * @param clazz Service接口
     */
    public <T> T createService(Class<T> clazz) {
        // A null interface is rejected with a RuntimeException before Retrofit sees it.
        if (clazz == null) {
            throw new RuntimeException("Api service_agent is null!");
        }
        return retrofit.create(clazz);
    }

    public Retrofit createDefaultRetrofit() {
        // One client serves as both Retrofit's client and the interceptor's delegate. Because
        // client() only sets the call factory, the later callFactory call replaces it, and every
        // call goes through the interceptor.
        final OkHttpClient httpClient = createHttpClient();
        Retrofit retrofit = new Retrofit.Builder()
                .client(httpClient)
                .baseUrl(getBaseUrl())
                .callFactory(new BaseUrlInterceptor(httpClient) {
                    @Nullable
                    @Override
                    protected HttpUrl buildNewUrl(String baseUrlName, Request request) {
                        Logger2.getInstance().debug("new getNewUrl:" + baseUrlName);
                        Logger2.getInstance().debug("old request.url:" + request.url());

                        // Replaces every occurrence of AppUrls.baseUrl in the full URL text with
                        // the header value, so baseUrl followed by /a?x=1 becomes the header value
                        // followed by /a?x=1. A URL not containing baseUrl comes back unchanged. A
                        // result that HttpUrl.parse rejects gives null, and the original request
                        // is sent.
                        return HttpUrl.parse(request.url().toString().replace(AppUrls.baseUrl, baseUrlName));
                    }
                })
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .build();
        return retrofit;
    }

    /**
     * Read once per client, in the constructor, as the default Retrofit's base URL.
     */
    public abstract String getBaseUrl();

    public static class PlatformHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // The platform default is looked up on every call, so a change to HttpsURLConnection's
            // default verifier takes effect here.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }
}

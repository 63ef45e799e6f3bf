/*
 * Wraps another Call.Factory. When a request carries a BaseUrlName header, it asks the subclass
 * for a replacement URL and hands the rewritten request to the wrapped factory. Requests without
 * the header go to the delegate unchanged, and so do requests for which buildNewUrl returns null;
 * the null case also logs a warning.
 */
package net.dornevio.payment_lib_android.api;

import androidx.annotation.Nullable;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;

import net.dornevio.payment_lib_android.logging.Logger2;

/**
 * 多域名切换拦截器, 根据请求头BaseUrlName切换请求的URL
 *
 * @see RetrofitClientBase#createDefaultRetrofit() 使用Interceptor的例子
 */
public abstract class BaseUrlInterceptor implements Call.Factory {
    private static final String BASE_URL_NAME_HEADER = "BaseUrlName";
    private final Call.Factory delegate;

    public BaseUrlInterceptor(Call.Factory delegate) {
        this.delegate = delegate;
    }

    @Override
    public Call newCall(Request request) {
        // Only the header's presence triggers the rewrite, so an empty header value still reaches
        // buildNewUrl.
        String baseUrlName = request.header(BASE_URL_NAME_HEADER);
        if (baseUrlName != null) {
            HttpUrl newUrl = buildNewUrl(baseUrlName, request);
            if (newUrl != null) {
                Request newRequest = request.newBuilder()
                        .url(newUrl) //切换请求的URL
                        .build();
                return delegate.newCall(newRequest);
            } else {
                Logger2.getInstance().warn("getNewUrl() return null when baseUrlName==" + baseUrlName);
            }
        }
        return delegate.newCall(request);
    }

    /**
     * 判断URL
     *
     * @param baseUrlName 请求头BaseUrlName的值
     * @param request     可由request的URL替换baseUrlName构建
     * @return 需要构建成不同的URL, 为null时使用原请求
     * @see RetrofitClientBase#createDefaultRetrofit() 使用Interceptor的例子
     */
    @Nullable
    protected abstract HttpUrl buildNewUrl(String baseUrlName, Request request);
}

/*
 * Hosts a BridgeWebView with a progress bar inflated from a layout, sets it up for JavaScript
 * pages, and exposes named JavaScript bridge calls to native code. Every constructor runs init,
 * which inflates the layout, applies settings, registers bridge handlers and installs the chrome
 * and page clients, so the view is ready before loadUrl is called. Bridge calls for map, album,
 * payment and contacts go to a single WebViewListener that may be set at any time; calls that
 * arrive while it is null are dropped. Load progress drives the progress bar, and page titles are
 * passed on to the listener.
 */
package net.dornevio.payment_lib_android.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import net.dornevio.payment_lib_android.R;
import net.dornevio.payment_lib_android.logging.Logger2;
import net.dornevio.payment_lib_android.ui.widget.jsbridge.BridgeWebView;
import net.dornevio.payment_lib_android.ui.widget.jsbridge.BridgeHandler;
import net.dornevio.payment_lib_android.ui.widget.jsbridge.BridgeWebViewClient;
import net.dornevio.payment_lib_android.ui.widget.jsbridge.CallBackFunction;

public class MyTBSWebView extends FrameLayout {
    /**
     * Set in init; the close handler casts it to AppCompatActivity, so this view must be created
     * with such an activity as its context.
     */
    private Context context;
    BridgeWebView webView;
    ProgressBar progressBar;

    /**
     * Read when each bridge call or title arrives rather than at registration, so setting it after
     * init still takes effect.
     */
    private WebViewListener listener;


    /**
     * Methods that take a CallBackFunction let the receiver reply to the page call that triggered
     * them.
     */
    public interface WebViewListener {
        void onMap(String data);

        void onTitleReceived(WebView view, String title);

        void onAlbum(String data, CallBackFunction function);

        void onAliPay(String data, CallBackFunction function);

        void onWXPay(String data, CallBackFunction function);

        void onContactsData(String data, CallBackFunction function);
    }

    public MyTBSWebView(Context context) {
        this(context, null);
    }

    public MyTBSWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here, so init always runs once during construction.
     */
    public MyTBSWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Reads the context field for the private storage directories, so init must assign context
     * before calling this.
     */
    private WebSettings configureSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        // 混合内容兼容模式
        settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);


        settings.setTextZoom(100);
        // Both paths point at directories in the app's private storage, which getDir creates if
        // they are absent.
        settings.setGeolocationDatabasePath(context.getDir("database", Context.MODE_PRIVATE).getPath());
        settings.setAppCachePath(context.getDir("cache", Context.MODE_PRIVATE).getPath());
        // Script in file URLs may not reach other origins or other files, while the view itself
        // may still load file content.
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        // Replaces the whole user agent, so pages see this fixed value instead of the default.
        settings.setUserAgentString("demoapp_android");
        // 不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        /**设置背景色*/
        webView.setBackgroundColor(getResources().getColor(R.color.white));
        //获取触摸焦点
        webView.requestFocus();
        //滚动条覆盖在内容区域内
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        return settings;
    }


    /**
     * Each handler is keyed by the name the page uses to call it; apart from yhl_Close they only
     * forward to the listener, and openMap never replies to the page through function.
     */
    private void registerJsHandlers() {
        //关闭
        webView.registerHandler("yhl_Close", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction function) {
                Logger2.getInstance().debug("MyJavascriptInterface yhl_Close");
                //返回
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    ((AppCompatActivity) context).finish();
                }
            }
        });
        //地图
        webView.registerHandler("openMap", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction function) {
                Logger2.getInstance().debug("openMap data:" + data);
                if (listener != null) {
                    listener.onMap(data);
                }
            }
        });
        //相册
        webView.registerHandler("openAlbum", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction function) {
                Logger2.getInstance().debug("openAlbum data:" + data);
                if (listener != null) {
                    listener.onAlbum(data, function);
                }
            }
        });
        //支付宝支付
        webView.registerHandler("openAliPay", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction function) {

                Logger2.getInstance().debug("openAliPay data:" + data);
                if (listener != null) {
                    listener.onAliPay(data, function);
                }
            }
        });
        //微信支付
        webView.registerHandler("openWXPay", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction function) {

                Logger2.getInstance().debug("openWXPay data:" + data);
                if (listener != null) {
                    listener.onWXPay(data, function);
                }
            }
        });

        //获取通讯录
        webView.registerHandler("getContactsData", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction function) {

                Logger2.getInstance().debug("getContactsData data:" + data);
                if (listener != null) {
                    listener.onContactsData(data, function);
                }
            }
        });

    }

    /**
     * Order matters: findViewById finds the views only after inflation adds the layout into this
     * FrameLayout, and configureSettings needs the context field assigned first.
     */
    public void init(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.custom_tbswebview_progressbar, this);
        webView = findViewById(R.id.tbs_webview);
        progressBar = findViewById(R.id.progressBar);
        configureSettings(webView);
        registerJsHandlers();

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Sends page console output to the debug log as level, message and source:line.
                Logger2.getInstance().debug("[" + consoleMessage.messageLevel() + "] " + consoleMessage.message() + "(" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")");
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onProgressChanged(WebView webView, int i) {
                //当进度达到100时隐藏加载条
                if (i == 100) {
                    progressBar.setVisibility(GONE);
                } else {
                    progressBar.setVisibility(VISIBLE);
                    progressBar.setProgress(i);
                }
                super.onProgressChanged(webView, i);
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                Logger2.getInstance().debug("onReceivedTitle url:" + webView.getUrl() + ",title:" + title);
                if (listener != null) {
                    listener.onTitleReceived(webView, title);
                }
            }
        });


        // Extends BridgeWebViewClient, and URLs not handled here go to super, so the bridge's own
        // handling still runs.
        webView.setWebViewClient(new SslTelWebViewClient(webView) {

            //证书错误时取消加载
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Every certificate error cancels the load, with no prompt and no way to proceed.
                sslErrorHandler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 拦截拨打电话
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(intent);
                    return true;
                } else {
                    // Other URLs are left to BridgeWebViewClient, whose return value decides
                    // whether loading is overridden.
                    return (super.shouldOverrideUrlLoading(view, url));
                }
            }
        });
    }


    /***
     *  webview加载url
     * @param url
     */
    public void loadUrl(String url) {
        Logger2.getInstance().debug("url:" + url);
        webView.loadUrl(url);
    }

    /**
     * May be called at any time; handlers read the field when each call arrives.
     */
    public void setMyWebViewListener(WebViewListener listener) {
        this.listener = listener;
    }

    /**
     * Empty named subclass; the anonymous class in init supplies its overrides.
     */
    class SslTelWebViewClient extends BridgeWebViewClient {

        public SslTelWebViewClient(BridgeWebView webView) {
            super(webView);
        }
    }
}

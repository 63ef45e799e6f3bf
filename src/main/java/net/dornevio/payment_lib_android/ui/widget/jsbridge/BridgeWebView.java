package net.dornevio.payment_lib_android.ui.widget.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.smtt.sdk.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import net.dornevio.payment_lib_android.logging.Logger2;

/**
 * A web view whose page calls the app's handlers by name through the page-side script (assets/bridge.js).
 */
public class BridgeWebView extends WebView {
    /**
     * The page-side script sends each call as this scheme followed by the URI-encoded JSON
     * {handlerName, data, callbackId}.
     */
    public static final String SCHEME = "bridge://";
    private static final String SCRIPT = "bridge.js";

    /**
     * One handler per name; registering a name again replaces the earlier handler.
     */
    private final Map<String, BridgeHandler> messageHandlers = new HashMap<>();

    public BridgeWebView(Context context) {
        super(context);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        messageHandlers.put(handlerName, handler);
    }

    /**
     * Hands a call from the page to its handler; what the handler passes to its CallBackFunction
     * goes to the page's callback.
     */
    void handleMessage(String url) {
        JSONObject message = JSON.parseObject(Uri.decode(url.substring(SCHEME.length())));
        BridgeHandler handler = messageHandlers.get(message.getString("handlerName"));
        // An unknown name is only logged, so the page's callback never hears back.
        if (handler == null) {
            Logger2.getInstance().warn("no handler for " + message.getString("handlerName"));
            return;
        }
        final String callbackId = message.getString("callbackId");
        handler.handle(message.getString("data"), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                // Both values are JSON-quoted, so quotes or line breaks in a reply can't break the
                // script. callbackId cb1 with data {"code":0} runs _handleResponse("cb1",
                // "{\"code\":0}").
                evaluateJavascript("WebViewJavascriptBridge._handleResponse(" + JSON.toJSONString(callbackId)
                        + ", " + JSON.toJSONString(data) + ")", null);
            }
        });
    }

    /**
     * Puts the page-side script into the loaded page.
     */
    void loadBridgeScript() {
        // The \A delimiter makes next() return the whole file as one token.
        try (InputStream in = getContext().getAssets().open(SCRIPT);
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            evaluateJavascript(scanner.next(), null);
        } catch (IOException e) {
            Logger2.getInstance().warn("can't read " + SCRIPT + ": " + e);
        }
    }
}

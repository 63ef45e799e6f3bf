// The page's side of the app's bridge: window.WebViewJavascriptBridge.callHandler(name, data, callback)
// sends {handlerName, data, callbackId} to the app as a bridge:// URL, and the app answers the
// callback through _handleResponse. The app puts this script in when a page has loaded.
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var callbacks = {};
    var nextId = 1;
    window.WebViewJavascriptBridge = {
        callHandler: function (handlerName, data, callback) {
            var callbackId = 'cb_' + (nextId++);
            if (callback) {
                callbacks[callbackId] = callback;
            }
            var frame = document.createElement('iframe');
            frame.style.display = 'none';
            frame.src = 'bridge://' + encodeURIComponent(JSON.stringify(
                {handlerName: handlerName, data: data, callbackId: callbackId}));
            document.documentElement.appendChild(frame);
            setTimeout(function () {
                document.documentElement.removeChild(frame);
            }, 0);
        },
        _handleResponse: function (callbackId, data) {
            var callback = callbacks[callbackId];
            delete callbacks[callbackId];
            if (callback) {
                callback(data);
            }
        }
    };
    document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));
})();

// Stand-in for JsBridge (library not served by any registry): a WebView whose page calls named native handlers.
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The page sees window.WebViewJavascriptBridge with callHandler(name, data, callback), send,
 * registerHandler and init, and gets a "WebViewJavascriptBridgeReady" event once it is there.
 * callHandler reaches the handler registered here under that name; the handler's answer goes to
 * the page's callback.
 */
public class BridgeWebView extends WebView {

    private static final String NATIVE_NAME = "__lzyzsdBridgeNative";

    private static final String BRIDGE_JS = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var callbacks={},handlers={},uid=1;"
            + "function callHandler(name,data,cb){var id=null;"
            + "if(typeof cb==='function'){id='cb_'+(uid++)+'_'+Date.now();callbacks[id]=cb;}"
            + "var d=(data===undefined||data===null)?null:(typeof data==='string'?data:JSON.stringify(data));"
            + "window." + NATIVE_NAME + ".callHandler(name===undefined||name===null?null:String(name),d,id);}"
            + "function send(data,cb){callHandler(null,data,cb);}"
            + "function registerHandler(name,fn){handlers[name]=fn;}"
            + "function init(fn){handlers['']=fn;}"
            + "function handleMessageFromNative(json){var m=JSON.parse(json);"
            + "var cb=callbacks[m.responseId];if(cb){delete callbacks[m.responseId];cb(m.responseData);}}"
            + "window.WebViewJavascriptBridge={init:init,send:send,registerHandler:registerHandler,"
            + "callHandler:callHandler,_handleMessageFromNative:handleMessageFromNative};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);"
            + "})();";

    private final Map<String, BridgeHandler> messageHandlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativeSide(), NATIVE_NAME);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    /**
     * Makes handler reachable from the page under handlerName; a later registration of the same
     * name replaces it.
     */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    /**
     * Answers the page's callback callbackId with data. May be called from any thread.
     */
    public void sendResponse(final String callbackId, final String data) {
        if (callbackId == null) {
            return;
        }
        final String script;
        try {
            JSONObject message = new JSONObject();
            message.put("responseId", callbackId);
            message.put("responseData", data == null ? JSONObject.NULL : data);
            script = "window.WebViewJavascriptBridge&&window.WebViewJavascriptBridge._handleMessageFromNative("
                    + JSONObject.quote(message.toString()) + ");";
        } catch (JSONException e) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(script, null);
                }
            });
        }
    }

    void injectBridge() {
        evaluateJavascript(BRIDGE_JS, null);
    }

    private void dispatch(String handlerName, String data, final String callbackId) {
        BridgeHandler handler = handlerName == null ? null : messageHandlers.get(handlerName);
        if (handler == null) {
            return;
        }
        handler.handler(data, callbackId, new CallBackFunction() {
            @Override
            public void onCallBack(String responseData) {
                sendResponse(callbackId, responseData);
            }
        });
    }

    /**
     * What the page's script calls; runs on a binder thread, so the call is moved to the main thread.
     */
    public class NativeSide {

        @JavascriptInterface
        public void callHandler(final String handlerName, final String data, final String callbackId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(handlerName, data, callbackId);
                }
            });
        }
    }
}

/*
 * WebView with fixed settings for JavaScript, zoom and caching, plus a JavaScript bridge. The
 * chrome client is built with the bridge name "WebViewJavascriptBridge" and a JsBridge object.
 * JsBridge.postMessage hands each JSON message to the handler registry that registerHandler fills
 * by name. executeScript runs page functions by loading a javascript: URL on the main thread. The
 * public client setters do nothing, so callers observe loading only through setWebLoadListener.
 * destroy detaches the listeners, handlers and pending script loads.
 */
package com.ixrorel.basic.view.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;

import app.core.BuildInfo;

import chrome.BridgeChromeClient;

import io.reactivex.rxjava3.functions.Consumer;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import app.jsbridge.BridgeWebViewClient;
import app.jsbridge.JsHandlerRegistry;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.schedulers.Schedulers;

import app.webview.JsHandler;
import app.webview.WebViewCallback;

import java.util.Locale;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class WebView extends android.webkit.WebView {

    /**
     * Maps names to JsHandler instances. It is filled by registerHandler, read by
     * JsBridge.postMessage and emptied in destroy.
     */
    public JsHandlerRegistry messageHandler;
    /**
     * Holds pending executeScript loads; destroy clears them before the view is torn down.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    public BridgeWebViewClient bridgeWebViewClient;
    public BridgeChromeClient bridgeChromeClient;

    public WebView(Context context) {
        super(context);
        this.initWebView(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initWebView(context);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initWebView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public WebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initWebView(context);
    }

    /**
     * 注册js调用事件返回监听
     *
     * @param name 方法名
     * @param jsHandler js处理器
     */
    public void registerHandler(String name, JsHandler jsHandler) {
        this.messageHandler.registerHandler(name, jsHandler);
    }

    /**
     * 调用js
     *
     * @param methodName 方法名
     * @param args js参数
     */
    public void executeScript(final String methodName, final String args) {
        // args is inserted as written. For example, methodName "show" with args "{\"a\":1}"
        // becomes javascript:show({"a":1}), so a string argument must already carry its own
        // quotes.
        final String url = String.format(Locale.CHINA, "javascript:%s(%s)", methodName, args);
        // loadUrl must run on the UI thread; observing on the main thread also defers the load to
        // a later main-loop turn, even when called from there.
        disposables.add(Observable.just(url).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                WebView.this.loadUrl(s);
            }
        }));
    }

    public final void initWebView(Context context) {
        this.messageHandler = new JsHandlerRegistry();
        this.setBackgroundColor(Color.TRANSPARENT);
        WebSettings settings = super.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setDisplayZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        // App cache is capped at 8 MiB and stored in the app's cache directory.
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        settings.setAppCachePath(context.getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        // File access is on, but file URLs may not read other files or reach other origins.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // Appends a token with BuildInfo.versionName to the default user agent, so pages can read
        // the app version.
        settings.setUserAgentString(String.format(Locale.CHINA, "%s Ixrorel/%s", settings.getUserAgentString(), BuildInfo.versionName));
        this.bridgeWebViewClient = new BridgeWebViewClient();
        // Set through super because this class's own setWebViewClient ignores its argument.
        super.setWebViewClient(this.bridgeWebViewClient);
        this.bridgeChromeClient = new BridgeChromeClient("WebViewJavascriptBridge", new JsBridge(), this.getContext());
        super.setWebChromeClient(this.bridgeChromeClient);
    }

    /**
     * 重写该方法是用于释放引用
     */
    @Override
    public void destroy() {
        // Listeners, handlers and pending loads are cut before super.destroy(), so no callback
        // reaches a destroyed view.
        this.bridgeChromeClient.setCallback(null);
        this.bridgeWebViewClient.setPageListener(null);
        this.messageHandler.clearHandlers();
        this.disposables.clear();
        super.destroy();
    }

    /**
     * 设置加载过程监听器，包含页面等，用于定制化
     *
     * @param webLoadListener 监听器
     */
    public void setWebLoadListener(WebViewCallback webLoadListener) {
        this.bridgeChromeClient.setCallback(webLoadListener);
        this.bridgeWebViewClient.setPageListener(webLoadListener);
    }

    /**
     * Instance handed to the chrome client under the bridge name. postMessage forwards to
     * messageHandler and prints any exception instead of throwing it back into the bridge call.
     */
    public class JsBridge {

        @JavascriptInterface
        public final void postMessage(android.webkit.WebView view, JSONObject message) {
            try {
                WebView.this.messageHandler.dispatchCall(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ignores the client passed in, so the bridge client from initWebView cannot be replaced; use
     * setWebLoadListener instead.
     */
    @Override
    public void setWebViewClient(WebViewClient client) {
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
    }
}

/*
 * Relays WebView page events to an optional WebViewCallback and routes navigations. Every callback
 * casts the view to the app's own WebView subclass, so this client must be set on that type.
 * shouldOverrideUrlLoading records currentUrl, and onReceivedHttpError uses it to report HTTP
 * errors only for that URL, not for sub-resources. http(s) links load in the same view, and other
 * schemes are parsed as intents and started if an activity can handle them.
 */
package app.jsbridge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;

import app.webview.WebViewCallback;

public class BridgeWebViewClient extends WebViewClient {

    public WebViewCallback pageListener;

    public String currentUrl;

    @Override
    public void onPageFinished(WebView view, String url) {
        if (pageListener != null) {
            pageListener.onPageFinished((com.ixrorel.basic.view.web.WebView) view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (pageListener != null) {
            pageListener.onPageStarted((com.ixrorel.basic.view.web.WebView) view, url, favicon);
        }
    }

    @Deprecated
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (pageListener != null) {
            // The text description is dropped; only the error code and the failing URL are
            // reported.
            pageListener.onReceivedError((com.ixrorel.basic.view.web.WebView) view, errorCode, failingUrl);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        if (!TextUtils.isEmpty(currentUrl) && currentUrl.equals(request.getUrl().toString())) {
            if (pageListener != null) {
                pageListener.onReceivedError((com.ixrorel.basic.view.web.WebView) view, errorResponse.getStatusCode(), request.getUrl().toString());
            }
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // WebViewClient's default cancels the load, so the page stops before the primary SSL error
        // code is reported.
        super.onReceivedSslError(view, handler, error);
        if (pageListener != null) {
            pageListener.onReceivedError((com.ixrorel.basic.view.web.WebView) view, error.getPrimaryError(), error.getUrl());
        }
    }

    @Deprecated
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        currentUrl = url;
        // The callback gets the first say; when it returns true, it has handled the URL and
        // nothing more happens.
        if (pageListener != null && pageListener.shouldOverrideUrlLoading((com.ixrorel.basic.view.web.WebView) view, url)) {
            return true;
        }
        // Web links load in this same view and are marked as handled.
        if (url.startsWith("https://") || url.startsWith("http://")) {
            view.loadUrl(url);
            return true;
        }
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            // A page may not pick an explicit component to launch
            intent.setComponent(null);
            intent.setSelector(null);
            // When no activity resolves the intent, or parsing or starting fails, returning false
            // lets the WebView try the URL itself.
            if (intent.resolveActivity(view.getContext().getPackageManager()) != null) {
                view.getContext().startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // WebViewClient's default passes the request URL to the String overload above, so newer
        // devices share the same currentUrl tracking and routing.
        return super.shouldOverrideUrlLoading(view, request);
    }

    public void setPageListener(WebViewCallback pageListener) {
        this.pageListener = pageListener;
    }
}

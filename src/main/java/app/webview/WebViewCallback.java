/*
 * Declares the callbacks that a host implements to follow a library WebView: received title, load
 * progress, page start and finish, load errors, and the decision on whether to handle a URL
 * itself.
 */
package app.webview;

import android.graphics.Bitmap;

import com.ixrorel.basic.view.web.WebView;

public interface WebViewCallback {

    void onReceivedTitle(String title);

    void onProgressChanged(int newProgress);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void onReceivedError(WebView view, int errorCode, String description);

    boolean shouldOverrideUrlLoading(WebView view, String url);
}

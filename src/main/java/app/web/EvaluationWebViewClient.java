package app.web;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;

/**
 * The WebViewClient of the app's web pages: the JsBridge client, whose {@code handleUrl} the pages
 * override to open their own links.
 */
public class EvaluationWebViewClient extends BridgeWebViewClient {

    public EvaluationWebViewClient(BridgeWebView webView) {
        super(webView);
    }
}

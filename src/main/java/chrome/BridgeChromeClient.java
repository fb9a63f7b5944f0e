package chrome;

import android.content.Context;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixrorel.basic.view.web.WebView;

import app.webview.WebViewCallback;

/**
 * Chrome client of the bridge web view. It puts an object named injectedName on the page whose
 * postMessage(message) hands the message (a {name, params} object) over a prompt to the bridge,
 * and passes titles and progress to the page listener.
 */
public class BridgeChromeClient extends WebChromeClient {

    private final String injectedName;
    private final WebView.JsBridge bridge;
    private WebViewCallback callback;

    public BridgeChromeClient(String injectedName, WebView.JsBridge bridge, Context context) {
        this.injectedName = injectedName;
        this.bridge = bridge;
    }

    public void setCallback(WebViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onProgressChanged(android.webkit.WebView view, int newProgress) {
        view.loadUrl("javascript:window." + injectedName + "=window." + injectedName
                + "||{postMessage:function(m){prompt('" + injectedName + "',JSON.stringify(m));}}");
        if (callback != null) {
            callback.onProgressChanged(newProgress);
        }
    }

    @Override
    public void onReceivedTitle(android.webkit.WebView view, String title) {
        if (callback != null) {
            callback.onReceivedTitle(title);
        }
    }

    @Override
    public boolean onJsPrompt(android.webkit.WebView view, String url, String message,
                              String defaultValue, JsPromptResult result) {
        if (!injectedName.equals(message)) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        try {
            bridge.postMessage(view, new JSONObject(defaultValue));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        result.confirm("");
        return true;
    }
}

/*
 * Exchanges a WeChat authorization code for an access token off the calling thread and reports
 * back through a Handler. requestAccessTokenAsync submits work to the shared pool, which fetches
 * the token JSON via requestBody, decodes it into accessToken and sets tokenValid, then posts a
 * message; the handler then calls onTokenResult with both fields. The two fields are shared
 * between the pool thread and the handler's thread, and both are written before the message is
 * sent.
 */
package app.account;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.bean.WxAccessTokenBean;
import app.dimen.ThreadPoolManager;
import app.json.GsonProvider;
import app.config.ShareKeys;

public abstract class WechatTokenLoader extends SyncApiClient {
    public boolean tokenValid;
    public WxAccessTokenBean accessToken;
    /**
     * Built with no Looper argument, so it binds to the looper of the thread that constructs the
     * loader; that thread must have one, and onTokenResult runs there.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            onTokenResult(tokenValid, accessToken);
            return true;
        }
    });

    /**
     * succ is true only when a token object was decoded with a non-empty access token string.
     */
    public abstract void onTokenResult(boolean succ, WxAccessTokenBean token);

    // 获取授权token的地址
    public String buildAccessTokenUrl(String wxCode) {
        return String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
                ShareKeys.wechatAppId, ShareKeys.wechatAppSecret, wxCode);
    }

    /**
     * Blocks on the network, which is why requestAccessTokenAsync runs it on the pool.
     */
    public final String fetchAccessToken(String wxCode) {
        String body = null;
        try {
            body = requestBody(buildAccessTokenUrl(wxCode), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    public void requestAccessTokenAsync(String wxCode) {
        ThreadPoolManager.getSharedLargePool()
                .submit(() -> {
                    String body = fetchAccessToken(wxCode);
                    // Reset on every call so the outcome of an earlier request can never be
                    // reported as valid for this one.
                    tokenValid = false;
                    try {
                        // If the body is empty or not JSON, the exception is printed and
                        // tokenValid stays false.
                        accessToken = GsonProvider.createGson().fromJson(body, WxAccessTokenBean.class);
                        if (accessToken != null && !TextUtils.isEmpty(accessToken.getAccessToken())) {
                            tokenValid = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    handler.sendEmptyMessage(0); // 同步转异步通知主线程
                });
    }
}

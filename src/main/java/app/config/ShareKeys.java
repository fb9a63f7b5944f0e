package app.config;

/**
 * The app's registrations with the share channels (WeChat, Weibo, QQ, DingTalk). The first commit
 * holds no values: each is a placeholder to be replaced by the app's own registration.
 */
public final class ShareKeys {

    public static final String wechatAppId = "wechat-app-id";

    public static final String wechatAppSecret = "wechat-app-secret";

    public static final String weiboAppKey = "weibo-app-key";

    public static final String weiboScope = "all";

    public static final String qqAppId = "qq-app-id";

    public static final String dingTalkAppId = "dingtalk-app-id";

    private ShareKeys() {
    }
}

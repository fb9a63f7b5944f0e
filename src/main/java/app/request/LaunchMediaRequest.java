/*
 * Fetches launch screen media and, on success, caches a text and an author from its title map in
 * AppStore under two fixed keys. parseBody decodes a ResponseBean of TitleMapBean, then calls
 * cacheSplashContent only when the reply parsed and its code is 1.
 */
package app.request;

import android.text.TextUtils;

import app.bean.TitleMapBean;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.store.AppStore;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * @describe:启动页
 */
public class LaunchMediaRequest extends BaseRequest<TitleMapBean> {

    /**
     * Public keys, so code reading AppStore can use the same constants.
     */
    public static final String SPLASH_CONTENT_KEY = "SPLASH_CONTENT";//引导页文章标题

    public static final String SPLASH_AUTHOR_KEY = "SPLASH_AUTHOR";//引导页文章作者

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type paramType = new TypeToken<ResponseBean<TitleMapBean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, paramType);

        // The null check covers an empty body, for which Gson yields null.
        if (response != null && response.getResultCode() == 1) {
            cacheSplashContent(response.getData());
        }
    }

    /**
     * Writes only if the bean, its title map and both the "content" and "author" entries are
     * present and non-empty; otherwise nothing is written and earlier cached values stay. Being
     * final, subclasses cannot change this rule.
     */
    public final void cacheSplashContent(TitleMapBean splashContent) {
        if (splashContent == null || splashContent.getTitleObject() == null) {
            return;
        }
        String content = splashContent.getTitleObject().get("content");
        String author = splashContent.getTitleObject().get("author");
        // TextUtils.isEmpty treats null and an empty string alike, so a missing key also stops the
        // write.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(author)) {
            return;
        }

        // The author is written before the content; both values come from the same map checked
        // above.
        AppStore.getInstance().putString(SPLASH_AUTHOR_KEY, splashContent.getTitleObject().get("author"));
        AppStore.getInstance().putString(SPLASH_CONTENT_KEY, splashContent.getTitleObject().get("content"));

    }

    public LaunchMediaRequest() {
        super(false);
    }

    @Override
    public String getEndpoint() {
        return "/app/version/getLaunchMedia";
    }
}

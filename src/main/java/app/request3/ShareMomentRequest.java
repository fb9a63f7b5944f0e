/*
 * Request built from a Context that fetches share content for a moment, parsing the reply as a
 * result wrapper around a ShareDefaultBean.
 */
package app.request3;

import android.content.Context;

import com.ixrorel.promise.beans.ShareDefaultBean;

import java.io.Reader;
import java.lang.reflect.Type;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

/**
 * 获取朋友圈分享内容
 */
public class ShareMomentRequest extends BaseRequest<ShareDefaultBean> {

    public ShareMomentRequest(Context context) {
        super(context);
    }

    @Override
    public String getEndpoint() {
        return "/promise/moment/share";
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        // The TypeToken keeps ShareDefaultBean as the wrapper's data type, so Gson fills a real
        // bean rather than a map, and the result replaces the inherited response.
        Type type = new TypeToken<ResponseBean<ShareDefaultBean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(body, type);
    }
}

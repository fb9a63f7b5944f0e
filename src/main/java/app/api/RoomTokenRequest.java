/*
 * Requests a live room token, decoded as one TokenBean inside ResponseBean.
 */
package app.api;

import app.analysis.bean.TokenBean;
import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * token请求
 */
public class RoomTokenRequest extends BaseRequest<TokenBean> {

    /**
     * No constructor is declared, so construction falls to BaseRequest's no-argument constructor,
     * and each parse replaces response whole.
     */
    @Override
    public void parseBody(Reader body) throws Exception {
        Type type = new TypeToken<ResponseBean<TokenBean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(body, type);
    }

    @Override
    public String getEndpoint() {
        return "/cms/app/live/getRoomToken";
    }
}

/*
 * Request that fetches a single moment and parses the reply as a result wrapper around a
 * GroupNewsBean.
 */
package app.request3;

import com.ixrorel.promise.beans.group.GroupNewsBean;

import java.io.Reader;
import java.lang.reflect.Type;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

/**
 * 获取朋友圈的接口
 */
public class GetMomentRequest extends BaseRequest<GroupNewsBean> {
    public GetMomentRequest(boolean userLogin) {
        super(userLogin);
    }

    @Override
    public String getEndpoint() {
        return "/promise/moment/get";
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        // Parses the whole body in one call; the TypeToken keeps GroupNewsBean as the wrapper's
        // data type so Gson does not fall back to maps.
        Type type = new TypeToken<ResponseBean<GroupNewsBean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(body, type);
    }
}

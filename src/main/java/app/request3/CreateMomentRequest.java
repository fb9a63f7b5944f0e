/*
 * Request that creates a moment post and parses the reply as a result wrapper around the returned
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
 * 创建朋友圈状态
 */
public class CreateMomentRequest extends BaseRequest<GroupNewsBean> {
    public CreateMomentRequest(boolean userLogin) {
        super(userLogin);
    }

    @Override
    public String getEndpoint() {
        return "/promise/moment/create";
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        // The TypeToken captures ResponseBean<GroupNewsBean> so Gson fills the wrapped bean with
        // its real type, and the parsed wrapper replaces the inherited response.
        Type type = new TypeToken<ResponseBean<GroupNewsBean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(body, type);
    }
}

/*
 * Request that binds an open-platform account; it declares no constructor, so the superclass's
 * no-argument constructor runs, and the reply is read into a ResponseBean with untyped data.
 */
package app.account;

import app.net.BaseRequest;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import app.response.ResponseBean;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 绑定开放平台账号
 */
public class BindOpenRequest extends BaseRequest<Object> {

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<Object>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/user/secure/bindOpen";
    }
}

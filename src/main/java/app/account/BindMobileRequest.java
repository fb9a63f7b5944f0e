/*
 * Request that binds a mobile number to the account; the reply is read into a ResponseBean with
 * untyped data, using a Gson from GsonProvider rather than the shared GsonUtils instance.
 */
package app.account;

import app.json.GsonProvider;
import app.net.BaseRequest;
import com.google.gson.reflect.TypeToken;
import app.response.ResponseBean;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 绑定手机号
 */
public class BindMobileRequest extends BaseRequest<Object> {
    public BindMobileRequest(boolean needUserToken) {
        super(needUserToken);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<Object>>() {
        }.getType();
        response = GsonProvider.createGson().fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/user/secure/bindMobile";
    }
}

/*
 * Mobile-number validation request; its reply is read as a ResponseBean whose data is itself a
 * ResponseBean, decoded by a GsonProvider Gson.
 */
package app.account;

import app.json.GsonProvider;
import app.net.BaseRequest;
import com.google.gson.reflect.TypeToken;
import app.response.ResponseBean;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 校验手机号
 */
public class ValidateMobileRequest extends BaseRequest<ResponseBean> {
    public ValidateMobileRequest(boolean needUserToken) {
        super(needUserToken);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<ResponseBean>>() {
        }.getType();
        response = GsonProvider.createGson().fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/user/secure/validateMobile";
    }
}

/*
 * Request that unbinds an open-platform account; the reply's data is read as an Integer inside a
 * ResponseBean using the shared GsonUtils instance.
 */
package app.account;

import app.net.BaseRequest;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import app.response.ResponseBean;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 解绑开放平台账号
 */
public class UnbindOpenRequest extends BaseRequest<Object> {
    public UnbindOpenRequest(boolean needUserToken) {
        super(needUserToken);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<Integer>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/user/secure/unBindOpen";
    }
}

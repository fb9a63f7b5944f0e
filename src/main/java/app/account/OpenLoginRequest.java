/*
 * Open-platform login whose reply is read into a ResponseBean carrying a MemberBean.
 */
package app.account;

import app.json.GsonProvider;
import app.net.BaseRequest;
import com.google.gson.reflect.TypeToken;
import app.response.ResponseBean;

import com.ixrorel.promise.library.bean.MemberBean;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 开放平台登录
 */
public class OpenLoginRequest extends BaseRequest<MemberBean> {
    /**
     * Unlike the two mobile logins, this class adds no headers of its own, so any login parameters
     * must be attached elsewhere.
     */
    public OpenLoginRequest(boolean needUserToken) {
        super(needUserToken);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<MemberBean>>() {
        }.getType();
        response = GsonProvider.createGson().fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/user/login/open";
    }
}

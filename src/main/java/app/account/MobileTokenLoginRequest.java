/*
 * Login by a mobile token: loginWithToken sets the token header, and the reply is read into a
 * ResponseBean carrying a MemberBean.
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
 * 手机令牌登录
 */
public class MobileTokenLoginRequest extends BaseRequest<MemberBean> {
    public MobileTokenLoginRequest(boolean needUserToken) {
        super(needUserToken);
    }

    /**
     * This is the only place the class attaches the token, so it has to be called before the
     * request goes out.
     */
    public void loginWithToken(String mobileToken) {
        addHeader("token", mobileToken);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<MemberBean>>() {
        }.getType();
        response = GsonProvider.createGson().fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/user/login/mobileTokenLogin";
    }
}

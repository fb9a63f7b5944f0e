/*
 * Login by SMS code: loginWithMobile puts the phone, a fixed country code and the code into
 * headers, and the reply is read into a ResponseBean carrying a MemberBean.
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
 * 手机验证码登录
 */
public class MobileLoginRequest extends BaseRequest<MemberBean> {
    public MobileLoginRequest(boolean needUserToken) {
        super(needUserToken);
    }

    /**
     * Call this before the request is sent, since these values travel only as headers; the country
     * is always 86, whatever phone number is given.
     */
    public void loginWithMobile(String phone, String code) {
        addHeader("mobile", phone);
        addHeader("country", "86");
        addHeader("smsCode", String.valueOf(code));
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<MemberBean>>() {
        }.getType();
        response = GsonProvider.createGson().fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/user/login/mobile";
    }
}

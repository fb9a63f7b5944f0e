/*
 * Request for the open-platform accounts bound to the user; Gson reads the reply into a
 * ResponseBean whose data is a string-to-string map and stores it in the inherited response field.
 */
package app.account;

import app.net.BaseRequest;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import app.response.ResponseBean;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * 获取用户绑定的开放平台信息
 */
public class BindInfoRequest extends BaseRequest<Map<String, String>> {

    public BindInfoRequest(boolean needUserToken) {
        super(needUserToken);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The anonymous TypeToken subclass keeps the full nested generic type, so Gson builds a
        // real map for the data instead of guessing a raw type.
        Type type = new TypeToken<ResponseBean<Map<String, String>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/user/secure/getBindInfo";
    }

    public @interface ResultCodes {
        int STATUS_CODE = 100101019;
    }

}

/*
 * Describes the device token refresh call: it names the endpoint path and turns the JSON reply
 * into a ResponseBean whose data is a plain string.
 */
package app.request;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 设备令牌刷新
 */
public class AccessTokenUpdateRequest extends BaseRequest<String> {


    @Override
    public void parseBody(Reader reader) throws Exception {
        // The anonymous TypeToken subclass keeps the full generic type, so Gson builds a String
        // payload and not an untyped value.
        Type paramType = new TypeToken<ResponseBean<String>>() {
        }.getType();

        response = GsonUtils.gson.fromJson(reader, paramType);
    }

    public AccessTokenUpdateRequest() {
        // Always passes false as the BaseRequest flag, so callers cannot choose it.
        super(false);
    }

    @Override
    public String getEndpoint() {
        return "/user/device/updateAccessToken";
    }
}

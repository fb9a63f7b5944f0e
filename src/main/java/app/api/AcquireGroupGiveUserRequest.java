/*
 * Calls the acquireGroupGiveUser endpoint and decodes the reply into a ResponseBean with an
 * untyped Object payload, so only status and message carry meaning.
 */
package app.api;

import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 领取赠送
 */
public class AcquireGroupGiveUserRequest extends BaseRequest<Object> {

    @Override
    public void parseBody(Reader body) throws Exception {
        Type type = new TypeToken<ResponseBean<Object>>() {
        }.getType();
        // Replaces the inherited response field with the parsed result on every call.
        response = GsonUtils.gson.fromJson(body, type);
    }

    @Override
    public String getEndpoint() {
        return "/cms/course/acquireGroupGiveUser";
    }
}

/*
 * Deletes a course order through delOrder; the reply is kept only as a status envelope with an
 * Object payload.
 */
package app.api;

import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 删除订单
 */
public class DeleteOrderRequest extends BaseRequest<Object> {

    /**
     * The flag goes straight to BaseRequest; nothing else is configured here.
     */
    public DeleteOrderRequest(boolean isToken) {
        super(isToken);
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        Type type = new TypeToken<ResponseBean<Object>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(body, type);
    }

    @Override
    public String getEndpoint() {
        return "/cms/courseOrder/delOrder";
    }
}

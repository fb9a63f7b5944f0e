/*
 * Request to the clearAllNoRead message endpoint. parseBody reads the JSON reply through the
 * shared GsonUtils.gson into a ResponseBean wrapping a String-to-Integer map, and stores it in the
 * inherited response field.
 */
package api.chat;

import app.net.BaseRequest;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;
import app.util.GsonUtils;

import java.io.Reader;
import java.util.Map;

/**
 * 清除所有消息未读
 */
public class ClearAllNoReadRequest extends BaseRequest<Object> {
    @Override
    public void parseBody(Reader reader) throws Exception {
        response = GsonUtils.gson.fromJson(reader, new TypeToken<ResponseBean<Map<String, Integer>>>() {
        }.getType());
    }

    public ClearAllNoReadRequest(boolean toke) {
        super(toke);
    }

    @Override
    public String getEndpoint() {
        return "/message/v2/message/clearAllNoRead";
    }
}

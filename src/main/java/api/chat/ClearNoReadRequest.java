/*
 * Request to the clearNoRead message endpoint, typed as BaseRequest of a String-to-Integer map.
 * parseBody reads the reply with GsonUtils.gson into a ResponseBean of that same map and keeps it
 * in the inherited response field.
 */
package api.chat;

import app.net.BaseRequest;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;
import app.util.GsonUtils;

import java.io.Reader;
import java.util.Map;

/**
 * 清除未读
 */
public class ClearNoReadRequest extends BaseRequest<Map<String, Integer>> {
    @Override
    public void parseBody(Reader reader) throws Exception {
        response = GsonUtils.gson.fromJson(reader, new TypeToken<ResponseBean<Map<String, Integer>>>() {
        }.getType());
    }

    public ClearNoReadRequest(boolean toke) {
        super(toke);
    }

    @Override
    public String getEndpoint() {
        return "/message/v2/message/clearNoRead";
    }
}

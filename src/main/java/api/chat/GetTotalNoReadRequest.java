/*
 * Fetches the total unread figure from getTotalNoRead as a ResponseBean of a String-to-Integer
 * map, parsed by GsonUtils.gson.
 */
package api.chat;

import app.net.BaseRequest;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;
import app.util.GsonUtils;

import java.io.Reader;
import java.util.Map;

/**
 * 获取总未读数
 */
public class GetTotalNoReadRequest extends BaseRequest<Map<String, Integer>> {
    @Override
    public void parseBody(Reader reader) throws Exception {
        response = GsonUtils.gson.fromJson(reader, new TypeToken<ResponseBean<Map<String, Integer>>>() {}.getType());
    }

    /**
     * Fixes the BaseRequest flag to false. Unlike ClearNoReadRequest, callers cannot pass it.
     */
    public GetTotalNoReadRequest() {
        super(false);
    }

    @Override
    public String getEndpoint() {
        return "/message/v2/message/getTotalNoRead";
    }
}

/*
 * Fetches the group list from getGroupList. parseBody reads the reply into a ResponseBean wrapping
 * a ResponseDataBean of MessageGroup, which matches the class's type parameter.
 */
package api.chat;

import app.json.GsonProvider;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import app.event2.MessageGroup;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;

/**
 * 获取群列表
 */
public class GetGroupListRequest extends BaseRequest<ResponseDataBean<MessageGroup>> {
    @Override
    public void parseBody(Reader reader) throws Exception {
        // GsonProvider.createGson() is called on every parse. Switching to GsonUtils.gson would
        // change which Gson setup reads MessageGroup.
        response = GsonProvider.createGson().fromJson(reader, new TypeToken<ResponseBean<ResponseDataBean<MessageGroup>>>() {
        }.getType());
    }

    public GetGroupListRequest(boolean tokenProvider) {
        super(tokenProvider);
    }

    @Override
    public String getEndpoint() {
        return "/message/v2/message/getGroupList";
    }
}

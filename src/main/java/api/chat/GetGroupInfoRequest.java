package api.chat;

import app.json.GsonProvider;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.event2.MessageGroup;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;

/**
 * 获取群组信息
 */
public class GetGroupInfoRequest extends BaseRequest<MessageGroup> {
    /**
     * Uses GsonProvider.createGson() instead of the shared GsonUtils.gson; changing this changes
     * which Gson setup reads MessageGroup.
     */
    @Override
    public void parseBody(Reader reader) throws Exception {

        response = GsonProvider.createGson().fromJson(reader, new TypeToken<ResponseBean<MessageGroup>>() {
        }.getType());
    }

    public GetGroupInfoRequest(boolean tokenProvider) {
        super(tokenProvider);
    }

    @Override
    public String getEndpoint() {
        return "/message/v2/message/getGroupInfo";
    }
}

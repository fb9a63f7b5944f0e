package api.chat;

import app.json.GsonProvider;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import app.event2.NotificationMessageBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;

/**
 * 获取消息列表
 */
public class GetMessageListRequest extends BaseRequest<ResponseDataBean<NotificationMessageBean>> {
    /**
     * Parsed with GsonProvider.createGson() into NotificationMessageBean pages;
     * GetMessageListByMsgTypesRequest uses MessageBean and GsonUtils.gson instead, so the two are
     * not interchangeable.
     */
    @Override
    public void parseBody(Reader reader) throws Exception {
        response = GsonProvider.createGson().fromJson(reader, new TypeToken<ResponseBean<ResponseDataBean<NotificationMessageBean>>>() {
        }.getType());
    }

    public GetMessageListRequest(boolean tokenProvider) {
        super(tokenProvider);
    }

    @Override
    public String getEndpoint() {
        return "/message/v2/message/getMessageList";
    }
}

package api.chat;

import app.json.GsonProvider;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import app.event2.MessageGroup;
import ri.a_2;

import java.io.Reader;

/**
 * 获取群列表
 */
public class GetGroupListRequest extends BaseRequest<ResponseDataBean<MessageGroup>> {
    /**
     * Returns a ResponseDataBean page of the MessageGroup type that GetGroupInfoRequest returns
     * singly, also via GsonProvider.createGson().
     */
    @Override
    public void parseBody(Reader reader) throws Exception {
        response = GsonProvider.createGson().m(reader, new a_2<ResponseBean<ResponseDataBean<MessageGroup>>>() {
        }.b);
    }

    public GetGroupListRequest(boolean tokenProvider) {
        super(tokenProvider);
    }

    @Override
    public String getEndpoint() {
        return "/message/v2/message/getGroupList";
    }
}

package api.chat;

import app.json.GsonProvider;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.event2.ChatMessageBean;
import app.event2.CursorPageBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;

/**
 * 获取评论列表
 */
public class GetCommentListByCursorRequest extends BaseRequest<CursorPageBean<ChatMessageBean>> {
    /**
     * Pages by cursor, so the result is a CursorPageBean of ChatMessageBean rather than the
     * ResponseDataBean other list requests use.
     */
    @Override
    public void parseBody(Reader reader) throws Exception {
        response = GsonProvider.createGson().fromJson(reader, new TypeToken<ResponseBean<CursorPageBean<ChatMessageBean>>>() {
        }.getType());
    }

    public GetCommentListByCursorRequest(boolean tokenProvider) {
        super(tokenProvider);
    }

    @Override
    public String getEndpoint() {
        return "/interaction/comment/getCommentListByCursor";
    }
}

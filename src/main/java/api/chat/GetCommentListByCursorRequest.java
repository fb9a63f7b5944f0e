package api.chat;

import app.json.GsonProvider;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.event2.CommentBean2;
import app.event2.CursorPageBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;

/**
 * 获取评论列表
 */
public class GetCommentListByCursorRequest extends BaseRequest<CursorPageBean<CommentBean2>> {
    /**
     * Pages by cursor, so the result is a CursorPageBean of CommentBean2 rather than the
     * ResponseDataBean other list requests use.
     */
    @Override
    public void parseBody(Reader reader) throws Exception {
        response = GsonProvider.createGson().fromJson(reader, new TypeToken<ResponseBean<CursorPageBean<CommentBean2>>>() {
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

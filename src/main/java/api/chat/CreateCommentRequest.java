package api.chat;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.event2.CommentBean2;
import com.google.gson.reflect.TypeToken;
import app.util.GsonUtils;

import java.io.Reader;

/**
 * 发布评论
 */
public class CreateCommentRequest extends BaseRequest<CommentBean2> {
    /**
     * The created comment comes back as one CommentBean2, the same type the cursor comment list
     * pages hold.
     */
    @Override
    public void parseBody(Reader reader) throws Exception {
        response = GsonUtils.gson.fromJson(reader, new TypeToken<ResponseBean<CommentBean2>>() {
        }.getType());
    }

    public CreateCommentRequest(boolean tokenProvider) {
        super(tokenProvider);
    }

    @Override
    public String getEndpoint() {
        return "/interaction/comment/create";
    }
}

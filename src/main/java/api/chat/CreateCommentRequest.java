package api.chat;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.event2.ChatMessageBean;
import com.google.gson.reflect.TypeToken;
import app.util.GsonUtils;

import java.io.Reader;

/**
 * 发布评论
 */
public class CreateCommentRequest extends BaseRequest<ChatMessageBean> {
    /**
     * The created comment comes back as one ChatMessageBean, the same type the cursor comment list
     * pages hold.
     */
    @Override
    public void parseBody(Reader reader) throws Exception {
        response = GsonUtils.gson.fromJson(reader, new TypeToken<ResponseBean<ChatMessageBean>>() {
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

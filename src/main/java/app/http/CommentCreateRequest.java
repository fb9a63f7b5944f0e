/*
 * Request that creates a comment. The three parameters are attached through addHeader, and the
 * reply is parsed with the shared GsonUtils Gson into a ResponseBean holding a LiveCommentBean.
 */
package app.http;

import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.ixrorel.promise.beans.LiveCommentBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class CommentCreateRequest extends BaseRequest<LiveCommentBean> {

    public CommentCreateRequest(boolean useAes) {
        super(useAes);
    }

    @Override
    public String getEndpoint() {
        return "/interaction/comment/create";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The empty anonymous TypeToken subclass keeps the generic type arguments at runtime,
        // which fromJson needs to build the nested bean.
        Type type = new TypeToken<ResponseBean<LiveCommentBean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    public void setCommentCreateParams(String contentId,
                                       String toUserId,
                                       String content) {
        addHeader("contentId", contentId);
        addHeader("toUserId", toUserId);
        addHeader("content", content);
    }
}

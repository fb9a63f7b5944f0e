/*
 * Fetches the comments for one piece of content, parsed as a ResponseBean holding a
 * ResponseDataBean of LiveCommentBean entries.
 */
package app.api;

import com.ixrorel.promise.beans.LiveCommentBean;
import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 获取评论列表
 */
public class CommentByContentIdRequest extends BaseRequest<ResponseDataBean<LiveCommentBean>> {

    public CommentByContentIdRequest(boolean isToken) {
        super(isToken);
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        Type type = new TypeToken<ResponseBean<ResponseDataBean<LiveCommentBean>>>() {
        }.getType();
        // No filtering or expiry is applied, unlike RecommendCourseListRequest; the parsed bean,
        // or null from Gson on an empty body, is stored as is.
        response = GsonUtils.gson.fromJson(body, type);
    }

    @Override
    public String getEndpoint() {
        return "/group/app/getCommentByContentId";
    }
}

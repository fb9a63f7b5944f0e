/*
 * Fetches the replies under one comment; callers set the content and comment ids through
 * putReplayListParams before sending.
 */
package app.api;

import com.ixrorel.promise.beans.course.LessonCommentBean;
import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 获取回复评论列表
 */
public class ReplayCommentListRequest extends BaseRequest<ResponseDataBean<LessonCommentBean>> {

    public ReplayCommentListRequest() {
        super(true);
    }

    /**
     * Adds contentId and commentId through addHeader, plus limit fixed at the string 20, which no
     * caller can change through this method.
     */
    public void putReplayListParams(String contentId, String commentId) {
        addHeader("contentId", contentId);
        addHeader("commentId", commentId);
        addHeader("limit", "20");
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        Type type = new TypeToken<ResponseBean<ResponseDataBean<LessonCommentBean>>>() {
        }.getType();
        // Replies decode as LessonCommentBean entries inside ResponseDataBean.
        response = GsonUtils.gson.fromJson(body, type);
    }

    @Override
    public String getEndpoint() {
        return "/interaction/comment/getReplayCommentList";
    }
}

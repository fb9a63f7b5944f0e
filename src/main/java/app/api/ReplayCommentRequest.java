/*
 * Posts a reply to an existing comment; putReplayParams supplies its fields, and the reply decodes
 * to the created LessonCommentBean.
 */
package app.api;

import com.ixrorel.promise.beans.course.LessonCommentBean;
import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 回复
 */
public class ReplayCommentRequest extends BaseRequest<LessonCommentBean> {

    public ReplayCommentRequest() {
        super(true);
    }

    /**
     * Works like CreateCommentRequest.putCommentParams, with an extra parentId key; all four
     * values go through addHeader under these exact names.
     */
    public void putReplayParams(String contentId, String parentId, String toUserId, String content) {
        addHeader("contentId", contentId);
        addHeader("parentId", parentId);
        addHeader("toUserId", toUserId);
        addHeader("content", content);
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        Type type = new TypeToken<ResponseBean<LessonCommentBean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(body, type);
    }

    @Override
    public String getEndpoint() {
        return "/interaction/comment/replay";
    }
}

/*
 * Posts a new comment on content; callers fill the fields through putCommentParams, then the reply
 * decodes to the created LessonCommentBean.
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
 * 评论
 */
public class CreateCommentRequest extends BaseRequest<LessonCommentBean> {

    public CreateCommentRequest() {
        super(true);
    }

    /**
     * Registers contentId, toUserId and content through BaseRequest.addHeader under those exact
     * keys; the constructor sets none of them, so this must run before the request is sent.
     */
    public void putCommentParams(String contentId, String toUserId, String content) {
        addHeader("contentId", contentId);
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
        return "/interaction/comment/create";
    }
}

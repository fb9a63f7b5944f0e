/*
 * Builds the request that posts a reply under an existing comment, sent to the endpoint path
 * exactly as written and decoded as a ResponseBean of CommentBean.
 */
package app.comment;

import app.net.BaseRequest;
import app.response.ResponseBean;

import com.ixrorel.promise.beans.CommentBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;

public class CommentReplyRequest extends BaseRequest<CommentBean> {

    public CommentReplyRequest(boolean cancelable) {
        super(cancelable);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        response = gson.fromJson(reader, new TypeToken<ResponseBean<CommentBean>>() {
        }.getType());
    }

    @Override
    public String getEndpoint() {
        return "/interaction/comment/replay";
    }

    /**
     * Sends the same three values as a new comment, plus parentId, which the create request does
     * not send.
     */
    public void setReplyParams(String contentId, String parentId, String toUserId, String content) {
        addHeader("contentId", contentId);
        addHeader("parentId", parentId);
        addHeader("toUserId", toUserId);
        addHeader("content", content);
    }

}

/*
 * Builds the request that creates a comment on a content item: setCommentParams passes the content
 * id, target user id and comment text through addHeader, and parseBody decodes the reply with Gson
 * as a ResponseBean wrapping the single CommentBean.
 */
package app.comment;

import app.net.BaseRequest;
import app.response.ResponseBean;

import com.ixrorel.promise.beans.CommentBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;

public class CommentCreateRequest extends BaseRequest<CommentBean> {

    public CommentCreateRequest() {
        // Passes true to the base constructor, the same argument the other requests here name
        // cancelable.
        super(true);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        response = gson.fromJson(reader, new TypeToken<ResponseBean<CommentBean>>() {
        }.getType());
    }

    @Override
    public String getEndpoint() {
        return "/interaction/comment/create";
    }

    public void setCommentParams(String contentId, String toUserId, String content) {
        addHeader("contentId", contentId);
        addHeader("toUserId", toUserId);
        addHeader("content", content);
    }

}

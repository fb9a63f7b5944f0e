/*
 * Fetches the replies under one comment, addressed by content id and comment id, and parses them
 * as CommentBean into a ResponseBean that wraps a ResponseDataBean. Unlike CommentListRequest, it
 * leaves each reply's toAuthor as parsed and does no null-list check.
 */
package app.http;

import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import com.ixrorel.promise.beans.CommentBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class ReplyCommentListRequest extends BaseRequest<ResponseDataBean<CommentBean>> {

    public ReplyCommentListRequest(boolean useAes) {
        super(useAes);
    }

    @Override
    public String getEndpoint() {
        return "/interaction/comment/getReplayCommentList";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<ResponseDataBean<CommentBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    /**
     * Both ids are attached together with a fixed page size of 20.
     */
    public void setReplyCommentListParams(String contentId,
                                          String commentId) {
        addHeader("contentId", contentId);
        addHeader("commentId", commentId);
        addHeader("limit", "20");
    }
}

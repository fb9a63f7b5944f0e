/*
 * Builds the request that deletes one comment: setDeleteParams supplies the content id and comment
 * id through addHeader, and parseBody decodes the reply as a ResponseBean of CommentBean.
 */
package app.comment;

import app.net.BaseRequest;
import app.response.ResponseBean;

import com.ixrorel.promise.beans.CommentBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;

public class CommentDeleteRequest extends BaseRequest<CommentBean> {

    public CommentDeleteRequest() {
        super(true);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        response = gson.fromJson(reader, new TypeToken<ResponseBean<CommentBean>>() {
        }.getType());
        // After decoding, the thread that called parseBody is held for 500 ms before the method
        // returns.
        Thread.sleep(500);
    }

    @Override
    public String getEndpoint() {
        return "/interaction/comment/delete";
    }

    public void setDeleteParams(String contentId, String commentId) {
        addHeader("contentId", contentId);
        addHeader("commentId", commentId);
    }

}

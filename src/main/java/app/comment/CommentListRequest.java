/*
 * Builds the request that fetches the comments of one content item and decodes the reply with Gson
 * into a ResponseBean wrapping a ResponseDataBean of CommentBean entries. Only setContentParams
 * supplies the content id and the page size.
 */
package app.comment;

import android.content.Context;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;

import com.ixrorel.promise.beans.CommentBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;

public class CommentListRequest extends BaseRequest<ResponseDataBean<CommentBean>> {

    public CommentListRequest(boolean cancelable) {
        super(cancelable);
    }

    public CommentListRequest(Context context) {
        super(context);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        response = gson.fromJson(reader, new TypeToken<ResponseBean<ResponseDataBean<CommentBean>>>() {
        }.getType());
    }

    @Override
    public String getEndpoint() {
        return "/interaction/comment/getAllCommentList";
    }

    public void setContentParams(String contentId) {
        addHeader("contentId", contentId);
        // The page size is fixed at 20 for every call, and no parameter of this class changes it.
        addHeader("limit", "20");
    }
}

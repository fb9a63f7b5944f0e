/*
 * Fetches comments for a content item from the same comment-list endpoint as CommentListRequest,
 * but parses them as LiveCommentBean and does no later processing. A success reply may therefore
 * carry a null list, and toAuthor is kept as parsed.
 */
package app.http;

import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import com.ixrorel.promise.beans.LiveCommentBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class LiveCommentListRequest extends BaseRequest<ResponseDataBean<LiveCommentBean>> {

    public LiveCommentListRequest(boolean useAes) {
        super(useAes);
    }

    @Override
    public String getEndpoint() {
        return "/interaction/comment/getCommentList";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<ResponseDataBean<LiveCommentBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    /**
     * contentId chooses the item whose comments are listed, and the page size is fixed at 20.
     */
    public void setLiveCommentListParams(String contentId) {
        addHeader("contentId", contentId);
        addHeader("limit", "20");
    }
}

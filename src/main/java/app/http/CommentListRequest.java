/*
 * Fetches comments for a content id with a page limit of 20 and parses the reply into a
 * ResponseBean that wraps a ResponseDataBean of CommentBean. A successful reply is then checked
 * and changed in place before callers see it.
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
import java.util.List;

public class CommentListRequest extends BaseRequest<ResponseDataBean<CommentBean>> {

    public CommentListRequest(boolean useAes) {
        super(useAes);
    }

    @Override
    public String getEndpoint() {
        return "/interaction/comment/getCommentList";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<ResponseDataBean<CommentBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
        // Only result code 1 with data present counts as success here; every other reply is left
        // as parsed.
        if (response != null && response.getResultCode() == 1 && response.getData() != null) {
            // 数据处理
            List<CommentBean> commentBeans = response.getData().getList();
            // A success reply with no list becomes failure code 0 with an error message. If the
            // code stays 1 and data is present, the list is therefore non-null.
            if (commentBeans == null) {
                response.setResultCode(0);
                response.setMsg("服务器错误！");
            } else {
                for (CommentBean commentBean : commentBeans) {
                    // The toAuthor reference of every comment is cleared after parsing.
                    commentBean.setToAuthor(null);
                }
            }
        }
    }

    public void setCommentListParams(String contentId) {
        addHeader("contentId", contentId);
        // The page size is fixed at 20 and sent as a string.
        addHeader("limit", "20");
    }
}

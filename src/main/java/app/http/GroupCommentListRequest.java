/*
 * Fetches the comments on a content item as LessonCommentBean from one of two endpoints, chosen by
 * groupMode. Parsing matches the plain comment list: a success reply with data but no list becomes
 * code 0 with an error message, and otherwise each comment's toAuthor is cleared.
 */
package app.http;

import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import com.ixrorel.promise.beans.course.LessonCommentBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;

public class GroupCommentListRequest extends BaseRequest<ResponseDataBean<LessonCommentBean>> {
    /**
     * 群组模式
     */
    public boolean groupMode;

    public GroupCommentListRequest(boolean groupMode) {
        // The base is always built with true here, whereas the other requests take that value as a
        // constructor argument.
        super(true);
        this.groupMode = groupMode;
    }

    @Override
    public String getEndpoint() {
        // true selects the group endpoint; false selects the interaction comment list that the
        // other comment list requests also use.
        return groupMode ? "/group/app/getCommentByContentId" : "/interaction/comment/getCommentList";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<ResponseDataBean<LessonCommentBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
        if (response != null && response.getResultCode() == 1 && response.getData() != null) {
            // 数据处理
            List<LessonCommentBean> commentBeans = response.getData().getList();
            if (commentBeans == null) {
                response.setResultCode(0);
                response.setMsg("服务器错误！");
            } else {
                for (LessonCommentBean commentBean : commentBeans) {
                    commentBean.setToAuthor(null);
                }
            }
        }
    }

    public void setGroupCommentListParams(String contentId) {
        addHeader("contentId", contentId);
        // The page size is fixed at 20 and sent as a string.
        addHeader("limit", "20");
    }
}

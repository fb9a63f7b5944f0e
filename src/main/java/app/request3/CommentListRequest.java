/*
 * Request for the full comment list that names its endpoint and parses the body as a result
 * wrapper around a paged data object of teacher reviews.
 */
package app.request3;

import com.ixrorel.promise.beans.group.TeacherReviewsBean;

import java.io.Reader;
import java.lang.reflect.Type;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

public class CommentListRequest extends BaseRequest<ResponseDataBean<TeacherReviewsBean>> {
    public CommentListRequest(boolean userLogin) {
        super(userLogin);
    }

    @Override
    public String getEndpoint() {
        return "/interaction/comment/getAllCommentList";
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        // The anonymous TypeToken subclass keeps the nested generic type at runtime, so Gson
        // builds ResponseDataBean<TeacherReviewsBean> instead of untyped maps.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<TeacherReviewsBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(body, type);
    }
}

/*
 * Request for a teacher's comment on a moment that parses the reply as a result wrapper around a
 * TeacherReviewsBean.
 */
package app.request3;

import com.ixrorel.promise.beans.group.TeacherReviewsBean;

import java.io.Reader;
import java.lang.reflect.Type;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

public class TeacherCommentRequest extends BaseRequest<TeacherReviewsBean> {

    public TeacherCommentRequest(boolean userLogin) {
        super(userLogin);
    }

    @Override
    public String getEndpoint() {
        return "/group/moment/teacherComment";
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        // Captures ResponseBean<TeacherReviewsBean> so Gson builds the typed bean; the entire body
        // is consumed in this one call.
        Type type = new TypeToken<ResponseBean<TeacherReviewsBean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(body, type);
    }
}

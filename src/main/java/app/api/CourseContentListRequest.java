/*
 * Loads all scheduled lessons in a group from getCourseContentList as a ResponseBean wrapping a
 * ResponseDataBean of LessonBean.
 */
package app.api;

import com.ixrorel.promise.beans.course.LessonBean;
import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 群内的所有课程安排
 */
public class CourseContentListRequest extends BaseRequest<ResponseDataBean<LessonBean>> {

    public CourseContentListRequest(boolean isToken) {
        super(isToken);
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        Type type = new TypeToken<ResponseBean<ResponseDataBean<LessonBean>>>() {
        }.getType();
        // Uses the same parsed type as CourseContentRelationRequest; only the endpoint differs
        // between the two.
        response = GsonUtils.gson.fromJson(body, type);
    }

    @Override
    public String getEndpoint() {
        return "/group/course/getCourseContentList";
    }
}

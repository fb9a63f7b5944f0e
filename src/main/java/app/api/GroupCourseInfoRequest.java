/*
 * Loads the detail of one group course, decoding the reply into a CourseDetailBean wrapped in
 * ResponseBean.
 */
package app.api;

import com.ixrorel.promise.beans.course.CourseDetailBean;
import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 课程详情
 */
public class GroupCourseInfoRequest extends BaseRequest<CourseDetailBean> {

    public GroupCourseInfoRequest(boolean isToken) {
        super(isToken);
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        Type type = new TypeToken<ResponseBean<CourseDetailBean>>() {
        }.getType();
        // The decoded value is stored unchanged; no expiry or result-code rewriting happens for
        // this endpoint.
        response = GsonUtils.gson.fromJson(body, type);
    }

    @Override
    public String getEndpoint() {
        return "/group/course/getGroupCourseInfo";
    }
}

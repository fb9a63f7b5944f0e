package app.api;

import com.ixrorel.promise.beans.course.CourseDetailBean;
import json.JsonHelper;
import net.BaseRequest;
import app.response.ResponseBean;
import ri.a_2;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 课程详情
 */
public class GroupCourseInfoRequest extends BaseRequest<CourseDetailBean> {

    /**
     * isToken is chosen by the caller.
     */
    public GroupCourseInfoRequest(boolean isToken) {
        super(isToken);
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        // A single CourseDetailBean, not a list, is expected in the data.
        Type type = new a_2<ResponseBean<CourseDetailBean>>() {
        }.b;
        response = JsonHelper.gson.m(body, type);
    }

    @Override
    public String getEndpoint() {
        return "/group/course/getGroupCourseInfo";
    }
}

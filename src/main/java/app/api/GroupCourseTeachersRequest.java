/*
 * Fetches the teachers of a group course, decoding a ResponseDataBean of TeacherBean nested in
 * ResponseBean.
 */
package app.api;

import com.ixrorel.promise.beans.course.TeacherBean;
import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 获取老师列表
 */
public class GroupCourseTeachersRequest extends BaseRequest<ResponseDataBean<TeacherBean>> {

    public GroupCourseTeachersRequest(boolean isToken) {
        super(isToken);
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        Type type = new TypeToken<ResponseBean<ResponseDataBean<TeacherBean>>>() {
        }.getType();
        // Both generic levels are given so each item becomes a TeacherBean rather than an untyped
        // map.
        response = GsonUtils.gson.fromJson(body, type);
    }

    @Override
    public String getEndpoint() {
        return "/group/member/getGroupCourseTeachers";
    }
}

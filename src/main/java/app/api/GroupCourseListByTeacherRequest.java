/*
 * Lists a teacher's group courses as UniversityFeedBean items inside a ResponseDataBean, unlike
 * RecommendCourseListRequest, which returns a bare List.
 */
package app.api;

import com.ixrorel.promise.beans.university.UniversityFeedBean;
import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 获取老师课程
 */
public class GroupCourseListByTeacherRequest extends BaseRequest<ResponseDataBean<UniversityFeedBean>> {
    public GroupCourseListByTeacherRequest(boolean isToken) {
        super(isToken);
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        Type type = new TypeToken<ResponseBean<ResponseDataBean<UniversityFeedBean>>>() {
        }.getType();
        // No filtering by item type happens here, so every feed entry the server sends is kept,
        // whatever its type.
        response = GsonUtils.gson.fromJson(body, type);
    }

    @Override
    public String getEndpoint() {
        return "/cms/course/getGroupCourseListByTeacher";
    }
}

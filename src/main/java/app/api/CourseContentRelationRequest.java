/*
 * Queries lesson relations by time from getCourseContentRelationListByTime, decoding a
 * ResponseDataBean of LessonBean inside ResponseBean.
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
 * 获取关联
 */
public class CourseContentRelationRequest extends BaseRequest<ResponseDataBean<LessonBean>> {

    public CourseContentRelationRequest(boolean isToken) {
        super(isToken);
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        // The TypeToken must spell out every generic level; changing the item type here changes
        // what getData returns to callers.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<LessonBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(body, type);
    }

    @Override
    public String getEndpoint() {
        return "/group/course/getCourseContentRelationListByTime";
    }
}

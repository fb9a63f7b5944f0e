/*
 * Same endpoint and reply type as ChildCourseGroupContextRequest, a ResponseDataBean of ClassBean
 * inside ResponseBean, but constructed from a boolean flag.
 */
package app.api;

import com.ixrorel.promise.beans.course.ClassBean;
import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 获取用户关联的课程组
 */
public class ChildCourseGroupRequest extends BaseRequest<ResponseDataBean<ClassBean>> {

    public ChildCourseGroupRequest(boolean isToken) {
        super(isToken);
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        // Both generic levels are spelled out so Gson builds ClassBean items; a raw class literal
        // would lose them and yield untyped maps.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<ClassBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(body, type);
    }

    @Override
    public String getEndpoint() {
        return "/group/app/getChildCourseGroup";
    }
}

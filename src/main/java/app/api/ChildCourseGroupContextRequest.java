/*
 * Loads the course groups linked to a child through getChildCourseGroup, decoding a
 * ResponseDataBean of ClassBean items; it is built from an Android Context.
 */
package app.api;

import android.content.Context;

import com.ixrorel.promise.beans.course.ClassBean;
import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 获取关联的课程组
 */
public class ChildCourseGroupContextRequest extends BaseRequest<ResponseDataBean<ClassBean>> {

    public ChildCourseGroupContextRequest(Context ctx) {
        // ChildCourseGroupRequest hits the same endpoint with the same type but is built from a
        // boolean flag instead of a Context.
        super(ctx);
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        Type type = new TypeToken<ResponseBean<ResponseDataBean<ClassBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(body, type);
    }

    @Override
    public String getEndpoint() {
        return "/group/app/getChildCourseGroup";
    }
}

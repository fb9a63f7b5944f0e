/*
 * Loads the course groups bound to the user as a ResponseDataBean of ClassBean, the same payload
 * type the child course group requests use.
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
 * 用户绑定课组
 */
public class UserCourseGroupRequest extends BaseRequest<ResponseDataBean<ClassBean>> {

    public UserCourseGroupRequest(boolean isToken) {
        super(isToken);
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        Type type = new TypeToken<ResponseBean<ResponseDataBean<ClassBean>>>() {
        }.getType();
        // Stored without filtering or expiry; callers check the result code themselves.
        response = GsonUtils.gson.fromJson(body, type);
    }

    @Override
    public String getEndpoint() {
        return "/group/app/getUserCourseGroup";
    }
}

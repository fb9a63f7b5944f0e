package app.api;

import app.analysis.bean.CourseBean2;
import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 获取课程配置
 */
public class CourseConfigListRequest extends BaseRequest<List<CourseBean2>> {


    /**
     * isToken is supplied by the caller.
     */
    public CourseConfigListRequest(boolean isToken) {
        super(isToken);
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        // The data is a bare List of CourseBean2, with no ResponseDataBean wrapper.
        Type type = new TypeToken<ResponseBean<List<CourseBean2>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(body, type);
    }

    @Override
    public String getEndpoint() {
        return "/cms/course/getCourseConfigList";
    }
}

/*
 * Retrieves the course configuration list, decoding the data field straight into a List of
 * CourseConfigBean inside ResponseBean.
 */
package app.api;

import app.analysis.bean.CourseConfigBean;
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
public class CourseConfigListRequest extends BaseRequest<List<CourseConfigBean>> {


    /**
     * The boolean flag is forwarded to BaseRequest without change.
     */
    public CourseConfigListRequest(boolean isToken) {
        super(isToken);
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        // The data is a bare List of CourseConfigBean, with no ResponseDataBean wrapper.
        Type type = new TypeToken<ResponseBean<List<CourseConfigBean>>>() {
        }.getType();
        // No post-processing follows, so a missing or null data field leaves getData null for
        // callers to handle.
        response = GsonUtils.gson.fromJson(body, type);
    }

    @Override
    public String getEndpoint() {
        return "/cms/course/getCourseConfigList";
    }
}

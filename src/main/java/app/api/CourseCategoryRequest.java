/*
 * Fetches the course category list and, on success, stamps a two-hour expiry when the server
 * supplied none.
 */
package app.api;

import com.ixrorel.promise.beans.course.CourseSortBean;
import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 获取分类
 */
public class CourseCategoryRequest extends BaseRequest<List<CourseSortBean>> {

    public CourseCategoryRequest() {
        super(true);
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        Type type = new TypeToken<ResponseBean<List<CourseSortBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(body, type);

        // Only a parsed bean with result code 1 and expireTime 0 gets the default; 1000*60*60*2 is
        // 7,200,000 ms, two hours from now, and any expiry the server sent is kept.
        if (response != null && response.getResultCode() == 1 && response.getExpireTime() == 0) {
            response.setExpireTime(System.currentTimeMillis() + 1000 * 60 * 60 * 2);
        }
    }

    @Override
    public String getEndpoint() {
        return "/cms/course/getCourseCategory";
    }
}

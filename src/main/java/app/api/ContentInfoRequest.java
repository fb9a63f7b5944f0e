/*
 * Reads a single content item from contentInfo as a LessonBean; LessonContentInfoRequest targets
 * the same endpoint with the same payload type.
 */
package app.api;

import com.ixrorel.promise.beans.course.LessonBean;
import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 获取内容信息
 */
public class ContentInfoRequest extends BaseRequest<LessonBean> {

    public ContentInfoRequest(boolean isToken) {
        super(isToken);
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        Type type = new TypeToken<ResponseBean<LessonBean>>() {
        }.getType();
        // Stores the decoded envelope on the inherited response field, with no check of the result
        // code here.
        response = GsonUtils.gson.fromJson(body, type);
    }

    @Override
    public String getEndpoint() {
        return "/cms/app/contentInfo";
    }
}

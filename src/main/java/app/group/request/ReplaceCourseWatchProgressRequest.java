/*
 * Reports course content watch progress. parseBody decodes the reply with its data typed as plain
 * Object, so Gson builds generic values for it, and the result is kept in the inherited response
 * field.
 */
package app.group.request;

import com.google.gson.reflect.TypeToken;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 课程内容观看进度上报
 */
public class ReplaceCourseWatchProgressRequest extends BaseRequest<Object> {

    public ReplaceCourseWatchProgressRequest(boolean encrypt) {
        super(encrypt);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The TypeToken keeps ResponseBean's generic argument for Gson.
        Type type = new TypeToken<ResponseBean<Object>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/group/courseContent/replaceGroupCourseWatchProgress";
    }


}

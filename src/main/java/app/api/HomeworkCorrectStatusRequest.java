/*
 * Lists group course homework filtered by correction status, decoding the data as a bare List of
 * HomeworkBean.
 */
package app.api;

import android.content.Context;

import com.ixrorel.promise.beans.course.HomeworkBean;
import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 按批改状态获取作业
 */
public class HomeworkCorrectStatusRequest extends BaseRequest<List<HomeworkBean>> {
    /**
     * Forwards the boolean flag to the matching BaseRequest constructor.
     */
    public HomeworkCorrectStatusRequest(boolean isToken) {
        super(isToken);
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        Type type = new TypeToken<ResponseBean<List<HomeworkBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(body, type);
    }

    /**
     * Context variant of the constructor; it only passes the Context to BaseRequest and changes
     * nothing about parsing or the endpoint.
     */
    public HomeworkCorrectStatusRequest(Context ctx) {
        super(ctx);
    }

    @Override
    public String getEndpoint() {
        return "/group/courseHomework/getGroupCourseHomeworkByCorrectStatus";
    }
}

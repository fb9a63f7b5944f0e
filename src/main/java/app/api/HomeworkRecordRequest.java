/*
 * Fetches a single homework record, decoded as one HomeworkBean in the ResponseBean envelope.
 */
package app.api;

import com.ixrorel.promise.beans.course.HomeworkBean;
import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 获取作业记录
 */
public class HomeworkRecordRequest extends BaseRequest<HomeworkBean> {

    public HomeworkRecordRequest() {
        // Fixes the BaseRequest flag to true; no overload lets a caller pass false.
        super(true);
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        Type type = new TypeToken<ResponseBean<HomeworkBean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(body, type);
    }

    @Override
    public String getEndpoint() {
        return "/group/courseHomework/getHomeworkRecord";
    }
}

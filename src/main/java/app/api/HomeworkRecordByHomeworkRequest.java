/*
 * Fetches the records for a given homework, decoded as a ResponseDataBean of
 * HomeworkChildStatusBean inside ResponseBean.
 */
package app.api;

import com.ixrorel.promise.beans.course.HomeworkChildStatusBean;
import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 获取作业情况
 */
public class HomeworkRecordByHomeworkRequest extends BaseRequest<ResponseDataBean<HomeworkChildStatusBean>> {

    public HomeworkRecordByHomeworkRequest(boolean isToken) {
        super(isToken);
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        Type type = new TypeToken<ResponseBean<ResponseDataBean<HomeworkChildStatusBean>>>() {
        }.getType();
        // Unlike HomeworkRecordRequest, which yields one HomeworkBean, this reply holds a
        // ResponseDataBean of HomeworkChildStatusBean entries.
        response = GsonUtils.gson.fromJson(body, type);
    }

    @Override
    public String getEndpoint() {
        return "/group/courseHomework/getGroupCourseHomeworkRecordByHomework";
    }
}

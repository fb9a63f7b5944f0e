package app.api;

import com.ixrorel.promise.beans.course.HomeworkBean;
import json.JsonHelper;
import net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import ri.a_2;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 获取孩子的作业记录列表
 */
public class HomeworkRecordListByChildRequest extends BaseRequest<ResponseDataBean<HomeworkBean>> {

    /**
     * isToken is supplied by the caller.
     */
    public HomeworkRecordListByChildRequest(boolean isToken) {
        super(isToken);
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        // Wrapped in ResponseDataBean, unlike HomeworkCorrectStatusRequest, which reads a bare
        // List of the same HomeworkBean.
        Type type = new a_2<ResponseBean<ResponseDataBean<HomeworkBean>>>() {
        }.b;
        response = JsonHelper.gson.m(body, type);
    }

    @Override
    public String getEndpoint() {
        return "/group/courseHomework/getGroupCourseHomeworkRecordListByChild";
    }
}

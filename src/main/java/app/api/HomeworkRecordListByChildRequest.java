/*
 * Lists one child's homework records from the group course homework service as a ResponseDataBean
 * of HomeworkBean.
 */
package app.api;

import com.ixrorel.promise.beans.course.HomeworkBean;
import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 获取孩子的作业记录列表
 */
public class HomeworkRecordListByChildRequest extends BaseRequest<ResponseDataBean<HomeworkBean>> {

    public HomeworkRecordListByChildRequest(boolean isToken) {
        super(isToken);
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        Type type = new TypeToken<ResponseBean<ResponseDataBean<HomeworkBean>>>() {
        }.getType();
        // Uses the same HomeworkBean item type as HomeworkCorrectStatusRequest, but wrapped in
        // ResponseDataBean rather than a bare List, so callers unwrap one more level.
        response = GsonUtils.gson.fromJson(body, type);
    }

    @Override
    public String getEndpoint() {
        return "/group/courseHomework/getGroupCourseHomeworkRecordListByChild";
    }
}

package app.api;

import app.net.BaseRequest;
import com.google.gson.reflect.TypeToken;
import app.response.ResponseBean;

import com.ixrorel.promise.beans.course.HomeworkSubmitBean;

import java.io.Reader;

public class GroupHomeworkSubmitRequest extends BaseRequest<HomeworkSubmitBean> {
    public GroupHomeworkSubmitRequest() {
        // Passes false for the flag that MomentGetRequest takes as isEncrypt.
        super(false);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The empty anonymous TypeToken keeps ResponseBean<HomeworkSubmitBean> at runtime. A
        // class literal would lose the payload type to erasure.
        response = BaseRequest.gson.fromJson(reader, new TypeToken<ResponseBean<HomeworkSubmitBean>>() {
        }.getType());
    }

    @Override
    public String getEndpoint() {
        return "/group/courseHomework/submitGroupCourseHomework";
    }
}

/*
 * Creates a task and reads the created task back as a ResponseBean of DefaultTaskBean; the boolean
 * constructor argument is passed to BaseRequest unchanged.
 */
package app.request;

import com.ixrorel.promise.beans.task.DefaultTaskBean;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 创建任务
 */
public class TaskCreateRequest extends BaseRequest<DefaultTaskBean> {

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The TypeToken keeps DefaultTaskBean as the payload type.
        Type paramType = new TypeToken<ResponseBean<DefaultTaskBean>>() {
        }.getType();

        response = GsonUtils.gson.fromJson(reader, paramType);
    }

    public TaskCreateRequest(boolean header) {
        super(header);
    }

    @Override
    public String getEndpoint() {
        return "/promise/task/create";
    }
}

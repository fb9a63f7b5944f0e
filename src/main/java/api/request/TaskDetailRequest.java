/*
 * Fetches the detail of a default task from the same /promise/task/get path used by
 * TaskBeanRequest and TaskSyncRequest, decoding data as a single DefaultTaskBean into the
 * inherited response field.
 */
package api.request;

import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.ixrorel.promise.beans.task.DefaultTaskBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 获取默认任务详细内容
 */
public class TaskDetailRequest extends BaseRequest<DefaultTaskBean> {

    public TaskDetailRequest(boolean isRunInBackground) {
        super(isRunInBackground);
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        Type responseType = new TypeToken<ResponseBean<DefaultTaskBean>>() {
        }.getType();

        // Gson ignores reply fields that DefaultTaskBean does not declare, which is why one path
        // can feed three different bean types.
        response = GsonUtils.gson.fromJson(body, responseType);

    }

    @Override
    public String getEndpoint() {
        return "/promise/task/get";
    }
}

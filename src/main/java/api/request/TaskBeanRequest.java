/*
 * Reads one task's entity from /promise/task/get and decodes its data as a TaskBean.
 * TaskDetailRequest and TaskSyncRequest call the same path but decode into DefaultTaskBean and
 * TaskSyncBean, so the class chosen decides which fields get mapped.
 */
package api.request;

import android.content.Context;

import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.ixrorel.promise.beans.task.TaskBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 获得任务实体信息
 */
public class TaskBeanRequest extends BaseRequest<TaskBean> {

    public TaskBeanRequest(boolean isRunInBackground) {
        super(isRunInBackground);
    }

    /**
     * This Context variant hands its argument straight to the matching BaseRequest constructor;
     * parsing is unchanged.
     */
    public TaskBeanRequest(Context context) {
        super(context);
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        Type responseType = new TypeToken<ResponseBean<TaskBean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(body, responseType);
    }

    @Override
    public String getEndpoint() {
        return "/promise/task/get";
    }
}

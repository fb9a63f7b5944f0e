/*
 * Fetches child info: the shared GsonUtils.gson decodes the reply body into a ResponseBean whose
 * data is a single TaskDetailBean, not a page or a list.
 */
package api.request;

import app.bean.TaskDetailBean;
import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 孩子信息请求
 */
public class ChildInfoRequest extends BaseRequest<TaskDetailBean> {
    public ChildInfoRequest(boolean isRunInBackground) {
        super(isRunInBackground);
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        // The TypeToken subclass carries the nested generic type past erasure, so Gson builds a
        // TaskDetailBean for data.
        Type responseType = new TypeToken<ResponseBean<TaskDetailBean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(body, responseType);
    }

    @Override
    public String getEndpoint() {
        return "/promise/personTaskDetail/childInfo";
    }
}

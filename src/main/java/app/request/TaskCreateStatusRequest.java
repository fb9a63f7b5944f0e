/*
 * Asks /promise/task/getIsCreate for a task creation status and parses it into a ResponseBean
 * holding an ActionResultBean.
 */
package app.request;

import static app.util.GsonUtils.gson;

import app.bean.ActionResultBean;
import app.net.BaseRequest;
import app.response.ResponseBean;

import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class TaskCreateStatusRequest extends BaseRequest<ActionResultBean> {

    public TaskCreateStatusRequest(boolean isCache) {
        super(isCache);
    }

    @Override
    public String getEndpoint() {
        return "/promise/task/getIsCreate";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The TypeToken names ActionResultBean so the data field is built as that bean.
        Type type = new TypeToken<ResponseBean<ActionResultBean>>() {
        }.getType();
        this.response = gson.fromJson(reader, type);
    }
}

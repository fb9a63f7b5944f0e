/*
 * Fetches one personal task from /promise/personTask/get and parses it into a ResponseBean holding
 * a TaskBean.
 */
package app.request;

import static app.util.GsonUtils.gson;

import app.net.BaseRequest;
import app.response.ResponseBean;

import com.ixrorel.promise.beans.task.TaskBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class PersonTaskGetRequest extends BaseRequest<TaskBean> {

    public PersonTaskGetRequest(boolean isCache) {
        super(isCache);
    }

    @Override
    public String getEndpoint() {
        return "/promise/personTask/get";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The TypeToken makes gson build the data object as a TaskBean.
        Type type = new TypeToken<ResponseBean<TaskBean>>() {
        }.getType();
        this.response = gson.fromJson(reader, type);
    }
}

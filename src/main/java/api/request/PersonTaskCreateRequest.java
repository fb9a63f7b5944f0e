/*
 * Creates a personal task from a task id; the data in the reply is decoded as a bare Object.
 */
package api.request;

import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 根据任务 id 创建个人任务
 */
public class PersonTaskCreateRequest extends BaseRequest<Object> {
    public PersonTaskCreateRequest(boolean isRunInBackground) {
        super(isRunInBackground);
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        // With Object as the data type, Gson fills data with its default mapping (maps, lists,
        // strings, doubles), so no typed bean is produced.
        Type responseType = new TypeToken<ResponseBean<Object>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(body, responseType);

    }

    @Override
    public String getEndpoint() {
        return "/promise/personTask/createByTaskId";
    }
}

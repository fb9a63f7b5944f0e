package api.request;

import app.codec.JsonCodec;
import app.net.BaseRequest;
import app.response.ResponseBean;
import ri.a_2;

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
        // Data is typed as Object, so no payload shape is enforced and callers get nothing typed
        // beyond the result code and message.
        Type responseType = new a_2<ResponseBean<Object>>() {
        }.b;
        response = JsonCodec.GSON.m(body, responseType);

    }

    @Override
    public String getEndpoint() {
        return "/promise/personTask/createByTaskId";
    }
}

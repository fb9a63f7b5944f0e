/*
 * Calls /promise/personTask/score and parses the reply into a ResponseBean holding a
 * ReviewResultBean.
 */
package app.request;

import static app.util.GsonUtils.gson;

import app.net.BaseRequest;
import app.response.ResponseBean;

import com.ixrorel.promise.beans.task.ReviewResultBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class PersonTaskScoreRequest extends BaseRequest<ReviewResultBean> {

    public PersonTaskScoreRequest(boolean isCache) {
        super(isCache);
    }

    @Override
    public String getEndpoint() {
        return "/promise/personTask/score";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The generic type is captured so the data field becomes a ReviewResultBean.
        Type type = new TypeToken<ResponseBean<ReviewResultBean>>() {
        }.getType();
        this.response = gson.fromJson(reader, type);
    }
}

/*
 * Calls /promise/personTask/saveAll and parses only the status part of the reply into a
 * ResponseBean<Void>.
 */
package app.request;

import static app.util.GsonUtils.gson;

import app.net.BaseRequest;
import app.response.ResponseBean;

import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class PersonTaskSaveAllRequest extends BaseRequest<Void> {

    public PersonTaskSaveAllRequest(boolean isCache) {
        super(isCache);
    }

    @Override
    public String getEndpoint() {
        return "/promise/personTask/saveAll";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // No data type is expected; callers check the result code.
        Type type = new TypeToken<ResponseBean<Void>>() {
        }.getType();
        this.response = gson.fromJson(reader, type);
    }
}

/*
 * Calls /promise/personTask/create and parses only the status part of the reply into a
 * ResponseBean<Void>.
 */
package app.request;

import static app.util.GsonUtils.gson;

import app.net.BaseRequest;
import app.response.ResponseBean;

import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class PersonTaskCreateRequest extends BaseRequest<Void> {

    public PersonTaskCreateRequest(boolean isCache) {
        super(isCache);
    }

    @Override
    public String getEndpoint() {
        return "/promise/personTask/create";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // Void data means success or failure is read from the result code and message alone.
        Type type = new TypeToken<ResponseBean<Void>>() {
        }.getType();
        this.response = gson.fromJson(reader, type);
    }
}

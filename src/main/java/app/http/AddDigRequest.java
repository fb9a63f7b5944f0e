/*
 * Sends an add-dig interaction to /interaction/dig/addDig; parseBody reads the reply straight from
 * the stream into a ResponseBean with no data and keeps it in the inherited response field.
 */
package app.http;

import app.net.BaseRequest;
import app.response.ResponseBean;

import java.io.Reader;
import java.lang.reflect.Type;
import com.google.gson.reflect.TypeToken;

/**
 * 点赞
 */
public class AddDigRequest extends BaseRequest<Void> {

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<Void>>() {
        }.getType();
        response = gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/interaction/dig/addDig";
    }
}

package app.http;

import app.net.BaseRequest;
import app.response.ResponseBean;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 点赞
 */
public class AddDigRequest extends BaseRequest<Void> {

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The empty anonymous subclass keeps the generic type ResponseBean<Void> at runtime, so
        // only the envelope is parsed.
        Type type = new ri.a_2<ResponseBean<Void>>() {
        }.b;
        response = gson.m(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/interaction/dig/addDig";
    }
}

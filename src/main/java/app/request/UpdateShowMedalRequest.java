/*
 * Calls the child updateShowMadel endpoint and reads the reply as a ResponseBean typed with Void.
 */
package app.request;

import app.net.BaseRequest;
import app.util.GsonUtils;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class UpdateShowMedalRequest extends BaseRequest<Void> {

    @Override
    public void parseBody(Reader reader) throws Exception {
        // Void has no instances, so the payload can only come back null.
        Type type = new TypeToken<ResponseBean<Void>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/promise/child/updateShowMadel";
    }
}

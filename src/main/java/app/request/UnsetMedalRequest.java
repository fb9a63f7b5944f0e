/*
 * Calls /promise/pendant/unsetMedal and parses the reply into a ResponseBean<Object> using the
 * Gson from GsonProvider.createGson().
 */
package app.request;

import app.json.GsonProvider;
import app.net.BaseRequest;
import app.response.ResponseBean;

import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class UnsetMedalRequest extends BaseRequest<Object> {

    public UnsetMedalRequest(boolean isCache) {
        super(isCache);
    }

    @Override
    public String getEndpoint() {
        return "/promise/pendant/unsetMedal";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // Object as data type means gson keeps any data in generic form; callers rely on the
        // result code.
        Type type = new TypeToken<ResponseBean<Object>>() {
        }.getType();
        this.response = GsonProvider.createGson().fromJson(reader, type);
    }
}

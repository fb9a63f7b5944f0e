/*
 * Calls /promise/pendant/clickNewPendant and parses the reply into a ResponseBean holding an
 * Integer, using the Gson from GsonProvider.createGson().
 */
package app.request;

import app.json.GsonProvider;
import app.net.BaseRequest;
import app.response.ResponseBean;

import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class ClickNewPendantRequest extends BaseRequest<Integer> {

    public ClickNewPendantRequest(boolean isCache) {
        super(isCache);
    }

    @Override
    public String getEndpoint() {
        return "/promise/pendant/clickNewPendant";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<Integer>>() {
        }.getType();
        // Uses GsonProvider rather than the shared GsonUtils instance, so this parse follows that
        // provider's settings.
        this.response = GsonProvider.createGson().fromJson(reader, type);
    }
}

/*
 * Calls /promise/pendant/pickNewPendant and parses the reply into a ResponseBean holding an
 * IntegralDetailBean, using the Gson from GsonProvider.createGson().
 */
package app.request;

import app.json.GsonProvider;
import app.net.BaseRequest;
import app.response.ResponseBean;

import com.ixrorel.promise.library.bean.IntegralDetailBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class PickNewPendantRequest extends BaseRequest<IntegralDetailBean> {

    public PickNewPendantRequest(boolean isCache) {
        super(isCache);
    }

    @Override
    public String getEndpoint() {
        return "/promise/pendant/pickNewPendant";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<IntegralDetailBean>>() {
        }.getType();
        // Parsing here goes through GsonProvider rather than the shared GsonUtils instance used by
        // most of these requests.
        this.response = GsonProvider.createGson().fromJson(reader, type);
    }
}

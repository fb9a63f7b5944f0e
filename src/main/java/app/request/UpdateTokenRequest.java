/*
 * Sends a device token update to the user device updateToken endpoint and parses the reply as a
 * ResponseBean of Boolean.
 */
package app.request;

import app.json.GsonProvider;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class UpdateTokenRequest extends BaseRequest<Boolean> {
    @Override
    public void parseBody(Reader reader) throws Exception {
        // Boolean is the boxed type, so a missing or null payload stays null rather than
        // defaulting to false.
        Type type = new TypeToken<ResponseBean<Boolean>>() {
        }.getType();
        // Parses with GsonProvider.createGson() instead of the shared GsonUtils.gson.
        response = GsonProvider.createGson().fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/user/device/updateToken";
    }
}

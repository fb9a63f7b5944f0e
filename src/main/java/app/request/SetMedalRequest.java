/*
 * Calls the pendant setMedal endpoint and parses the reply as a ResponseBean of Object.
 */
package app.request;

import app.json.GsonProvider;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class SetMedalRequest extends BaseRequest<Object> {

    public SetMedalRequest(boolean isEncrypt) {
        super(isEncrypt);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // With Object as the payload type, Gson yields plain values rather than a typed bean:
        // maps, lists, strings, booleans, and numbers as Double.
        Type type = new TypeToken<ResponseBean<Object>>() {
        }.getType();
        // Uses GsonProvider.createGson(), not the shared GsonUtils.gson.
        response = GsonProvider.createGson().fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/promise/pendant/setMedal";
    }
}

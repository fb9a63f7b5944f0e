package app.request;

import app.json.GsonProvider;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class ImUrlRequest extends BaseRequest<String> {

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type paramType = new TypeToken<ResponseBean<String>>() {
        }.getType();

        // Builds its Gson through GsonProvider rather than the shared GsonUtils.gson used by every
        // other request here.
        response = GsonProvider.createGson().fromJson(reader, paramType);
    }

    public ImUrlRequest() {
        super(false);
    }

    @Override
    public String getEndpoint() {
        return "/app/im/getImUrl";
    }
}

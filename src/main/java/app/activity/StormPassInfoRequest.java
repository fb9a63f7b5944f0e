/*
 * Declares the stormpass info request, whose body is parsed with the static GsonUtils instance
 * into a ResponseBean of PlayLimitInfo held in the inherited response field.
 */
package app.activity;

import app.activity2.PlayLimitInfo;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class StormPassInfoRequest extends BaseRequest<PlayLimitInfo> {

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<PlayLimitInfo>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/activity/stormpass/getInfo";
    }
}

/*
 * Declares the request for one activity's configuration: parseBody reads a ResponseBean of
 * ActivityConfigInfo into the inherited response field, and getEndpoint gives the path.
 */
package app.activity;

import app.activity2.ActivityConfigInfo;
import app.json.GsonProvider;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class ActivityDetailRequest extends BaseRequest<ActivityConfigInfo> {

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<ActivityConfigInfo>>() {
        }.getType();
        // Parsing goes through GsonProvider.createGson() here, while some sibling requests use the
        // static GsonUtils.gson field instead.
        response = GsonProvider.createGson().fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/activity/activity/getActivity";
    }
}

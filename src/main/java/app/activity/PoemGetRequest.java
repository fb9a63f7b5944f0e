/*
 * Declares the poem get request, which yields activity detail rather than a poem bean: the body is
 * parsed into a ResponseBean of ActivityDetailBean.
 */
package app.activity;

import app.activity2.ActivityDetailBean;
import app.json.GsonProvider;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class PoemGetRequest extends BaseRequest<ActivityDetailBean> {
    /**
     * The path shares the /activity/poem prefix with the change and submit requests.
     */
    @Override
    public String getEndpoint() {
        return "/activity/poem/get";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<ActivityDetailBean>>() {
        }.getType();
        response = GsonProvider.createGson().fromJson(reader, type);
    }
}

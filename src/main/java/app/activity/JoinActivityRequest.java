/*
 * Declares the join-activity request; its result type is Object, so only the ResponseBean wrapper
 * is typed and Gson yields plain maps, lists or primitives for the payload.
 */
package app.activity;

import app.json.GsonProvider;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 参加活动
 */
public class JoinActivityRequest extends BaseRequest<Object> {
    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<Object>>() {
        }.getType();
        response = GsonProvider.createGson().fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/activity/activity/joinActivity";
    }
}

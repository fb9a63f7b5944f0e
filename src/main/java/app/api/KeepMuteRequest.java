/*
 * Calls the live keepMute endpoint and keeps only the status envelope, parsed with an Object
 * payload.
 */
package app.api;

import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 保持静音
 */
public class KeepMuteRequest extends BaseRequest<Object> {

    /**
     * An empty body here means BaseRequest's no-argument constructor decides the defaults.
     */
    public KeepMuteRequest() {
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        Type type = new TypeToken<ResponseBean<Object>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(body, type);
    }

    @Override
    public String getEndpoint() {
        return "/cms/app/live/keepMute";
    }
}

/*
 * Sends a raise-hand action in a live session, keeping only the status envelope with an Object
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
 * 举手发言
 */
public class RaiseHandRequest extends BaseRequest<Object> {

    /**
     * No constructor is declared, so BaseRequest's no-argument constructor applies.
     */
    @Override
    public void parseBody(Reader body) throws Exception {
        Type type = new TypeToken<ResponseBean<Object>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(body, type);
    }

    @Override
    public String getEndpoint() {
        return "/cms/app/live/raiseHand";
    }
}

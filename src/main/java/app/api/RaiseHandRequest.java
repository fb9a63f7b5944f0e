package app.api;

import json.JsonHelper;
import net.BaseRequest;
import app.response.ResponseBean;
import ri.a_2;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 举手发言
 */
public class RaiseHandRequest extends BaseRequest<Object> {

    /**
     * No constructor is declared, and the data is typed as Object, so no bean is bound.
     */
    @Override
    public void parseBody(Reader body) throws Exception {
        Type type = new a_2<ResponseBean<Object>>() {
        }.b;
        response = JsonHelper.gson.m(body, type);
    }

    @Override
    public String getEndpoint() {
        return "/cms/app/live/raiseHand";
    }
}

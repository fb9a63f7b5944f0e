package app.api;

import json.JsonHelper;
import net.BaseRequest;
import app.response.ResponseBean;
import ri.a_2;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 领取赠送
 */
public class AcquireGroupGiveUserRequest extends BaseRequest<Object> {

    /**
     * No constructor is declared, so BaseRequest's no-argument one applies; the data is typed as
     * Object.
     */
    @Override
    public void parseBody(Reader body) throws Exception {
        Type type = new a_2<ResponseBean<Object>>() {
        }.b;
        response = JsonHelper.gson.m(body, type);
    }

    @Override
    public String getEndpoint() {
        return "/cms/course/acquireGroupGiveUser";
    }
}

/*
 * Points BaseRequest at the outFamily endpoint and decodes its reply as a ResponseBean with an
 * untyped payload, stored in response.
 */
package app.family.api;

import app.net.BaseRequest;

import app.util.GsonUtils;

import app.response.ResponseBean;

import java.io.Reader;
import java.lang.reflect.Type;

import com.google.gson.reflect.TypeToken;

public class OutFamilyRequest extends BaseRequest<Object> {
    public OutFamilyRequest(boolean token) {
        super(token);
    }

    @Override
    public String getEndpoint() {
        return "/promise/childAuth/outFamily";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // With Object as payload Gson decodes any data into its generic maps, lists, strings,
        // numbers or booleans.
        Type type = new TypeToken<ResponseBean<Object>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }
}

/*
 * Points BaseRequest at the removeFamily endpoint and decodes its reply as a ResponseBean with an
 * untyped payload, stored in response.
 */
package app.family.api;

import app.net.BaseRequest;

import app.util.GsonUtils;

import app.response.ResponseBean;

import java.io.Reader;
import java.lang.reflect.Type;

import com.google.gson.reflect.TypeToken;

public class RemoveFamilyRequest extends BaseRequest<Object> {
    public RemoveFamilyRequest(boolean token) {
        super(token);
    }

    @Override
    public String getEndpoint() {
        return "/promise/childAuth/removeFamily";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // Object as payload means any data comes back as Gson's generic maps, lists or primitives.
        Type type = new TypeToken<ResponseBean<Object>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }
}

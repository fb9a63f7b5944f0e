/*
 * Points BaseRequest at the passFamilyInvite endpoint and decodes its reply as a ResponseBean with
 * an untyped payload, stored in response.
 */
package app.family.api;

import app.net.BaseRequest;

import app.util.GsonUtils;

import app.response.ResponseBean;

import java.io.Reader;
import java.lang.reflect.Type;

import com.google.gson.reflect.TypeToken;

public class PassFamilyInviteRequest extends BaseRequest<Object> {
    public PassFamilyInviteRequest(boolean token) {
        super(token);
    }

    @Override
    public String getEndpoint() {
        return "/promise/childAuth/passFamilyInvite";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // An Object payload leaves any returned data as Gson's generic maps, lists or primitives,
        // with numbers as Double.
        Type type = new TypeToken<ResponseBean<Object>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }
}

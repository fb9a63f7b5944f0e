/*
 * Points BaseRequest at the updateFamily endpoint and decodes its reply as a ResponseBean with an
 * untyped payload, kept in the inherited response field.
 */
package app.family.api;

import app.net.BaseRequest;

import app.util.GsonUtils;

import app.response.ResponseBean;

import java.io.Reader;
import java.lang.reflect.Type;

import com.google.gson.reflect.TypeToken;

/**
 * @description: 更新家属
 **/
public class UpdateFamilyRequest extends BaseRequest<Object> {
    public UpdateFamilyRequest(boolean token) {
        super(token);
    }

    @Override
    public String getEndpoint() {
        return "/promise/childAuth/updateFamily";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // With Object as payload any data is left as Gson's generic maps, lists or primitives.
        Type type = new TypeToken<ResponseBean<Object>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }
}

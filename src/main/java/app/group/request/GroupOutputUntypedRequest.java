/*
 * Calls the group output endpoint and keeps the reply's data untyped.
 */
package app.group.request;

import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;

import java.io.Reader;
import java.lang.reflect.Type;

import com.google.gson.reflect.TypeToken;

public class GroupOutputUntypedRequest extends BaseRequest<Object> {


    @Override
    public void parseBody(Reader reader) throws Exception {
        // With Object as the data type, Gson yields its default maps, lists, strings, numbers or
        // booleans, leaving callers to check the shape.
        Type type = new TypeToken<ResponseBean<Object>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    public GroupOutputUntypedRequest(boolean isUserToken) {
        super(isUserToken);
    }

    @Override
    public String getEndpoint() {
        return "/group/app/output";
    }
    
}

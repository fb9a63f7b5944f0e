/*
 * Calls the group output endpoint and decodes the reply into a ResponseBean whose data is a
 * Boolean, stored in the inherited response field.
 */
package app.group.request;

import com.google.gson.reflect.TypeToken;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;

import java.io.Reader;
import java.lang.reflect.Type;

public class GroupOutputRequest extends BaseRequest<Boolean> {

    public GroupOutputRequest(boolean encrypt) {
        super(encrypt);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // With Boolean as the type argument, Gson reads the data field as a JSON boolean.
        Type type = new TypeToken<ResponseBean<Boolean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/group/app/output";
    }


}

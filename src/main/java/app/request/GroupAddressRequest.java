/*
 * Calls /group/activity/address and parses only the status part of the reply into a
 * ResponseBean<Void>.
 */
package app.request;

import static app.util.GsonUtils.gson;

import app.net.BaseRequest;
import app.response.ResponseBean;

import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class GroupAddressRequest extends BaseRequest<Void> {

    @Override
    public String getEndpoint() {
        return "/group/activity/address";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // With Void as data type the caller reads only result code and message.
        Type type = new TypeToken<ResponseBean<Void>>() {
        }.getType();
        this.response = gson.fromJson(reader, type);
    }
}

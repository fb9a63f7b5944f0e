/*
 * Updates a child's rate and reads only a Boolean result wrapped in ResponseBean; this class adds
 * no parameters of its own.
 */
package app.request;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class ChildRateUpdateRequest extends BaseRequest<Boolean> {
    @Override
    public void parseBody(Reader reader) throws Exception {
        // The Boolean payload holds the server's result for the update.
        Type paramType = new TypeToken<ResponseBean<Boolean>>() {
        }.getType();

        response = GsonUtils.gson.fromJson(reader, paramType);
    }

    public ChildRateUpdateRequest(boolean header) {
        super(header);
    }

    @Override
    public String getEndpoint() {
        return "/promise/child/updateRate";
    }
}

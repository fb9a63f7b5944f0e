/*
 * Request that updates a moment's status and parses the reply as a result wrapper whose data has
 * no fixed type.
 */
package app.request3;

import java.io.Reader;
import java.lang.reflect.Type;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

public class UpdateMomentStatusRequest extends BaseRequest<Object> {
    public UpdateMomentStatusRequest(boolean userLogin) {
        super(userLogin);
    }

    @Override
    public String getEndpoint() {
        return "/promise/moment/updateStatus";
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        // With Object as the data type, Gson yields maps for JSON objects, lists for arrays and
        // Double for numbers.
        Type type = new TypeToken<ResponseBean<Object>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(body, type);
    }
}

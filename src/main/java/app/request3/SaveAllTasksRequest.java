/*
 * Request that saves all group tasks in one call; since the data type is Void, only the wrapper's
 * status fields carry information.
 */
package app.request3;

import java.io.Reader;
import java.lang.reflect.Type;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

public class SaveAllTasksRequest extends BaseRequest<Void> {
    public SaveAllTasksRequest(boolean userLogin) {
        super(userLogin);
    }

    @Override
    public String getEndpoint() {
        return "/group/groupTask/saveAll";
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        // With Void as the data type, Gson leaves data null, so callers rely only on the result
        // code and message.
        Type type = new TypeToken<ResponseBean<Void>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(body, type);
    }
}

/*
 * Syncs a person's task into a group and parses the reply's data as a map from string keys to
 * string values.
 */
package app.group.request;

import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.Map;

import com.google.gson.reflect.TypeToken;

public class SyncPersonTaskRequest extends BaseRequest<Map<String, String>> {



    @Override
    public void parseBody(Reader reader) throws Exception {
        // Each value in the data object must be readable as a string, since the map's value type
        // is String.
        Type type = new TypeToken<ResponseBean<Map<String,String>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    public SyncPersonTaskRequest(boolean isUserToken) {
        super(isUserToken);
    }


    @Override
    public String getEndpoint() {
        return "/group/groupTask/syncPersonTask";
    }
}

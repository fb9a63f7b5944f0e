/*
 * Updates a group's description and parses the reply's data as a HobbyBean, like the announcement
 * and update requests.
 */
package app.group.request;

import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.ixrorel.promise.beans.hobby.HobbyBean;

import java.io.Reader;
import java.lang.reflect.Type;

import com.google.gson.reflect.TypeToken;

public class UpdateGroupDescriptionRequest extends BaseRequest<HobbyBean> {

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The captured generic type makes Gson build the data as a HobbyBean rather than a generic
        // map.
        Type type = new TypeToken<ResponseBean<HobbyBean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    public UpdateGroupDescriptionRequest(boolean isUserToken) {
        super(isUserToken);
    }

    @Override
    public String getEndpoint() {
        return "/group/app/updateGroupDescription";
    }
}

/*
 * Fetches group activities from the getGroupActivityList endpoint. The reply is parsed as a
 * ResponseBean wrapping a ResponseDataBean of ActiveBean and stored in the inherited response
 * field.
 */
package app.request;

import com.ixrorel.promise.beans.active.ActiveBean;
import app.net.BaseRequest;
import app.util.GsonUtils;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class GroupActivityListRequest extends BaseRequest<ResponseDataBean<ActiveBean>> {
    @Override
    public void parseBody(Reader reader) throws Exception {
        // Both generic levels must survive erasure so that Gson can build ActiveBean items.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<ActiveBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/group/activity/getGroupActivityList";
    }
}

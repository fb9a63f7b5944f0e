/*
 * Loads group news for a task as pages of GroupNewsBean. Two constructors exist: one takes the
 * background flag and one takes a Context. Each passes its argument straight to the matching
 * BaseRequest constructor, and path and parsing are the same whichever is used.
 */
package api.request;

import android.content.Context;

import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import com.ixrorel.promise.beans.group.GroupNewsBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class GroupNewsListRequest extends BaseRequest<ResponseDataBean<GroupNewsBean>> {
    public GroupNewsListRequest(boolean isRunInBackground) {
        super(isRunInBackground);
    }

    public GroupNewsListRequest(Context context) {
        super(context);
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        // The reply is decoded as a ResponseBean of ResponseDataBean of GroupNewsBean, the same
        // type that MonthRecordRequest reads from its month record path.
        Type responseType = new TypeToken<ResponseBean<ResponseDataBean<GroupNewsBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(body, responseType);
    }

    @Override
    public String getEndpoint() {
        return "/promise/moment/getListByTaskId";
    }
}

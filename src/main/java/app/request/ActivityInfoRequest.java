/*
 * Fetches activity info from the group endpoint and stores the decoded ResponseBean of ActiveBean
 * in the inherited response field, using BaseRequest's no-argument constructor.
 */
package app.request;

import com.ixrorel.promise.beans.active.ActiveBean;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class ActivityInfoRequest extends BaseRequest<ActiveBean> {

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The TypeToken keeps ActiveBean as the payload type for Gson.
        Type paramType = new TypeToken<ResponseBean<ActiveBean>>() {
        }.getType();

        response = GsonUtils.gson.fromJson(reader, paramType);
    }

    @Override
    public String getEndpoint() {
        return "/group/activity/getInfo";
    }
}

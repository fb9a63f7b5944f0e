/*
 * Fetches task data from the activity task getMyTask endpoint, parsing it as a ResponseBean
 * holding a ProtocolCurrencyBean.
 */
package app.request;

import com.ixrorel.promise.beans.ProtocolCurrencyBean;
import app.net.BaseRequest;
import app.util.GsonUtils;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class MyTaskRequest extends BaseRequest<ProtocolCurrencyBean> {
    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<ProtocolCurrencyBean>>() {
        }.getType();
        // If the body is malformed, the shared GsonUtils.gson throws and this call leaves response
        // unassigned.
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/activity/task/getMyTask";
    }
}

/*
 * Calls the activity task receive endpoint and parses the reply as a ResponseBean holding a
 * ReceiveCurrencyBean, kept in the inherited response field.
 */
package app.request;

import com.ixrorel.promise.beans.ReceiveCurrencyBean;
import app.net.BaseRequest;
import app.util.GsonUtils;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class ReceiveCurrencyRequest extends BaseRequest<ReceiveCurrencyBean> {
    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<ReceiveCurrencyBean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        // Shares the /activity/task prefix with the getMyTask endpoint of MyTaskRequest.
        return "/activity/task/receive";
    }
}

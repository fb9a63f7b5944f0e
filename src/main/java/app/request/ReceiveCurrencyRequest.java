package app.request;

import com.ixrorel.promise.beans.ReceiveCurrencyBean;
import app.net.BaseRequest;
import app.parser.DefaultJson;
import app.response.ResponseBean;
import ri.a_2;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * Has no constructor, so encryption follows the BaseRequest default.
 */
public class ReceiveCurrencyRequest extends BaseRequest<ReceiveCurrencyBean> {
    @Override
    public void parseBody(Reader reader) throws Exception {
        // The wrapped type must match ReceiveCurrencyBean.
        Type type = new a_2<ResponseBean<ReceiveCurrencyBean>>() {
        }.b;
        response = DefaultJson.gson.m(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/activity/task/receive";
    }
}

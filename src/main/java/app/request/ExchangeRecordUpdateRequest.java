/*
 * Sends an update to the productExchangeRecord update endpoint. The reply is parsed as a
 * ResponseBean with EmptyBean as its payload type.
 */
package app.request;

import com.ixrorel.promise.library.bean.EmptyBean;
import app.net.BaseRequest;
import app.util.GsonUtils;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class ExchangeRecordUpdateRequest extends BaseRequest<EmptyBean> {

    /**
     * Passes a fixed false for the flag that other requests here take as encrypt, so callers
     * cannot choose it.
     */
    public ExchangeRecordUpdateRequest() {
        super(false);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<EmptyBean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/promise/productExchangeRecord/update";
    }
}

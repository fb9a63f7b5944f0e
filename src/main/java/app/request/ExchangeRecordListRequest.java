/*
 * Lists product exchange records from the productExchangeRecord list endpoint, parsing the reply
 * as a ResponseBean around a ResponseDataBean of ProductBean.
 */
package app.request;

import app.bean.ProductBean;
import app.net.BaseRequest;
import app.util.GsonUtils;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class ExchangeRecordListRequest extends BaseRequest<ResponseDataBean<ProductBean>> {

    public ExchangeRecordListRequest(boolean encrypt) {
        super(encrypt);
    }

    /**
     * This parseBody declares no checked exception. Gson's parse failures are unchecked and still
     * reach the caller.
     */
    @Override
    public void parseBody(Reader reader) {
        Type type = new TypeToken<ResponseBean<ResponseDataBean<ProductBean>>>() {
        }.getType();

        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/promise/productExchangeRecord/list";
    }
}

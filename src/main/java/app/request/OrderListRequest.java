/*
 * Fetches the mall order list from the getOrderList endpoint. The reply is parsed as a
 * ResponseBean holding a ResponseDataBean of ExchangeOrderBean, the same item type BuyGoodRequest
 * returns.
 */
package app.request;

import com.ixrorel.promise.beans.ExchangeOrderBean;
import app.net.BaseRequest;
import app.util.GsonUtils;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * No constructor is declared, so BaseRequest's no-argument constructor is used.
 */
public class OrderListRequest extends BaseRequest<ResponseDataBean<ExchangeOrderBean>> {

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<ResponseDataBean<ExchangeOrderBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/promise/mall/getOrderList";
    }
}

/*
 * Fetches an order from /promise/mall/getOrder and parses it into a ResponseBean holding one
 * ExchangeOrderBean.
 */
package app.request;

import static app.util.GsonUtils.gson;

import app.net.BaseRequest;
import app.response.ResponseBean;

import com.ixrorel.promise.beans.ExchangeOrderBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class MallOrderRequest extends BaseRequest<ExchangeOrderBean> {

    @Override
    public String getEndpoint() {
        return "/promise/mall/getOrder";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The TypeToken carries ExchangeOrderBean so the data field is built as that bean.
        Type type = new TypeToken<ResponseBean<ExchangeOrderBean>>() {
        }.getType();
        this.response = gson.fromJson(reader, type);
    }
}

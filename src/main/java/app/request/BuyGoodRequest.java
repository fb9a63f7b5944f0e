/*
 * Requests a purchase from the mall buyGood endpoint and parses the reply into a ResponseBean
 * holding an ExchangeOrderBean, kept in the response field inherited from BaseRequest.
 */
package app.request;

import app.net.BaseRequest;
import app.util.GsonUtils;
import com.ixrorel.promise.beans.ExchangeOrderBean;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * No constructor is declared, so BaseRequest's no-argument constructor sets up the request.
 */
public class BuyGoodRequest extends BaseRequest<ExchangeOrderBean> {
    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<ExchangeOrderBean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/promise/mall/buyGood";
    }

}

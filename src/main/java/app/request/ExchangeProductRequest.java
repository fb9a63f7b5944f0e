package app.request;

import com.ixrorel.promise.beans.RewardChangeBean;
import app.net.BaseRequest;
import app.parser.DefaultJson;
import app.response.ResponseBean;
import ri.a_2;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * Returns a RewardChangeBean, not the product itself.
 */
public class ExchangeProductRequest extends BaseRequest<RewardChangeBean> {

    public ExchangeProductRequest(boolean encrypt) {
        super(encrypt);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The wrapped type must match RewardChangeBean, the class parameter.
        Type type = new a_2<ResponseBean<RewardChangeBean>>() {
        }.b;
        response = DefaultJson.gson.m(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/promise/product/exchangeProduct";
    }
}

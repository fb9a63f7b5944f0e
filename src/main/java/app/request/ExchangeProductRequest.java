/*
 * Requests a product exchange from the product exchangeProduct endpoint and parses the reply as a
 * ResponseBean carrying a RewardChangeBean.
 */
package app.request;

import com.ixrorel.promise.beans.RewardChangeBean;
import app.net.BaseRequest;
import app.util.GsonUtils;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class ExchangeProductRequest extends BaseRequest<RewardChangeBean> {

    /**
     * Forwards the caller's encrypt flag unchanged to BaseRequest.
     */
    public ExchangeProductRequest(boolean encrypt) {
        super(encrypt);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<RewardChangeBean>>() {
        }.getType();
        // Parsing uses the shared GsonUtils.gson, so its configuration applies here too.
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/promise/product/exchangeProduct";
    }
}

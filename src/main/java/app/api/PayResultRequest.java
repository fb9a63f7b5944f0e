/*
 * Queries the payment result of an order, reading a Boolean payload from the ResponseBean
 * envelope.
 */
package app.api;

import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 查询订单付款结果
 */
public class PayResultRequest extends BaseRequest<Boolean> {

    public PayResultRequest(boolean isToken) {
        super(isToken);
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        Type type = new TypeToken<ResponseBean<Boolean>>() {
        }.getType();
        // A missing data field leaves getData null rather than false, so a null Boolean needs
        // handling apart from false.
        response = GsonUtils.gson.fromJson(body, type);
    }

    @Override
    public String getEndpoint() {
        return "/pay/order/order/getPayResult";
    }
}

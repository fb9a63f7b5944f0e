/*
 * Creates a payment order on the pay service and decodes the reply into one OrderBean, the same
 * payload type CreateGroupOrderRequest uses for its group endpoint.
 */
package app.api;

import com.ixrorel.promise.beans.course.OrderBean;
import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 创建订单
 */
public class PayOrderCreateRequest extends BaseRequest<OrderBean> {

    public PayOrderCreateRequest(boolean isToken) {
        // The flag is forwarded unchanged to BaseRequest.
        super(isToken);
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        Type type = new TypeToken<ResponseBean<OrderBean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(body, type);
    }

    @Override
    public String getEndpoint() {
        return "/pay/order/order/create";
    }
}

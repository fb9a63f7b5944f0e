/*
 * Creates a group course order and decodes the reply as a ResponseBean carrying one OrderBean.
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
public class CreateGroupOrderRequest extends BaseRequest<OrderBean> {

    /**
     * Relies on BaseRequest's no-argument constructor, unlike PayOrderCreateRequest, which
     * forwards a flag.
     */
    public CreateGroupOrderRequest() {
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        Type type = new TypeToken<ResponseBean<OrderBean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(body, type);
    }

    @Override
    public String getEndpoint() {
        return "/group/order/order/create";
    }
}

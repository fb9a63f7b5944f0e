/*
 * Lists course orders as a ResponseDataBean of OrderBean wrapped in ResponseBean.
 */
package app.api;

import com.ixrorel.promise.beans.course.OrderBean;
import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 订单列表
 */
public class OrderListRequest extends BaseRequest<ResponseDataBean<OrderBean>> {

    /**
     * Takes an explicit flag; the no-argument constructor further down passes true instead.
     */
    public OrderListRequest(boolean isToken) {
        super(isToken);
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        Type type = new TypeToken<ResponseBean<ResponseDataBean<OrderBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(body, type);
    }

    /**
     * Shorthand for the flagged constructor called with true.
     */
    public OrderListRequest() {
        super(true);
    }

    @Override
    public String getEndpoint() {
        return "/cms/courseOrder/getOrderList";
    }
}

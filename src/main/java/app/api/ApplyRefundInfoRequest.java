/*
 * Fetches the refund details of a course order and parses the JSON reply into a ResponseBean
 * wrapping one OrderStatBean.
 */
package app.api;

import app.analysis.bean.OrderStatBean;
import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 退款详情
 */
public class ApplyRefundInfoRequest extends BaseRequest<OrderStatBean> {

    public ApplyRefundInfoRequest(boolean isToken) {
        // The flag is handed to BaseRequest unchanged; this class adds no handling of its own for
        // it.
        super(isToken);
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        Type type = new TypeToken<ResponseBean<OrderStatBean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(body, type);
    }

    @Override
    public String getEndpoint() {
        return "/cms/courseOrder/getApplyRefundInfo";
    }
}

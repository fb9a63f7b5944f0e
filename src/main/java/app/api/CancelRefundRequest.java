/*
 * Withdraws a pending refund application; the reply is parsed only as a generic ResponseBean with
 * an Object payload.
 */
package app.api;

import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 取消退款申请
 */
public class CancelRefundRequest extends BaseRequest<Object> {

    public CancelRefundRequest(boolean isToken) {
        super(isToken);
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        Type type = new TypeToken<ResponseBean<Object>>() {
        }.getType();
        // With an Object payload the data has no fixed shape, so the result code and message are
        // what this request yields.
        response = GsonUtils.gson.fromJson(body, type);
    }

    @Override
    public String getEndpoint() {
        return "/cms/courseOrder/cancelRefund";
    }
}

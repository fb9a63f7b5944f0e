/*
 * Submits a refund application for a course order and reads back a Boolean payload inside the
 * usual ResponseBean envelope.
 */
package app.api;

import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 申请退款
 */
public class ApplyRefundRequest extends BaseRequest<Boolean> {

    public ApplyRefundRequest(boolean isToken) {
        super(isToken);
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        // The TypeToken fixes the payload type to Boolean, so a JSON true or false in the data
        // field decodes directly.
        Type type = new TypeToken<ResponseBean<Boolean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(body, type);
    }

    @Override
    public String getEndpoint() {
        return "/cms/courseOrder/applyRefund";
    }
}

package app.api;

import json.JsonHelper;
import net.BaseRequest;
import app.response.ResponseBean;
import ri.a_2;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 申请退款
 */
public class ApplyRefundRequest extends BaseRequest<Boolean> {

    /**
     * isToken is supplied by the caller.
     */
    public ApplyRefundRequest(boolean isToken) {
        super(isToken);
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        // The data is the Boolean wrapper, so it can be null and must be checked before unboxing.
        Type type = new a_2<ResponseBean<Boolean>>() {
        }.b;
        response = JsonHelper.gson.m(body, type);
    }

    @Override
    public String getEndpoint() {
        return "/cms/courseOrder/applyRefund";
    }
}

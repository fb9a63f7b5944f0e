/*
 * Retrieves a child's promise and decodes it as a ResponseBean of AgreementBean; the boolean
 * constructor argument passes through to BaseRequest.
 */
package app.request;

import app.bean.AgreementBean;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class ChildPromiseRequest extends BaseRequest<AgreementBean> {

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The TypeToken keeps AgreementBean, so the payload is typed and not a map.
        Type paramType = new TypeToken<ResponseBean<AgreementBean>>() {
        }.getType();

        response = GsonUtils.gson.fromJson(reader, paramType);
    }

    public ChildPromiseRequest(boolean header) {
        super(header);
    }

    @Override
    public String getEndpoint() {
        return "/promise/child/getPromise";
    }
}

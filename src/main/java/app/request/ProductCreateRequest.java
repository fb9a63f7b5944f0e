/*
 * Creates a product and decodes the reply as a ResponseBean whose data is itself a raw
 * ResponseBean.
 */
package app.request;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class ProductCreateRequest extends BaseRequest<ResponseBean> {

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The inner ResponseBean is raw, so its data field comes back in Gson's default forms such
        // as maps and lists.
        Type paramType = new TypeToken<ResponseBean<ResponseBean>>() {
        }.getType();

        response = GsonUtils.gson.fromJson(reader, paramType);
    }

    public ProductCreateRequest(boolean header) {
        super(header);
    }

    @Override
    public String getEndpoint() {
        return "/promise/product/create";
    }
}
